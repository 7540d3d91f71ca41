/*
 * Lists the stored user's pending appointments and lets each row be cancelled or rescheduled.
 * Get_All_Pending_Appointment fetches the appointments when the fragment starts, on a swipe, and
 * after each processing reply, fills Pending_Appointments_List and binds it through MyListAdapter.
 * Row buttons record the action and the appointment id in static fields. Cancel starts
 * process_Selected_Appointments at once, while Re_Schedule opens a date picker, then a time
 * picker, and onActivityResult starts the task with the picked values. The task reads those
 * statics in onPreExecute, so they must be set before it runs.
 */
package com.application.yibeals.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.Get_All_Appointments;
import com.application.yibeals.Connections.Process_Appointments;
import com.application.yibeals.Dialogs.DatePicker_Dialog;
import com.application.yibeals.Dialogs.TimePicker_Dialog;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pending_Appointments extends ListFragment {



	//Dialogs Requests
	public static final int DATEPICKER_FRAGMENT = 1;
	/**
	 * Request codes passed to setTargetFragment, so each picker's result comes back to
	 * onActivityResult under its own code.
	 */
	public static final int TIME_FRAGMENT = 2;



	/**
	 * Keys of the server replies: responseText holds the status message that both tasks compare
	 * against fixed strings, and the load reply nests it inside responseData.
	 */
	private static String KEY_RESPONSE_TEXT="responseText";
	private static String KEY_RESPONSE_ID="responseId";

	private static String KEY_USER_ID="uid";
	private static String KEY_USER_TYPE="userType";
	private static String KEY_RESPOSNE_DATA="responseData";


	//Keys of the appointment JSON objects
	private static String KEY_AGENCY_LATITUDE = "AgecnyLat";
	private static String KEY_AGENCY_LONGITUDE = "AgecnyLon";
	private static String KEY_AGENCY_ADDRESS = "AgencyAddress";
	private static String KEY_AGENCY_ID = "AgencyID";
	private static String KEY_APPOINTMENT_DATE_TIME = "AppointmentDateTime";
	private static String KEY_APPOINTMENT_ID = "AppointmentId";
	private static String KEY_DISTANCE = "Distance";
	private static String KEY_POST_ID = "PostId";


	/**
	 * The adapter shows brand, type of sale, value and date-time from these fields, and also reads
	 * the post id, the category and the appointment id.
	 */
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


	/**
	 * Static, so the click handlers, the picker results and process_Selected_Appointments share
	 * them. UserActionType picks the action, Appointment_ID the target, and Date_Picked with
	 * Time_Picked the new slot for a reschedule.
	 */
	public static String Date_Picked="";
	public static String Time_Picked="";
	public static String UserActionType ="";
	public static String Appointment_ID ="";

	SwipeRefreshLayout mSwipeRefreshLayout;
	MyListAdapter myListAdapter;
    /**
     * Overwritten by each row the adapter binds, so they hold the post id and category of the row
     * drawn last.
     */
    int POST_ID = 0;
	private  String Product_Category ="";

    /**
     * Backs the list adapter; a successful load clears and refills it in place, so the adapter
     * built on it sees the new rows.
     */
    private ArrayList <JSONObject> Pending_Appointments_List = new ArrayList<JSONObject>();

	//TAGS
	private final String PENDING_TAG = "YIBEAL_PENDING_APPOINTMENTS";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_pending_appointments_layout, container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pending_appointments_swipe_refresh_layout);
		// Pulling down starts a fresh load; the refresh spinner is stopped at once because the
		// load shows its own progress dialog.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh(){
				// Refresh Items;
				new Get_All_Pending_Appointment().execute();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});

		return rootView;
	}

	@Override
	public void onStart(){
		super.onStart();
		// Reloads each time the fragment starts, so the list is fetched again whenever it comes
		// back into view.
		new Get_All_Pending_Appointment().execute();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case DATEPICKER_FRAGMENT:

				// The date picker hands back its choice under selectedDate; with no such extra the
				// value is "error".
				if(resultCode==Activity.RESULT_OK){
					//get the Date Here
					Date_Picked = data.getExtras().getString("selectedDate", "error");
					// A returned date moves straight on to the time picker; the reschedule only
					// runs after the time result arrives.
					if(Date_Picked.length()>0 || Date_Picked != null ) {

						//launch Time Picker Fragment
						launchTime_Picker_Fragment();
					}
				}
				break;

			case TIME_FRAGMENT:
				if(resultCode==Activity.RESULT_OK){
					//get the Time Here
					Time_Picked = data.getExtras().getString("selectedTime", "error");
					// A missing time extra yields "error" and ends the flow without contacting the
					// server; otherwise the task reschedules Appointment_ID to the picked date and
					// time.
					if(Time_Picked.equals("error")){

					}else{
						//Re-schedule the selected appointment

						new process_Selected_Appointments().execute();

					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the time picker with this fragment as target, so its result returns under
	 * TIME_FRAGMENT.
	 */
	void launchTime_Picker_Fragment(){
		DialogFragment time_picker_dialog = new TimePicker_Dialog();
		time_picker_dialog.setTargetFragment(this, TIME_FRAGMENT);
		time_picker_dialog.show(getFragmentManager(), "TimePicker");
	}
	/**
	 * Background Async Task to Update the Appointments
	 * */
	private class process_Selected_Appointments extends
			AsyncTask<Void, Void, JSONObject> {

		/**
		 * Snapshot of the static action state, taken in onPreExecute on the UI thread, so that
		 * doInBackground works from fixed values.
		 */
		int User_ID;
		String processValue;
		int processType;
		int Appointment_Id;
		String ApointMentDateTime;
		private ProgressDialog pDialog;
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {

			DatabaseHandler db = new DatabaseHandler(getView().getContext());
			HashMap user = db.getUserDetails();
			// The stored user map must hold user_id as an Integer; a missing key fails on
			// unboxing.
			User_ID = ((Integer)user.get("user_id")).intValue();

			//get the Appointment ID Here
			Appointment_Id= Integer.parseInt(Appointment_ID);

			// Cancel is sent as type 3 with the value "cancelled", and Re_Schedule as type 2 with
			// the slot as its value. Any other action leaves processType at 0 and processValue
			// null.
			if(UserActionType.equals("Cancel")){
				processType = 3;
				processValue= "cancelled";
			}
			if(UserActionType.equals("Re_Schedule")){
				processType = 2;
				// The slot is the picked date and time joined by one space, so date D and time T
				// are sent as "D T".
				ApointMentDateTime = Pending_Appointments.Date_Picked+" "+Pending_Appointments.Time_Picked;
				processValue= ApointMentDateTime;
				Log.i(PENDING_TAG, "Re-Schedule Date Time:"+ApointMentDateTime);
			}

			pDialog = new ProgressDialog(getView().getContext());
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Getting All Pending Appointments ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Processing the appointment in background thread
		 * */
		protected JSONObject doInBackground(Void... params) {

			final Process_Appointments process_Appointments = new Process_Appointments();

			// Runs off the UI thread; onPostExecute handles a null response.
			JSONObject json = process_Appointments.process_appointment(User_ID,
					Appointment_Id,processType, processValue);

			return json;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(JSONObject json) {

			try {

				// No reply, or one without responseText, shows the error below and reloads.
				if(json != null && json.has(KEY_RESPONSE_TEXT)){

					// Success is recognised only by an exact match on these server messages,
					// spelling and spacing included; any other text falls to the per-type error
					// below.
					if(json.getString(KEY_RESPONSE_TEXT).equals("Appointment Cancelled Succesfully")) {
						pDialog.dismiss();
						Toast.makeText(getView().getContext(), "Appointment Cancelled Succesfully", Toast.LENGTH_LONG).show();
					}else if(json.getString(KEY_RESPONSE_TEXT).equals("Appointment Updated Succesfully")) {
						pDialog.dismiss();
						Toast.makeText(getView().getContext(), "Appointment Updated Succesfully", Toast.LENGTH_LONG).show();
					}else if(json.getString(KEY_RESPONSE_TEXT).equals("Appointment Accpted  Succesfully")) {
						pDialog.dismiss();
						Toast.makeText(getView().getContext(), "Appointment Accepted  Succesfully", Toast.LENGTH_LONG).show();
					}else if(json.getString(KEY_RESPONSE_TEXT).equals("Appointment Rejected Succesfully")) {
						pDialog.dismiss();
						Toast.makeText(getView().getContext(), "Appointment Rejected Succesfully", Toast.LENGTH_LONG).show();
					}else{

						pDialog.dismiss();
						String err_msg="";
						// The error text follows the action code sent: in this class only 2
						// (reschedule) and 3 (cancel) are set, and 0 shows no message.
						switch (processType) {
							case 1:
								err_msg="Appointment Cannot be Updated";
								Toast.makeText(getView().getContext(), err_msg, Toast.LENGTH_LONG).show();

								break;
							case 2:
								err_msg="Appointment Cannot be Re-Scheduled";
								Toast.makeText(getView().getContext(), err_msg, Toast.LENGTH_LONG).show();

								break;
							case 3:
								err_msg="Appointment Cannot be Cancelled";
								Toast.makeText(getView().getContext(), err_msg, Toast.LENGTH_LONG).show();

								break;
							case 4:
								err_msg="Appointment Cannot be Accepted";
								Toast.makeText(getView().getContext(),err_msg, Toast.LENGTH_LONG).show();
								break;
							case 5:
								err_msg="Appointment Cannot be Rejected";
								Toast.makeText(getView().getContext(), err_msg, Toast.LENGTH_LONG).show();
								break;
							default:
								break;
						}


					}

				}else{

					pDialog.dismiss();
					String err_msg="Cannot Contact Server. Re-Schedule Appointment Cannot be Done";
					Toast.makeText(getView().getContext(), err_msg, Toast.LENGTH_LONG).show();
				}

				// Reloads the list after any reply, success or not, so the rows show the server's
				// current state.
				new Get_All_Pending_Appointment().execute();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Background Async Task to Load all Pending Appointments.
	 * */
	private class Get_All_Pending_Appointment extends
			AsyncTask<Void, Void, JSONObject> {
		//Common Values
		int User_ID;
		/*Latitude, Longitude*/
		double Product_Latitude;
		double Product_Longitude;
		String Product_Category;
		int Request_Type;

		private ProgressDialog pDialog;
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			DatabaseHandler db = new DatabaseHandler(getView().getContext());

			HashMap user = db.getUserDetails();
			User_ID = ((Integer)user.get("user_id")).intValue();
			// Location comes from the static values GPSLocation holds; the category is fixed to
			// Mobile and the request type to 0.
			Product_Latitude =GPSLocation.currentLatitude;
			Product_Longitude = GPSLocation.currentLongitude;
			Product_Category = "Mobile";
			Request_Type = 0;

			pDialog = new ProgressDialog(getView().getContext());
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Getting All Pending Appointments ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Getting the appointments in background thread
		 * */
		protected JSONObject doInBackground(Void... params) {

			final Get_All_Appointments get_All_Appointments = new Get_All_Appointments();

			JSONObject json = get_All_Appointments.get_All_Appointments(User_ID,
					Product_Latitude, Product_Longitude, Product_Category, Request_Type);

			return json;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(JSONObject json) {
			// The screen was left before the load finished: only the dialog is closed
			if (getActivity() == null) {
				pDialog.dismiss();
				return;
			}
			try {

				// responseText sits inside responseData, while appointmentList sits at the top
				// level of the reply. A null reply or any missing key throws here, and the catch
				// shows the load error.
				JSONObject responseDataValues=json.getJSONObject(KEY_RESPOSNE_DATA);
				if(responseDataValues.getString(KEY_RESPONSE_TEXT) != null ){
					if(responseDataValues.getString(KEY_RESPONSE_TEXT).equals("Success")) {

						//Clear the Previous Items
						if(Pending_Appointments_List!=null){
							// Cleared before refilling, so a reload replaces the rows instead of
							// appending duplicates.
							Pending_Appointments_List.clear();
						}

						JSONArray jsonArray = json.getJSONArray("appointmentList");
						if (jsonArray != null) {
							// loop and add it to array or arraylist
							int len = jsonArray.length();
							for (int i = 0; i < len; i++) {
								Pending_Appointments_List.add(jsonArray.getJSONObject(i));
							}
						}

						// Each successful load builds a new adapter over the same list.
						myListAdapter = new MyListAdapter(getActivity(), R.layout.item_my_appointment_pending_fragment, Pending_Appointments_List);
						setListAdapter(myListAdapter);
						myListAdapter.notifyDataSetChanged();
						// Keeps this fragment instance across configuration changes once data has
						// loaded.
						setRetainInstance(true);

						pDialog.dismiss();
					}else{
						pDialog.dismiss();
						Toast.makeText(getView().getContext(), "Error Cannot Load Pending Appointments", Toast.LENGTH_LONG).show();

					}

				}else{
					pDialog.dismiss();
					Toast.makeText(getView().getContext(), "Error Cannot Load Pending Appointments", Toast.LENGTH_LONG).show();

				}

			} catch (Exception e) {
				e.printStackTrace();
				pDialog.dismiss();
				Toast.makeText(getView().getContext(), "Error Cannot Load Pending Appointments", Toast.LENGTH_LONG).show();
			}

		}

	}


	/**
	 * Adapter for the pending appointments list.
	 *
	 */
	public class MyListAdapter extends ArrayAdapter<JSONObject> {
		/**
		 * newValues holds the appointment of the row being bound; each getView call replaces it.
		 */
		JSONObject newValues;
		Context myContext;

		public MyListAdapter(Context context, int resource,
							 ArrayList<JSONObject> objects) {
			super(context, resource, objects);
			myContext = context;
		}

		/**
		 * Rows themselves are not clickable; actions come only from the three buttons.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A row view is inflated only when none is recycled. Its child views are cached in a
			// ViewHolder tag, so reused rows skip findViewById.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				LayoutInflater inflater;
				inflater = (LayoutInflater) myContext
						.getSystemService(myContext.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.item_my_appointment_pending_fragment, parent, false);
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

				viewHolder.MakePayment = (Button) convertView
						.findViewById(R.id.appointment_make_payment);
				viewHolder.Re_Schedule = (Button) convertView
						.findViewById(R.id.appointment_re_schedule);
				viewHolder.Cancel = (Button) convertView
						.findViewById(R.id.appointment_cancel);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				newValues = Pending_Appointments_List.get(position);

				viewHolder.appointment_device_name.setText(newValues
						.getString(KEY_PRODUCT_BRAND));
				viewHolder.appointment_device_status.setText(newValues
						.getString(KEY_TYPE_OF_SALE));
				// The value gets a Rs. prefix, so a productValue of "1500" shows as "Rs.1500".
				viewHolder.appointment_device_MSP_amount.setText("Rs."+newValues
						.getString(KEY_PRODUCT_VALUE));
				// The location text is the same fixed text for every row.
				viewHolder.appointment_device_full_location.setText("Location Required");
				viewHolder.appointment_timestamp.setText(newValues
						.getString(KEY_APPOINTMENT_DATE_TIME));


                // A missing field throws a JSONException partway through, and the catch only logs
                // it. Text set before that point stays, and later views keep whatever a recycled
                // row held.
                POST_ID = Integer.parseInt(newValues.getString(KEY_POST_ID));
                Product_Category = newValues.getString(KEY_PRODUCT_CATEGORY);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Each button carries its row position, so the click listeners look up the right
			// appointment through getListAdapter.
			viewHolder.MakePayment.setTag(Integer.valueOf(position));
			viewHolder.Re_Schedule.setTag(Integer.valueOf(position));
			viewHolder.Cancel.setTag(Integer.valueOf(position));


			//Bind Images Here
			viewHolder.appointment_device_image
					.setImageResource(R.drawable.default_phone_img);



			// Payment only records the action and shows a notice to pay in cash; no server call is
			// made.
			viewHolder.MakePayment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					UserActionType="Make_Payment";
					final JSONObject selectedValue = (JSONObject) getListAdapter()
							.getItem((Integer) v.getTag());

					Toast.makeText(getContext(), "Make Payment is not Activated now. Please Pay in Cash.",
							Toast.LENGTH_LONG).show();

				}
			});

			viewHolder.Re_Schedule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Records the target appointment, then opens the date picker with this
					// fragment as target; the reschedule continues in onActivityResult.
					UserActionType="Re_Schedule";
					final JSONObject selectedValue = (JSONObject) getListAdapter()
							.getItem((Integer) v.getTag());

					try{

						Appointment_ID = selectedValue.getString(KEY_APPOINTMENT_ID);
					}catch (JSONException je){
						je.printStackTrace();
					}
					DialogFragment newFragment = new DatePicker_Dialog();
					newFragment.setTargetFragment(Pending_Appointments.this,DATEPICKER_FRAGMENT);
					newFragment.show(getFragmentManager(), "DatePicker");

				}
			});

			viewHolder.Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Cancel runs right away with no confirmation step. If the id cannot be read,
					// Appointment_ID keeps its earlier value.
					UserActionType="Cancel";
					final JSONObject selectedValue = (JSONObject) getListAdapter()
							.getItem((Integer) v.getTag());


					try{

						Appointment_ID = selectedValue.getString(KEY_APPOINTMENT_ID);
					}catch (JSONException je){
						je.printStackTrace();
					}

					//cancel the selected appointment
					new process_Selected_Appointments().execute();
				}
			});


			return convertView;
		}

		private class ViewHolder {
			ImageView appointment_device_image;
			TextView appointment_device_name;
			TextView appointment_device_status;
			TextView appointment_device_MSP_amount;
			TextView appointment_device_full_location;
			TextView appointment_timestamp;

			Button MakePayment;
			Button Re_Schedule;
			Button Cancel;

		}

	}//End of Adapter Class

}
