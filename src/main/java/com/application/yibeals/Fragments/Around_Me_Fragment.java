/*
 * Shows a pull-to-refresh list of products near the device, loaded from a server. Each time the
 * fragment starts, it runs a network check with itself as the delegate. processFinish stores the
 * result in a static flag and, if the network is up, starts Get_All_Products. That task reads the
 * current GPS coordinates, queries the server through GetProducts_Function on a background thread,
 * and refills a static list of JSON product objects that MyListAdapter draws row by row. Each row
 * shows the distance from the device in kilometres, from CalculatedDistance, and an image
 * downloaded by Download_Image. Tapping a row opens Product_Description_Details with that row's
 * JSON as text.
 */
package com.application.yibeals.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.yibeals.Activities.Product_Description_Details;
import com.application.yibeals.Connections.Download_Image;
import com.application.yibeals.Connections.GetProducts_Function;
import com.application.yibeals.Connections.JSONParser;
import com.application.yibeals.Service.Check_Network;
import com.application.yibeals.Service.GPSLocation;
import com.application.yibeals.Service.Network_Check_Response;
import com.appolysus.yibeals.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Around_Me_Fragment extends ListFragment implements Network_Check_Response {
    private static final String DEVICE_TAG = "YIBEAL_AROUND_ME";
    /**
     * Field names read from the server's response envelope and from each product object; they must
     * match the server's JSON exactly, since lookups are case-sensitive.
     */
    private static String KEY_RESPONSE_TEXT = "responseText";
    private static String KEY_RESPONSE_ID = "responseId";
    private static String KEY_USER_ID = "uid";
    private static String KEY_USER_TYPE = "userType";
    private static String KEY_RESPOSNE_DATA = "responseData";
    private static String KEY_IMAGE_PATH="ImagePath";
    private static String KEY_POST_ID="PostId";
    private static String KEY_PRODUCT_MSP_VALUE="ProductValue";
    private static String KEY_USER_MOBILE_NO="UserContactDetails";
    private static String KEY_DISTANCE="distance";
    private static String KEY_NEGOTIABLE = "negotiable";
    private static String KEY_PRODUCT_BRAND = "productBrand";
    private static String KEY_PRODUCT_CATEGORY = "productCategory";
    private static String KEY_PRODUCT_DESCRIPTION = "productDescription";
    private static String KEY_PRODUCT_LATITUDE = "productLatitude";
    private static String KEY_PRODUCT_LONGITUDE = "productLongitude";
    private static String KEY_PRODUCT_MODEL = "productModel";
    private static String KEY_PRODUCT_POST_DATE = "productPostedDate";
    private static String KEY_PRODUCT_PURCHASED_DATE = "productPurchaseDate";
    private static String KEY_PRODUCT_TYPE_OF_SALE = "typeofSale";
    private static String KEY_POST_USER_ID = "userid";
    /**
     * Both fields are static, so they are shared by every instance of this fragment and outlive a
     * single view. A swipe refresh trusts the flag from the most recent check rather than checking
     * again.
     */
    private static boolean isNetworkEnabled=false;
    /**
     * The adapter wraps this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private static ArrayList<JSONObject> Around_me_Product_list = new ArrayList<JSONObject>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Base URL for product images; each row appends "/" and the product's image path to it.
     */
    private String upLoadServerUri = JSONParser.SERVER_URL + "/AppTestV1/Uploads";
    /**
     * Recreated after every successful load.
     */
    MyListAdapter myListAdapter;
    public Around_Me_Fragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_around_me_layout, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.around_me_swipe_refresh_layout);

        // The spinner is stopped at once, whatever the outcome, because the task's progress dialog
        // shows the load instead.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (isNetworkEnabled)
                        {
                            new Get_All_Products().execute();
                        }
                        else
                        {
                            Toast.makeText(getView().getContext(),"Error Cannot Load Products.Network is not Enabled.",Toast.LENGTH_LONG).show();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        return rootView;
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so coming back to this screen checks the network again and reloads
        // the list.
        Check_Network check_network = new Check_Network(getContext());
        check_network.delegate = this;
        check_network.execute();

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        //get selected items
        JSONObject selectedValue = (JSONObject) getListAdapter().getItem(position);
        Intent newProduct_Desc_Det = new Intent(getContext(),Product_Description_Details.class);
        Bundle dataBundle = new Bundle();
        // The whole product object travels as a JSON string under "SelectedProperty", so the
        // details screen needs no further request.
        dataBundle.putString("SelectedProperty",selectedValue.toString());
        newProduct_Desc_Det.putExtras(dataBundle);
        startActivity(newProduct_Desc_Det);
    }

    @Override
    public void processFinish(boolean output) {
        // The screen was left before the check returned; onStart checks again on return
        if (getView() == null) {
            return;
        }
        // A successful check sets the flag that later swipe refreshes rely on and starts the first
        // load.
        if (output == true)
        {
            isNetworkEnabled=true;
            new Get_All_Products().execute();
        }
        else
        {
            isNetworkEnabled=false;
            Toast.makeText(getView().getContext(),"Error Cannot Load Products.Network is not Enabled.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Performs one product query. onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread between them.
     */
    private class Get_All_Products extends AsyncTask<Void, Void, JSONObject>
    {
        private ProgressDialog pDialog;
        String User_ID;
        long Mobile_Number;
        double Product_Latitude;
        double Product_Longitude;
        String Product_Category;

        @Override
        protected void onPreExecute() {
            // The query is fixed: all users, mobile number 0, category "Mobile". Only the
            // coordinates vary, read here on the UI thread before the background call.
            User_ID="All";
            Mobile_Number=0;
            Product_Latitude=GPSLocation.currentLatitude;
            Product_Longitude=GPSLocation.currentLongitude;
            Product_Category="Mobile";
            pDialog = new ProgressDialog(getView().getContext());
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Getting All Products ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids)
        {
            GetProducts_Function userFunction = new GetProducts_Function();
            JSONObject json = userFunction.get_products(User_ID,Mobile_Number,Product_Latitude,Product_Longitude,Product_Category);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json)
        {
            // The screen was left before the load finished: only the dialog is closed
            if (getActivity() == null) {
                pDialog.dismiss();
                return;
            }
            try
            {
                // A null response or a missing key throws here. The broad catch below then closes
                // the dialog and shows the network error toast.
                JSONObject responseDataValues = json.getJSONObject(KEY_RESPOSNE_DATA);
                Log.i(DEVICE_TAG, "responseDataValues KEY_RESPONSE_TEXT:" + responseDataValues.getString(KEY_RESPONSE_TEXT));
                if (responseDataValues.getString(KEY_RESPONSE_TEXT) != null)
                {
                    // Only the exact text "Success" fills the list; any other response text shows
                    // the selection error.
                    if (responseDataValues.getString(KEY_RESPONSE_TEXT).equals("Success"))
                    {
                        if (Around_me_Product_list != null)
                        {
                            Around_me_Product_list.clear();
                        }
                        // The product array sits at the top level of the response, not inside
                        // responseData.
                        JSONArray jsonArray = json.getJSONArray("addmyPost");
                        Log.i(DEVICE_TAG, "jsonArray length:" + jsonArray.length());
                        if (jsonArray != null)
                        {
                            int len = jsonArray.length();
                            for (int i=0;i<len;i++){
                                Around_me_Product_list.add(jsonArray.getJSONObject(i));
                            }

                        }
                        myListAdapter = new MyListAdapter(
                                getActivity(),
                                R.layout.item_around_me_fragment,
                                Around_me_Product_list);
                        // setRetainInstance(true) keeps this fragment instance across
                        // configuration changes such as rotation.
                        setListAdapter(myListAdapter);
                        myListAdapter.notifyDataSetChanged();
                        setRetainInstance(true);
                        pDialog.dismiss();
                    }
                    else
                    {
                        pDialog.dismiss();
                        Toast.makeText(getView().getContext(),"Error Cannot Load Products.Failed in Selection",Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    pDialog.dismiss();
                    Toast.makeText(getView().getContext(),"Error Cannot Load Products. Error in Network",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
               e.printStackTrace();
               pDialog.dismiss();
               Toast.makeText(getView().getContext(),"Error Cannot Load Products. Error in Network",Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Draws one row per product, reusing recycled row views through the ViewHolder stored in each
     * view's tag.
     */
    public class MyListAdapter extends ArrayAdapter<JSONObject> {
        Context myContext;
        /**
         * Holds whichever product was drawn most recently and is overwritten on every getView
         * call.
         */
        JSONObject newValues;
        public MyListAdapter(Context context, int textViewResourceId,
                             ArrayList<JSONObject> objects) {
            super(context, textViewResourceId, objects);
            myContext=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            String ImageName = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_around_me_fragment, parent, false);
                holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
                holder.MSP_Value = (TextView) convertView.findViewById(R.id.device_MSP_amount);
                holder.Device_Status = (TextView) convertView.findViewById(R.id.device_status);
                holder.Negotiable_Status= (TextView) convertView.findViewById(R.id.deivce_bargain_status);
                holder.Distance = (TextView) convertView.findViewById(R.id.device_location_distance);
                holder.Date_Time_Posted = (TextView) convertView.findViewById(R.id.device_post_timestamp);
                holder.device_full_location = (TextView) convertView.findViewById(R.id.device_full_location);
                holder.device_image = (ImageView) convertView.findViewById(R.id.device_image);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            try
            {
                // Reads the shared static list directly by position; it is the same list the
                // adapter was built with.
                newValues = Around_me_Product_list.get(position);
                holder.device_name.setText(newValues.getString(KEY_PRODUCT_BRAND));
                holder.MSP_Value.setText("Rs."+newValues.getString(KEY_PRODUCT_MSP_VALUE));
                holder.Device_Status.setText(newValues.getString(KEY_PRODUCT_TYPE_OF_SALE));
                // Only the exact uppercase "YES" counts as negotiable; any other value shows "NOT
                // Negotiable".
                if(newValues.getString(KEY_NEGOTIABLE).equals("YES"))
                {
                    holder.Negotiable_Status.setText("Negotiable");
                }
                else
                {
                    holder.Negotiable_Status.setText("NOT Negotiable");
                }

                // Rounded to whole kilometres. A non-numeric coordinate throws
                // NumberFormatException, which ends the row's filling as a missing key does.
                int distance = (int)Math.round(CalculatedDistance(GPSLocation.currentLatitude, GPSLocation.currentLongitude, Double.parseDouble(newValues.getString(KEY_PRODUCT_LATITUDE)), Double.parseDouble(newValues.getString(KEY_PRODUCT_LONGITUDE))));
                holder.Distance.setText(Integer.toString(distance)+" KM");
                holder.Date_Time_Posted.setText(newValues.getString(KEY_PRODUCT_POST_DATE));
                // Cleared every time so that a recycled view never keeps a previous text.
                holder.device_full_location.setText("");
                ImageName = newValues.getString(KEY_IMAGE_PATH);
            }
            catch (JSONException | NumberFormatException e)
            {
                e.printStackTrace();
            }
            // A download starts when the view has no drawable yet or was recycled from another
            // product's row, whose image is cleared first.
            if (holder.device_image.getDrawable() == null || !String.valueOf(ImageName).equals(holder.device_image.getTag()))
            {
                holder.device_image.setTag(String.valueOf(ImageName));
                holder.device_image.setImageDrawable(null);
                holder.device_image.setBackground(null);
                new Download_Image(holder.device_image).execute(upLoadServerUri+"/"+ImageName);
            }
            return convertView;
        }
        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView device_name;
            TextView MSP_Value;
            TextView Device_Status;
            TextView Negotiable_Status;
            TextView Distance;
            TextView Date_Time_Posted;
            TextView device_full_location;
            ImageView device_image;
        }
    }

    // Great-circle distance in kilometres between two coordinates
    private double CalculatedDistance(double lat1, double lon1, double lat2, double lon2) {
        // Applies the spherical law of cosines: acos of this sum is the central angle between the
        // two points in radians.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // If the points are identical, rounding can push the cosine just above 1, and acos then
        // returns NaN. The caller's Math.round turns NaN into 0, so the row shows "0 KM".
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // The angle in degrees times 60 gives nautical miles, times 1.1515 gives statute miles,
        // and times 1.609344 gives kilometres. Example: two points one degree of latitude apart
        // give 1 × 60 × 1.1515 = 69.09 miles, which is about 111.19 km and is shown as 111 KM.
        dist = dist * 60 * 1.1515;
        dist=dist*1.609344;
        return dist;
    }

    /**
     * For example, 180 degrees becomes π radians.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * The inverse of deg2rad: π radians becomes 180 degrees.
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
