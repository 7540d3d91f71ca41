/*
 * Posts a product for sale. It packs the user id, location, asking value, category, model,
 * purchase date, sale type, description and negotiable flag into a JSON body. It sends that body
 * to the CreateNewPost service through its own JSONParser and hands back the JSON object the
 * parser returns. The call returns only after getJSONFromUrl returns, so the caller waits for the
 * whole request.
 */
package com.application.yibeals.Connections;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProduct_Function {
    /**
     * Built once, when the class initialises, by appending the service path to
     * JSONParser.SERVER_URL.
     */
    private static String addproduct_url = JSONParser.SERVER_URL + "/TestServiceV1/YibealService.svc/CreateNewPost";
    private static String add_product_tag = "addproduct";
    /**
     * Each instance gets its own parser, created in the constructor.
     */
    private JSONParser jsonParser;

    // constructor
    public AddProduct_Function() {
        jsonParser = new JSONParser();
    }


    /**
     * function make Add Product Request
     *
     * @param User_ID
     * @param Mobile_Number
     * @param Product_Latitude
     * @param Product_Longitude
     * @param Product_MSP_Value
     * @param Product_Category
     * @param Product_Model
     * @param Product_Purchased_Date
     * @param Type_Of_Sale
     * @param Product_Description
     * @param Negotiable
     * @param Image_1
     * @param Image_2
     * @param Image_3
     * @param Image_4
     */
    public JSONObject add_products(int User_ID,
                                   long Mobile_Number,
                                   double Product_Latitude,
                                   double Product_Longitude,
                                   double Product_MSP_Value,
                                   String Product_Category,
                                   String Product_Model,
                                   String Product_Purchased_Date,
                                   String Type_Of_Sale,
                                   String Product_Description,
                                   String Negotiable,
                                   byte[] Image_1,
                                   byte[] Image_2,
                                   byte[] Image_3,
                                   byte[] Image_4) {
        // Building Parameters
        JSONObject input_Params = new JSONObject();
        // JSONObject.put throws JSONException for a NaN or infinite double. A bad latitude,
        // longitude or value therefore stops the filling at that key. The exception is only
        // printed, and the partly filled object is still sent.
        try {
            input_Params.put("userid", User_ID);
            input_Params.put("productCategory", Product_Category);
            input_Params.put("productBrand", Product_Model);
            input_Params.put("productModel", Product_Model);
            input_Params.put("productPurchaseDate", Product_Purchased_Date);
            input_Params.put("typeofSale", Type_Of_Sale);
            input_Params.put("productDescription", Product_Description);
            input_Params.put("productLatitude", Product_Latitude);
            input_Params.put("productLongitude", Product_Longitude);
            // JSON keys are case sensitive, so this key's capital P must stay exactly as written,
            // unlike its lower-case neighbours.
            input_Params.put("ProductValue", Product_MSP_Value);
            input_Params.put("negotiable", Negotiable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parser's result is passed straight back with no check here, so callers must handle
        // whatever getJSONFromUrl yields.
        JSONObject json = jsonParser.getJSONFromUrl(addproduct_url, input_Params);
        return json;
    }
}
