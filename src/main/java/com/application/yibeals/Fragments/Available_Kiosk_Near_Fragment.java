/*
 * Lists kiosks near the device for a product category and books an appointment at the one the user
 * taps. onStart runs Get_All_Availabel_Kiosk, which reads the stored user id, the current GPS
 * position and product_Category, asks GetAvailabel_Kiosk for matches, refills the static list and
 * installs a MyListAdapter over it. A failed load shows a toast and swaps in
 * Product_Description_Fragment. A tap stores the row's JSONObject in selectedKiosk and runs
 * Book_Appointment, which sends the user id, the kiosk id, POST_ID and the static appointment date
 * and time to Create_Appointment. Each setter must run before the task that reads its value
 * starts.
 */
package com.application.yibeals.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.yibeals.Connections.Create_Appointment;
import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.GetAvailabel_Kiosk;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Available_Kiosk_Near_Fragment extends ListFragment {

    /**
     * Static, so every instance of this fragment shares one list. Each successful load clears and
     * refills it, and the adapter's getView reads rows from it by position.
     */
    private static ArrayList<JSONObject> availabel_Kiosk_List = new ArrayList<>();
    /**
     * Keys read from the JSON replies. The agency keys apply to each element of the agencyDetails
     * array.
     */
    private static String KEY_RESPONSE_TEXT = "responseText";
    private static String KEY_RESPONSE_ID = "responseId";
    private static String KEY_USER_ID = "uid";
    private static String KEY_USER_TYPE = "userType";
    private static String KEY_RESPOSNE_DATA = "responseData";
    private static String KEY_AVAILABLE_DATE_TIME = "AvaialbeOn";
    private static String KEY_CONTACT_NUMBER = "ContactPhoneNo";
    private static String KEY_CONTACT_NAME = "Contactname";
    private static String KEY_AGENCY_ID = "ID";
    private static String KEY_AGENCY_RATING = "Rating";
    private static String KEY_AGENCY_LATITUDE = "agencyLat";
    private static String KEY_AGENCY_LONGITUDE = "agencyLon";
    private static String KEY_AGENCY_TYPE = "agencyType";
    private static String KEY_DISTANCE = "distance";
    private static String KEY_LOCATION = "location";
    private static String KEY_NAME = "name";
    private static final String DEBUG_TAG = "KIOSK AVAIL";
    /**
     * Sent with the kiosk query and read when the load starts, so setProduct_Category must run
     * before onStart or the empty string is sent.
     */
    String product_Category = "";
    /**
     * Post id sent with a booking. It is read when Book_Appointment starts, so 0 is sent unless
     * setPOST_ID ran first.
     */
    int POST_ID = 0;
    /**
     * The row tapped last. onListItemClick sets it just before Book_Appointment reads its ID.
     */
    JSONObject selectedKiosk;

    public static final int DATEPICKER_FRAGMENT = 1;
    public static final int TIME_FRAGMENT = 2;

    /**
     * Static, so a value set through setApointment_Date_Time is seen by every instance. A booking
     * sends whatever it holds when the task starts, or the empty string if nothing was set.
     */
    public static String Apointment_Date_Time = "";
    MyListAdapter myListAdapter;

    public Available_Kiosk_Near_Fragment() {
        //EMPTY CONSTRUCTOR
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_available_kiosk_near, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The item comes from the adapter, which holds the same list getView draws, so the stored
        // kiosk matches the tapped row. It must be stored before execute, because execute runs
        // onPreExecute at once on this thread and that reads selectedKiosk.
        selectedKiosk = (JSONObject) getListAdapter().getItem(position);

        new Book_Appointment().execute();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the fragment starts, so returning to the screen reloads the list. onStart
        // follows onCreateView, so getView() is already set when onPreExecute uses it.
        new Get_All_Availabel_Kiosk().execute();
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines. For (0, 0) and (1, 0),
     * theta is 0 and the sum is cos 1°. acos gives 1° in radians and rad2deg gives 1. Times 60 and
     * 1.1515 that is 69.09 miles, and times 1.609344 about 111.19 km.
     */
    private double CalculatedDistance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Turns degrees of arc into miles: 60 minutes per degree, at 1.1515 miles per minute.
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344; // miles to kilometres
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    public String getProduct_Category() {
        return product_Category;
    }

    public void setProduct_Category(String product_Category) {
        this.product_Category = product_Category;
    }

    public static String getApointment_Date_Time() {
        return Apointment_Date_Time;
    }

    public static void setApointment_Date_Time(String apointment_Date_Time) {
        Apointment_Date_Time = apointment_Date_Time;
    }

    public int getPOST_ID() {
        return POST_ID;
    }

    public void setPOST_ID(int POST_ID) {
        this.POST_ID = POST_ID;
    }

    /**
     * Loads the kiosks for the current user, position and category. Everything sent is copied into
     * fields on the UI thread in onPreExecute, so doInBackground works only on those copies.
     */
    private class Get_All_Availabel_Kiosk extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        int User_ID;
        double Product_Latitude;
        double Product_Longitude;
        String Product_Category;

        @Override
        protected void onPreExecute() {
            DatabaseHandler db = new DatabaseHandler(getView().getContext());
            HashMap<String, Object> user = db.getUserDetails();

            // A user map without a user_id entry makes this unboxing throw a NullPointerException.
            User_ID = (Integer) user.get("user_id");
            // Takes the static GPS values as they are at this moment; a later position change does
            // not alter this request.
            Product_Latitude = GPSLocation.currentLatitude;
            Product_Longitude = GPSLocation.currentLongitude;
            Product_Category = getProduct_Category();

            pDialog = new ProgressDialog(getView().getContext());
            // Set progressdialog title
            pDialog.setTitle("Contacting Servers");
            // Set progressdialog message
            pDialog.setMessage("Getting All Availabel Kiosk ...");
            pDialog.setIndeterminate(false);
            // Back can close the dialog, but the request keeps running and onPostExecute still
            // follows.
            pDialog.setCancelable(true);

            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {

            GetAvailabel_Kiosk get_available_kisok = new GetAvailabel_Kiosk();
            JSONObject json = get_available_kisok.get_All_Availabel_Kiosk(User_ID, Product_Latitude,
                                                                          Product_Longitude, Product_Category);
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

                // responseText is read inside responseData, while the kiosk array is read from the
                // top level of the reply.
                JSONObject responseDataValues = json.getJSONObject(KEY_RESPOSNE_DATA);

                if (responseDataValues.getString(KEY_RESPONSE_TEXT) != null) {


                    // Only the exact text Success fills the list. Any other text is handled as a
                    // failed selection.
                    if (responseDataValues.getString(KEY_RESPONSE_TEXT).equals("Success")) {

                        if (availabel_Kiosk_List != null) {
                            // Cleared before refilling so a reload does not append to the old
                            // rows. If agencyDetails is then missing, getJSONArray throws into the
                            // catch and the list stays empty.
                            availabel_Kiosk_List.clear();
                        }

                        JSONArray jsonArray = json.getJSONArray("agencyDetails");
                        if (jsonArray != null) {
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                availabel_Kiosk_List.add(jsonArray.getJSONObject(i));
                            }
                        }

                        // A new adapter is made on each load, over the same static list object.
                        myListAdapter = new MyListAdapter(getActivity(), R.layout.item_available_kiosk_fragment,
                                                          availabel_Kiosk_List);
                        setListAdapter(myListAdapter);
                        myListAdapter.notifyDataSetChanged();
                        // Keeps this fragment instance across configuration changes such as
                        // rotation.
                        setRetainInstance(true);

                        pDialog.dismiss();

                    } else {
                        pDialog.dismiss();
                        Toast.makeText(getView().getContext(),
                                       "Error Cannot Load Availabel Kiosk.Failed in Selection", Toast.LENGTH_LONG).show();

                        // Replaces the product_desc_fragments container with a fresh
                        // Product_Description_Fragment. addToBackStack lets Back undo the swap and
                        // return here.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.product_desc_fragments,
                                         new Product_Description_Fragment())
                                .addToBackStack(null)
                                .commit();
                    }
                } else {
                    pDialog.dismiss();
                    Toast.makeText(getView().getContext(),
                                   "Error Cannot Load Availabel Kiosk",
                                   Toast.LENGTH_LONG).show();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.product_desc_fragments,
                                     new Product_Description_Fragment())
                            .addToBackStack(null)
                            .commit();
                }

            } catch (Exception e) {
                // No reply, or a missing key in it, ends the update here as a failed load does.
                e.printStackTrace();
                pDialog.dismiss();
                Toast.makeText(getView().getContext(),
                               "Error Cannot Load Availabel Kiosk",
                               Toast.LENGTH_LONG).show();
                getFragmentManager().beginTransaction()
                        .replace(R.id.product_desc_fragments,
                                 new Product_Description_Fragment())
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    /**
     * Row adapter using the view-holder pattern. A row view is inflated and its five text views
     * looked up once, then kept in the view's tag and reused when the list recycles the row.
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
                        R.layout.item_available_kiosk_fragment, parent, false);

                viewHolder.kiosk_name = (TextView) convertView
                        .findViewById(R.id.kiosk_name);
                viewHolder.kiosk_available_date_time = (TextView) convertView
                        .findViewById(R.id.kiosk_available_date_time);
                viewHolder.kiosk_Address = (TextView) convertView
                        .findViewById(R.id.kiosk_Address);
                viewHolder.kiosk_distance = (TextView) convertView
                        .findViewById(R.id.kiosk_distance);
                viewHolder.kiosk_Contact_No = (TextView) convertView
                        .findViewById(R.id.kiosk_Contact_No);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // Rows are read from the static list by position rather than through getItem. It
                // is the same list object the adapter was built on.
                newValues = availabel_Kiosk_List.get(position);

                viewHolder.kiosk_name.setText(newValues
                                                      .getString(KEY_NAME));
                viewHolder.kiosk_available_date_time.setText(newValues
                                                                     .getString(KEY_AVAILABLE_DATE_TIME));
                viewHolder.kiosk_Address.setText(newValues
                                                         .getString(KEY_LOCATION));

                // An empty coordinate keeps 0, so the distance is then measured to latitude 0,
                // longitude 0. Text that is not a number throws NumberFormatException into the
                // catch, which skips the distance and contact number for that row.
                double agency_lat = 0;
                if (newValues.getString(KEY_AGENCY_LATITUDE).length() != 0 &&
                        !newValues.getString(KEY_AGENCY_LATITUDE).equals("")) {
                    agency_lat = Double.parseDouble(newValues.getString(KEY_AGENCY_LATITUDE));
                }
                double agency_long = 0;
                if (newValues.getString(KEY_AGENCY_LONGITUDE).length() != 0 &&
                        !newValues.getString(KEY_AGENCY_LONGITUDE).equals("")) {
                    agency_long = Double.parseDouble(newValues.getString(KEY_AGENCY_LONGITUDE));
                }

                // Rounded to whole kilometres, so 111.19 shows as 111 and 0.6 as 1. Uses the
                // device position at draw time, not the one sent with the query.
                int distance = (int) Math.round(CalculatedDistance(GPSLocation.currentLatitude,
                                                                   GPSLocation.currentLongitude, agency_lat, agency_long));
                viewHolder.kiosk_distance.setText(Integer.toString(distance));
                viewHolder.kiosk_Contact_No.setText(newValues
                                                            .getString(KEY_CONTACT_NUMBER));

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

            // Set outside the try, so every row gets the default picture even after a parse
            // failure.
            ImageView imageView = (ImageView) convertView.findViewById(R.id.kiosk_image);
            imageView.setImageResource(R.drawable.default_profile);
            return convertView;
        }

        private class ViewHolder {
            TextView kiosk_name;
            TextView kiosk_available_date_time;
            TextView kiosk_Address;
            TextView kiosk_distance;
            TextView kiosk_Contact_No;
        }
    }

    /**
     * Books the tapped kiosk. selectedKiosk must be set by onListItemClick before execute.
     */
    private class Book_Appointment extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        int User_ID = 0;
        int post_id = 0;
        int agency_id = 0;
        String appointment_date_time = "";

        @Override
        protected void onPreExecute() {
            DatabaseHandler db = new DatabaseHandler(getView().getContext());
            HashMap<String, Object> user = db.getUserDetails();

            User_ID = (Integer) user.get("user_id");
            post_id = getPOST_ID();

            try {
                // The ID arrives as a string. A missing key is caught here and the id stays 0.
                agency_id = Integer.parseInt(selectedKiosk.getString(KEY_AGENCY_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            appointment_date_time = getApointment_Date_Time();

            pDialog = new ProgressDialog(getView().getContext());
            // Set progressdialog title
            pDialog.setTitle("Contacting Servers");
            // Set progressdialog message
            pDialog.setMessage("Booking Appointment ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);

            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            Create_Appointment create_appointment = new Create_Appointment();
            JSONObject json = create_appointment.create_new_Appointment(
                    User_ID, agency_id, post_id, appointment_date_time);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                //get JSON data; no reply or no responseText is an error
                if (json != null && json.has(KEY_RESPONSE_TEXT)) {

                    // Unlike the kiosk load, responseText is read at the top level of this reply.
                    // Only this exact text counts as success; any other text shows the error
                    // toast.
                    if (json.getString(KEY_RESPONSE_TEXT)
                            .equals("Registeration Succesful")) {
                        pDialog.dismiss();
                        Toast.makeText(getView().getContext(),
                                       "Successfully Booked Appointment",
                                       Toast.LENGTH_LONG).show();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(
                                getView().getContext(),
                                "Error Book Appointment for the Kiosk",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    pDialog.dismiss();
                    Toast.makeText(getView().getContext(),
                                   "Error Book Appointment for the Kiosk",
                                   Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
