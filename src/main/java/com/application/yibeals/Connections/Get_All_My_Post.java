/*
 * Asks the getAllMyPostList service for the posts of one user. It sends only the user id as a JSON
 * body through JSONParser and returns the parsed reply.
 */
package com.application.yibeals.Connections;

import org.json.JSONException;
import org.json.JSONObject;

public class Get_All_My_Post {
    private static String all_my_post_url = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/getAllMyPostList";
    private static String get_product_tag = "getproduct";
    private JSONParser jsonParser;

    // constructor
    public Get_All_My_Post() {
        jsonParser = new JSONParser();
    }


    /**
     * function make Get My Posts Request
     *
     * @param User_ID
     */
    public JSONObject get_All_my_post(int User_ID) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        // With a fixed non-null key and an int value, put cannot throw, so the body always carries
        // userid.
        try {
            input_Params.put("userid", User_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = jsonParser.getJSONFromUrl(all_my_post_url, input_Params);
        return json;
    }
}
