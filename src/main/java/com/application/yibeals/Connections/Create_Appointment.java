/*
 * Asks the service to create an appointment. It packs the user id, agency id, post id and a
 * date-time string into a JSON body, posts it through JSONParser, and returns the parsed reply
 * unchanged.
 */
package com.application.yibeals.Connections;

import org.json.JSONException;
import org.json.JSONObject;

public class Create_Appointment {
    private static String create_Appointment_URL = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/createNewAppointment";
    private JSONParser jsonParser;

    public Create_Appointment() {
        jsonParser = new JSONParser();
    }

    public JSONObject create_new_Appointment(int User_ID,
                                             int agency_id,
                                             int post_id,
                                             String appointment_Date) {

        JSONObject input_Params = new JSONObject();
        // A JSONException is only printed; any keys put before it are still sent.
        try {
            input_Params.put("userId", User_ID);
            input_Params.put("AgencyId", agency_id);
            input_Params.put("PostId", post_id);
            // The date string is forwarded exactly as given; no format is checked or applied here.
            input_Params.put("AppointmentDateTime", appointment_Date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(create_Appointment_URL, input_Params);
        return json;
    }
}
