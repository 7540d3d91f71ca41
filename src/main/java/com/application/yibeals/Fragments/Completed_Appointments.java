/*
 * Shows the user's completed appointments in a list that reloads each time the fragment starts and
 * on each swipe down. Get_All_Complete_Appointment reads the stored user id and the current GPS
 * position on the UI thread. It asks Get_All_Appointments for category Mobile with request type 7,
 * then refills the instance list from appointmentList and installs a MyListAdapter over it. A
 * reply other than Success shows a toast and leaves the earlier rows in place. MyListAdapter draws
 * each appointment from that list by position.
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
import android.widget.Toast;

import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.Get_All_Appointments;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Completed_Appointments extends ListFragment {

    /**
     * Held per instance, unlike the static kiosk list. Each successful load clears and refills it,
     * and getView reads from it by position.
     */
    private ArrayList<JSONObject> Complete_Appointments_List = new ArrayList<>();
    MyListAdapter myListAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Keys read from the reply. responseText sits inside responseData, and the appointment keys
     * apply to each element of appointmentList.
     */
    private static String KEY_RESPONSE_TEXT = "responseText";
    private static String KEY_RESPONSE_ID = "responseId";
    private static String KEY_USER_ID = "uid";
    private static String KEY_USER_TYPE = "userType";
    private static String KEY_RESPOSNE_DATA = "responseData";
    private static String KEY_AGENCY_LATITUDE = "AgecnyLat";
    private static String KEY_AGENCY_LONGITUDE = "AgecnyLon";
    private static String KEY_AGENCY_ADDRESS = "AgencyAddress";
    private static String KEY_AGENCY_ID = "AgencyID";
    private static String KEY_APPOINTMENT_DATE_TIME = "AppointmentDateTime";
    private static String KEY_APPOINTMENT_ID = "AppointmentId";
    private static String KEY_DISTANCE = "Distance";
    private static String KEY_POST_ID = "PostId";
    private static String KEY_BUYER_CONTACT_NUMBER = "buyerContactNo";
    private static String KEY_BUYER_ID = "buyerId";
    private static String KEY_BUYER_NAME = "buyerName";
    private static String KEY_PRODUCT_BRAND = "productBrand";
    private static String KEY_PRODUCT_CATEGORY = "productCategory";
    private static String KEY_PRODUCT_ID = "productId";
    private static String KEY_PRODUCT_MODEL = "productModel";
    private static String KEY_PRODUCT_PURCHASED_DATE = "productPurchaseDate";
    private static String KEY_PRODUCT_VALUE = "productValue";
    private static String KEY_SELLER_CONTACT_NUMBER = "sellerContactNo";
    private static String KEY_SELLER_ID = "sellerId";
    private static String KEY_SELLER_NAME = "sellerName";
    private static String KEY_STATUS = "status";
    private static String KEY_TYPE_OF_SALE = "typeofSale";

    public Completed_Appointments() {
        //EMPTY CONSTRUCTOR
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_completed_appointments_layout, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.completed_appointments_swipe_refresh_layout);
        // Each swipe starts a new task, and that task's ProgressDialog is the progress the user
        // sees during the reload.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload the list; the refresh indicator is hidden right away.
                new Get_All_Complete_Appointment().execute();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    /**
     * onStart follows onCreateView, so getView() is set when the task's onPreExecute uses it. The
     * load repeats each time the screen comes back.
     */
    @Override
    public void onStart() {
        super.onStart();

        //Load the List of Completed Appointment for User
        new Get_All_Complete_Appointment().execute();

    }

    /**
     * Uses the same view-holder pattern as the kiosk adapter: the image and five text views are
     * looked up once per inflated row and kept in its tag.
     */
    public class MyListAdapter extends ArrayAdapter<JSONObject> {
        Context myContext;
        JSONObject newValues;

        public MyListAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
            super(context, resource, objects);
            this.myContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) myContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.item_my_appointments_completed_fragment, parent, false);
                viewHolder.appointment_device_image = (ImageView) convertView
                                                                  .findViewById(R.id.appointment_device_image);
                viewHolder.appointment_device_name = (TextView) convertView
                                                                .findViewById(R.id.appointment_device_name);
                viewHolder.appointment_device_status = (TextView) convertView
                                                                  .findViewById(R.id.appointment_device_status);
                viewHolder.appointment_device_MSP_amount = (TextView) convertView
                                                                      .findViewById(R.id.appointment_device_MSP_amount);
                viewHolder.appointment_device_full_location = (TextView) convertView
                                                                        .findViewById(R.id.appointment_device_full_location);
                viewHolder.appointment_timestamp = (TextView) convertView
                                                              .findViewById(R.id.appointment_timestamp);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                newValues = Complete_Appointments_List.get(position);
                // Each getString throws JSONException on a missing key. That jumps to the catch
                // and leaves the row's later fields unset, so with productBrand missing none of
                // the texts in this block is set.
                viewHolder.appointment_device_name
                        .setText(newValues.getString(KEY_PRODUCT_BRAND));
                viewHolder.appointment_device_status
                        .setText(newValues.getString(KEY_TYPE_OF_SALE));
                // The value is shown after a Rs. prefix, so 12000 becomes Rs.12000.
                viewHolder.appointment_device_MSP_amount
                        .setText("Rs." + newValues.getString(KEY_PRODUCT_VALUE));
                // Fixed text; no key is read for the location.
                viewHolder.appointment_device_full_location
                        .setText("Location Required");
                viewHolder.appointment_timestamp
                        .setText(newValues.getString(KEY_APPOINTMENT_DATE_TIME));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set outside the try, so every row gets the default phone picture even after a parse
            // failure.
            viewHolder.appointment_device_image
                    .setImageResource(R.drawable.default_phone_img);
            return convertView;
        }

        private class ViewHolder {
            ImageView appointment_device_image;
            TextView appointment_device_name;
            TextView appointment_device_status;
            TextView appointment_device_MSP_amount;
            TextView appointment_device_full_location;
            TextView appointment_timestamp;
        }
    }

    /**
     * Loads completed appointments. The request values are copied into fields in onPreExecute on
     * the UI thread, so doInBackground uses only those copies.
     */
    private class Get_All_Complete_Appointment extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        int User_ID;
        double Product_Latitude;
        double Product_Longitude;
        String Product_Category;
        int Request_Type;

        @Override
        protected void onPreExecute() {
            DatabaseHandler db = new DatabaseHandler(getView().getContext());
            HashMap<String, Object> user = db.getUserDetails();

            // A user map without a user_id entry makes this unboxing throw a NullPointerException.
            User_ID = (Integer) user.get("user_id");
            Product_Latitude = GPSLocation.currentLatitude;
            Product_Longitude = GPSLocation.currentLongitude;
            // The category is fixed here rather than taken from a setter.
            Product_Category = "Mobile";
            Request_Type = 7; // Completed Appointment Id = 7

            pDialog = new ProgressDialog(getView().getContext());
            // Set progressdialog title
            pDialog.setTitle("Contacting Servers");
            // Set progressdialog message
            pDialog.setMessage("Getting All Completed Appointments ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);

            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {

            Get_All_Appointments get_all_appointments = new Get_All_Appointments();
            JSONObject json = get_all_appointments.get_All_Appointments(User_ID,
                                                                        Product_Latitude, Product_Longitude, Product_Category, Request_Type);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The screen was left before the load finished: only the dialog is closed
            if (getActivity() == null) {
                pDialog.dismiss();
                return;
            }
            try {

                // responseText is read inside responseData, while the appointment array comes from
                // the top level of the reply.
                JSONObject responseDataValues = json.getJSONObject(KEY_RESPOSNE_DATA);

                if (responseDataValues.getString(KEY_RESPONSE_TEXT) != null) {


                    // Only the exact text Success refreshes the list. Any other text shows a toast
                    // and leaves the list and adapter as they were.
                    if (responseDataValues.getString(KEY_RESPONSE_TEXT).equals("Success")) {

                        if (Complete_Appointments_List != null) {
                            // Cleared before refilling so a reload replaces the rows rather than
                            // appending. If appointmentList is then missing, the catch runs and
                            // the list stays empty.
                            Complete_Appointments_List.clear();
                        }

                        JSONArray jsonArray = json.getJSONArray("appointmentList");
                        if (jsonArray != null) {
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                Complete_Appointments_List.add(jsonArray.getJSONObject(i));
                            }
                        }

                        // A new adapter is made on each load over the same list object.
                        // setRetainInstance keeps this fragment instance across configuration
                        // changes such as rotation.
                        myListAdapter = new MyListAdapter(getActivity(), R.layout.item_my_appointments_completed_fragment,
                                                          Complete_Appointments_List);
                        setListAdapter(myListAdapter);
                        myListAdapter.notifyDataSetChanged();
                        setRetainInstance(true);

                        pDialog.dismiss();

                    } else {
                        pDialog.dismiss();
                        Toast.makeText(
                                getView().getContext(),
                                "Error Cannot Load Completed Appointments",
                                Toast.LENGTH_LONG).show();

                    }
                } else {
                    pDialog.dismiss();
                    Toast.makeText(getView().getContext(),
                                   "Error Cannot Load Completed Appointments",
                                   Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                // A null response or a missing key is a failed load too.
                e.printStackTrace();
                pDialog.dismiss();
                Toast.makeText(getView().getContext(),
                               "Error Cannot Load Completed Appointments",
                               Toast.LENGTH_LONG).show();
            }
        }
    }
}
