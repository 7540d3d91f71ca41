/*
 * Asks the getListofAgencies service for the agencies that serve a product category near a
 * location. It sends the user id, latitude, longitude and category as a JSON body through
 * JSONParser and returns the parsed reply.
 */
package com.application.yibeals.Connections;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAvailabel_Kiosk {
    private static String getAvailable_Kiosk_url = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/getListofAgencies";
    private JSONParser jsonParser;

    // constructor
    public GetAvailabel_Kiosk() {
        jsonParser = new JSONParser();
    }


    /**
     * @param User_ID
     * @param Product_Latitude
     * @param Product_Longitude
     * @param Product_Category
     */
    public JSONObject get_All_Availabel_Kiosk(int User_ID,
                                              double Product_Latitude,
                                              double Product_Longitude,
                                              String Product_Category) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        // A NaN or infinite coordinate makes put throw. The exception is only printed, the keys
        // after it are skipped, and the body is still sent without them.
        try {
            input_Params.put("userid", User_ID);
            // The coordinate parameters are named after the product, but they go out under the
            // user position keys userLat and userLon.
            input_Params.put("userLat", Product_Latitude);
            input_Params.put("userLon", Product_Longitude);
            input_Params.put("productCategory", Product_Category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(getAvailable_Kiosk_url, input_Params);
        return json;
    }
}
