/*
 * Asks the getListofAppointments service for the user's appointments. It sends the user id,
 * position, product category and a request type as a JSON body through JSONParser and returns the
 * parsed reply. Every argument is forwarded as given.
 */
package com.application.yibeals.Connections;

import org.json.JSONException;
import org.json.JSONObject;

public class Get_All_Appointments {
    private static String get_All_Appointments_url = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/getListofAppointments";
    private JSONParser jsonParser;

    // constructor
    public Get_All_Appointments() {
        jsonParser = new JSONParser();
    }


    /**
     * Return List of all My Appointments
     *
     * @param User_ID
     * @param Product_Latitude
     * @param Product_Longitude
     * @param Product_Category
     */
    public JSONObject get_All_Appointments(int User_ID,
                                           double Product_Latitude,
                                           double Product_Longitude,
                                           String Product_Category,
                                           int RequestType) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        // A NaN or infinite coordinate makes put throw. The exception is only printed, so category
        // and RequestType may be missing from the body that is still sent.
        try {
            input_Params.put("userid", User_ID);
            input_Params.put("userLat", Product_Latitude);
            input_Params.put("userLon", Product_Longitude);
            input_Params.put("productCategory", Product_Category);
            // RequestType is sent as the raw int the caller passes; nothing here maps it to a name
            // or checks its range.
            input_Params.put("RequestType", RequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(get_All_Appointments_url, input_Params);
        return json;
    }
}
