/*
 * Shows the signed-in user's own posts as a swipe-refreshable list. A load runs on onStart and on
 * each swipe. Each load first reads the user id from the local database and shows a progress
 * dialog. It then fetches the posts off the main thread. On success it replaces the contents of
 * the static list shared by every instance of this fragment. Each load then builds a fresh adapter
 * over that list, and getView reads rows straight from it.
 */
package com.application.yibeals.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.Get_All_My_Post;
import com.appolysus.yibeals.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Posts_Fragment extends ListFragment{

    private static String KEY_RESPONSE_TEXT = "responseText";
    private static String KEY_RESPONSE_ID = "responseId";
    private static String KEY_USER_ID = "uid";
    private static String KEY_USER_TYPE = "userType";
    /**
     * Keys of the reply envelope. The nested object under responseData carries responseText, and
     * only "Success" there counts as a good load.
     */
    private static String KEY_RESPOSNE_DATA = "responseData";

    // json array response parameter
    private static String KEY_IMAGE_PATH = "ImagePath";
    private static String KEY_POST_ID = "PostId";
    private static String KEY_PRODUCT_MSP_VALUE = "ProductValue";
    private static String KEY_USER_MOBILE_NO = "UserContactDetails";
    private static String KEY_DISTANCE = "distance";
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
     * Static, so the loaded posts outlive this fragment instance and are shown again by the next
     * instance. A failed load leaves them as they were.
     */
    private static ArrayList<JSONObject> my_post_list = new ArrayList<JSONObject>();

    SwipeRefreshLayout mSwipeRefreshLayout;


    MyListAdapter myListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_posts_layout, container, false);

        //initialize Swipe to refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_post_swipe_refresh_layout);
        // The swipe spinner is hidden at once, while the load itself shows its own progress dialog
        // until onPostExecute.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Get_My_Post().execute();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen always refetches. onCreateView has
        // already run, so getView() in onPreExecute is not null.
        new Get_My_Post().execute();
    }

    /**
     * Load pipeline: onPreExecute on the main thread, doInBackground on a worker thread, then
     * onPostExecute on the main thread. User_ID is carried between the first two.
     */
    private class Get_My_Post extends AsyncTask<Void,Void,JSONObject> {

        int User_ID;

        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute (){
            DatabaseHandler db = new DatabaseHandler(getView().getContext());
            HashMap<String, Object> user = db.getUserDetails();
            // The stored value is unboxed as an Integer. A missing "user_id" throws
            // NullPointerException, and a value of another type throws ClassCastException.
            User_ID = (int) user.get("user_id");



            pDialog = new ProgressDialog(getView().getContext());
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Getting All Your Post ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            Get_All_My_Post get_all_my_post = new Get_All_My_Post();
            // A null reply is treated as a failed load by the check in onPostExecute.
            JSONObject json =  get_all_my_post.get_All_my_post(User_ID);
            return json;
        }

        @Override
        protected void onPostExecute (JSONObject json){
            // The screen was left before the load finished: only the dialog is closed
            if (getActivity() == null) {
                pDialog.dismiss();
                return;
            }
            try {
                // A failed load (no reply) keeps the posts shown before
                if (json != null && json.getJSONObject(KEY_RESPOSNE_DATA).getString(KEY_RESPONSE_TEXT).equals("Success")) {
                    my_post_list.clear();
                    JSONArray jsonArray = json.getJSONArray("addmyPost");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        my_post_list.add(jsonArray.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter is set even after a failure, so the list view always reflects the
            // current static list. getActivity() is known to be non-null here.
            myListAdapter = new MyListAdapter(getActivity(),R.layout.item_my_post_fragment,my_post_list);

            setListAdapter(myListAdapter);
            myListAdapter.notifyDataSetChanged();
            // Keeps this fragment instance across configuration changes such as rotation.
            setRetainInstance(true);
            pDialog.dismiss();
        }
    }


    public class MyListAdapter extends ArrayAdapter<JSONObject>  {
        Context myContext;
        JSONObject newValues;

        /**
         * Caches the row's text views so a recycled row skips the findViewById lookups. It is
         * stored as the row's tag.
         */
        private class ViewHolder{
            TextView my_post_device_name;
            TextView my_post_device_MSP_amount;
            TextView my_post_device_status;
            TextView my_post_deivce_bargain_status;
            TextView my_post_device_full_location;
            TextView my_post_device_post_timestamp;
        }
        public MyListAdapter(Context context, int resource, ArrayList<JSONObject> objects ) {
            super(context, resource, objects);
            myContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A null convertView means no recycled row is available. A new one is inflated and its
            // holder is attached.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater)myContext.getSystemService( myContext.LAYOUT_INFLATER_SERVICE);
                convertView =  inflater.inflate(R.layout.item_my_post_fragment, parent, false);

                viewHolder.my_post_device_name = (TextView)convertView.findViewById(R.id.my_post_device_name);
                viewHolder.my_post_device_MSP_amount = (TextView)convertView.findViewById(R.id.my_post_device_MSP_amount);
                viewHolder.my_post_device_status = (TextView)convertView.findViewById(R.id.my_post_device_status);
                viewHolder.my_post_deivce_bargain_status = (TextView)convertView.findViewById(R.id.my_post_deivce_bargain_status);
                viewHolder.my_post_device_post_timestamp = (TextView)convertView.findViewById(R.id.my_post_device_post_timestamp);
                viewHolder.my_post_device_full_location = (TextView)convertView.findViewById(R.id.my_post_device_full_location);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            try {

                // Reads the static list directly. It is the same list the adapter was built over,
                // so position indexes match.
                newValues = my_post_list.get(position);

                viewHolder.my_post_device_name.setText(newValues.getString(KEY_PRODUCT_BRAND));
                // Example: "ProductValue":"5000" shows "Rs.5000".
                viewHolder.my_post_device_MSP_amount.setText("Rs." + newValues.getString(KEY_PRODUCT_MSP_VALUE));
                viewHolder.my_post_device_status.setText(newValues.getString(KEY_PRODUCT_TYPE_OF_SALE));
                // Exact, case-sensitive match, so "yes" or "Yes" shows "NOT Negotiable".
                if(newValues.getString(KEY_NEGOTIABLE).equals("YES")){
                    viewHolder.my_post_deivce_bargain_status.setText("Negotiable");

                }else{
                    viewHolder.my_post_deivce_bargain_status.setText("NOT Negotiable");
                }
                viewHolder.my_post_device_post_timestamp.setText(newValues.getString(KEY_PRODUCT_POST_DATE));
                viewHolder.my_post_device_full_location.setText("");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set my_post_device_image
            ImageView my_post_image = (ImageView)convertView.findViewById(R.id.my_post_device_image);
            my_post_image.setImageResource(R.drawable.default_phone_img);
            return convertView;
        }
    }
}
