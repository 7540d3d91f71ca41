/*
 * Sends an action on an existing appointment to the ProcessAppointments service. It packs the user
 * id, appointment id, a process type code and a process value into a JSON body, posts it through
 * JSONParser, and returns the parsed reply.
 */
package com.application.yibeals.Connections;

import org.json.JSONException;
import org.json.JSONObject;

public class Process_Appointments {
    private static String process_Appointment_URL = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/ProcessAppointments";
    private JSONParser jsonParser;

    public Process_Appointments() {
        jsonParser = new JSONParser();
    }

    public JSONObject process_appointment(int User_ID, int AppointementId, int processType, String processValue) {

        JSONObject input_Params = new JSONObject();
        try {
            input_Params.put("userId", User_ID);
            // JSON keys are case sensitive, so this key must keep its exact spelling
            // "AppointementId".
            input_Params.put("AppointementId",AppointementId);
            // The type code and its value are forwarded unchanged; this class gives them no
            // meaning.
            input_Params.put("processType", processType);
            input_Params.put("processValue", processValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(process_Appointment_URL, input_Params);
        return json;
    }
}
