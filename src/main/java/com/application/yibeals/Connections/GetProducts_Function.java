/*
 * Fetches posted products from the getAllPostList service for a location and product category. It
 * sends the user id, latitude, longitude and category as a JSON body through JSONParser and
 * returns the parsed reply unchanged.
 */
package com.application.yibeals.Connections;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProducts_Function {
    private static String getproducts_url = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/getAllPostList";
    private static String get_product_tag = "getproduct";
    private JSONParser jsonParser;

    // constructor
    public GetProducts_Function() {
        jsonParser = new JSONParser();
    }


    /**
     * function make Get Products Request
     *
     * @param User_ID
     * @param Mobile_Number
     * @param Product_Latitude
     * @param Product_Longitude
     * @param Product_Category
     */
    public JSONObject get_products(String User_ID,
                                   long Mobile_Number,
                                   double Product_Latitude,
                                   double Product_Longitude,
                                   String Product_Category) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        // A NaN or infinite coordinate makes put throw. The exception is only printed, and the
        // remaining keys are left out of the body that is still sent.
        try {
            // User_ID is a String here, so the body carries the id as a JSON string, for example
            // "userid":"42" rather than "userid":42.
            input_Params.put("userid", User_ID);
            input_Params.put("userLat", Product_Latitude);
            input_Params.put("userLon", Product_Longitude);
            input_Params.put("productCategory", Product_Category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request returns only when getJSONFromUrl does, and its result is returned with no
        // check.
        JSONObject json = jsonParser.getJSONFromUrl(getproducts_url, input_Params);
        return json;
    }
}
