/*
 * Wraps the account requests: login, registration and forgotten password. Each one builds a JSON
 * body and posts it through the shared JSONParser to its own service URL, then returns the parsed
 * reply. Logout makes no request: it only empties the local user table through DatabaseHandler.
 */
package com.application.yibeals.Connections;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFunctions {
    private JSONParser jsonParser;

    // constructor
    public UserFunctions() {
        jsonParser = new JSONParser();
    }

    /**
     * These URLs are fixed when the class initialises, by appending the service paths to
     * JSONParser.SERVER_URL.
     */
    private static String loginURL = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/LoginAuth";
    private static String registerURL = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/CustomerRegistration";
    private static String forpassURL = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/ForgetPassword";
    private static String login_tag = "login";
    private static String register_tag = "register";
    private static String forpass_tag = "forpass";
    private static String chgpass_tag = "chgpass";

    /**
     * function make Login Request
     *
     * @param email
     * @param password
     */
    public JSONObject loginUser(String email, String password) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        try {
            // The first argument is sent under the key "mobile", so the server matches the login
            // on whatever value the caller passes there.
            input_Params.put("mobile", email);
            input_Params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(loginURL, input_Params);
        return json;
    }

    /**
     * function make Forgot Password Request
     *
     * @param email
     */
    public JSONObject forPass(String email) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        try {
            input_Params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(forpassURL, input_Params);
        return json;
    }

    /**
     * function make Register Request
     *
     * @param name
     * @param mobile_no
     * @param password
     * @param email
     */
    public JSONObject registerUser(String name, String mobile_no, String password, String email, String IMEI_Number) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        try {
            // Only the email, name, password and mobile number are put into the body.
            input_Params.put("email", email);

            input_Params.put("name", name);
            // The password goes into the request as given. The salted hash is made only for the
            // local copy in DatabaseHandler.addUser.
            input_Params.put("password", password);
            input_Params.put("mobile", mobile_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(registerURL, input_Params);
        return json;
    }


    /**
     * Function to logout user Reset Database
     */
    public boolean logoutUser(Context context) {
        // A new helper is created on each call. resetTables opens the database, deletes every row
        // and closes it, and the method then reports true.
        DatabaseHandler db = new DatabaseHandler(context);
        db.resetTables();
        return true;
    }

}
