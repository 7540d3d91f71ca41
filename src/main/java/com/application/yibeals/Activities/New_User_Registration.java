/*
 * Registration form that creates an account on the server and stores it locally. Sign-up first
 * requires the terms checkbox, then checkSingUpFields. With no errors, Check_Network runs with
 * this activity as delegate, and processFinish starts ProcessRegister on a true result.
 * ProcessRegister gathers the fields and a device identifier: the IMEI from TelephonyManager when
 * READ_PHONE_STATE is granted, otherwise a fixed text. It sends them with
 * UserFunctions.registerUser, and on success stores the returned user and opens Login_Activity,
 * while onRequestPermissionsResult fills the static IMEI_Number from the user's answer.
 */
package com.application.yibeals.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.UserFunctions;
import com.application.yibeals.Permissions.YibealAppUtilityPermission;
import com.application.yibeals.Service.Check_Network;
import com.application.yibeals.Service.Network_Check_Response;
import com.appolysus.yibeals.R;

import org.json.JSONException;
import org.json.JSONObject;

public class New_User_Registration extends AppCompatActivity implements Network_Check_Response {

    /**
     * Static field written by onRequestPermissionsResult; ProcessRegister declares its own field
     * of the same name and sends that one instead.
     */
    public static String IMEI_Number;

    EditText Name;
    EditText Mobile_No;
    EditText Password;
    EditText Email_Address;
    CheckBox Terms_Condition;

    //Declaring the KEYS into which the response has to read
    //JSON Response Node Names
    private static String KEY_RESPONSE_TEXT = "responseText";
    private static String KEY_RESPONSE_ID = "responseId";
    private static String KEY_USER_ID = "uid";
    private static String KEY_USER_TYPE = "userType";
    private static String KEY_RESPOSNE_DATA = "responseData";
    private static String KEY_EMAIL_ADDRESS = "email";
    private static String KEY_MOBILE_NUMBER = "mobile";
    private static String KEY_NAME = "name";
    private static String KEY_PASSWORD = "password";

    /**
     * Assigned both by the permission callback and by ProcessRegister before reading the device
     * id.
     */
    public TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_user_registration);
        Button loginScreen = (Button) findViewById(R.id.button_login_screen);
        Button sign_up = (Button) findViewById(R.id.new_user_regis_sign_up_button);
        Name = (EditText) findViewById(R.id.new_user_regis_name);
        Mobile_No = (EditText) findViewById(R.id.new_user_regis_phone);
        Password = (EditText) findViewById(R.id.new_user_regis_password);
        Email_Address = (EditText) findViewById(R.id.new_user_regis_email);
        Terms_Condition = (CheckBox) findViewById(R.id.new_user_regis_accept_terms);

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The terms box is checked first: when it is unchecked only the toast appears and
                // no field is validated.
                if (Terms_Condition.isChecked()) {
                    if (!checkSingUpFields()) {
                        //checking if Internet is present before contacting the server
                        Check_Network check_network = new Check_Network(New_User_Registration.this);
                        check_network.delegate = New_User_Registration.this;
                        check_network.execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Accept Terms & Condition", Toast.LENGTH_SHORT).show();
                    Terms_Condition.requestFocus();
                }
            }
        });

        // An answer to a READ_PHONE_STATE request is handled in onRequestPermissionsResult under
        // the matching request code.
        YibealAppUtilityPermission.checkPermission(this, "READ_PHONE_STATE");

        loginScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLoginScreen();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the phone-state request code is handled; any other code falls through without
        // effect.
        switch (requestCode) {
            case YibealAppUtilityPermission.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // grantResults can be empty when the request is interrupted, so its length is
                // tested before the first entry, the only permission asked for, is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    IMEI_Number = telephonyManager.getDeviceId();
                } else {
                    // This fixed text is what stands in the IMEI's place when the permission is
                    // refused.
                    IMEI_Number = "User Restricted Permission";
                }
                return;
            }
        }
    }

    /**
     * Opens the login screen and closes this one.
     */
    void launchLoginScreen() {
        startActivity(new Intent(this, Login_Activity.class));
        finish();
    }

    /**
     * Validating all the fields of SIGN UP
     *
     * @return true if any field is invalid
     */
    boolean checkSingUpFields() {

        // Clears errors from a previous attempt so only the current problems are shown.
        Name.setError(null);
        Mobile_No.setError(null);
        Password.setError(null);
        Email_Address.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Fields are checked in the order name, mobile, password, email, and each failing check
        // overwrites focusView. For example, with an empty name and an invalid email, focus lands
        // on the email while the name keeps its error.
        if (TextUtils.isEmpty(Name.getText().toString())) {
            focusView = Name;
            Name.setError("User Name Should be Provided");
            cancel = true;
        }

        if (TextUtils.isEmpty(Mobile_No.getText().toString())) {
            focusView = Mobile_No;
            Mobile_No.setError("Mobile No Should be Provided");
            cancel = true;
        } else if (isMobileNoValid(Mobile_No.getText().toString())) {
        } else {
            focusView = Mobile_No;
            Mobile_No.setError("Mobile Should be 10 Digit Only");
            cancel = true;
        }

        if (TextUtils.isEmpty(Password.getText().toString())) {
            focusView = Password;
            Password.setError("Password should be provided");
            cancel = true;
        } else if (isPasswordValid(Password.getText().toString())) {
        } else {
            focusView = Password;
            Password.setError("Password is Too Short. Password Should be > 6");
            cancel = true;
        }

        // An empty email only takes focus and gets no error message, unlike an invalid one.
        if (TextUtils.isEmpty(Email_Address.getText().toString())) {
            focusView = Email_Address;
            cancel = true;
        } else if (isEmailValid(Email_Address.getText().toString())) {
        } else {
            focusView = Email_Address;
            Email_Address.setError("Email Address in Not Valid");
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // form field with an error.
            focusView.requestFocus();
        }
        return cancel;
    }

    /**
     * Only characters are counted: "9876543210" passes, "12345abcde" also passes with 10
     * characters, and "987654321" with 9 fails.
     */
    private boolean isMobileNoValid(String mobileno) {
        boolean isValid = false;
        if (mobileno.length() == 10) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Length must be strictly above 6: "abcdef" fails, while "abcdefg" passes.
     */
    private boolean isPasswordValid(String password) {
        boolean isValid = false;
        if (password.length() > 6) {
            isValid = true;
        }
        return isValid;
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void processFinish(boolean output) {
        // On false no registration is sent and no message is shown.
        if (output) {
            ProcessRegister processRegister = new ProcessRegister();
            processRegister.execute();
        }
    }

    /**
     * Sends the registration. onPreExecute captures the fields and the device id on the UI thread,
     * doInBackground calls the server, and onPostExecute stores the user or reports the failure.
     */
    private class ProcessRegister extends AsyncTask<Void, Void, JSONObject> {

        //Defining all variables for Async Support
        String name, email, password, mobile_no, IMEI_Number;
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Name = (EditText) findViewById(R.id.new_user_regis_name);
            Mobile_No = (EditText) findViewById(R.id.new_user_regis_phone);
            Password = (EditText) findViewById(R.id.new_user_regis_password);
            Email_Address = (EditText) findViewById(R.id.new_user_regis_email);
            name = Name.getText().toString();
            mobile_no = Mobile_No.getText().toString();
            password = Password.getText().toString();
            email = Email_Address.getText().toString();

            // The permission is checked again at send time, so the value sent reflects the current
            // grant rather than the answer seen in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(New_User_Registration.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                IMEI_Number = telephonyManager.getDeviceId();
            } else {
                IMEI_Number = "User Restricted Permission";
            }
            //Async Task Started
            pDialog = new ProgressDialog(New_User_Registration.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.registerUser(name, mobile_no, password, email, IMEI_Number);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null && json.has(KEY_RESPONSE_TEXT)) {

                    //Async Task Ends. Got a Response.
                    String res = json.getString(KEY_RESPONSE_TEXT);
                    // Exact comparison with the server's success text; any other reply is treated
                    // as a failed registration.
                    if (res.equals("Registered Succesfullly")) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        Toast.makeText(getApplicationContext(), "Successfully Registered", Toast.LENGTH_LONG).show();
                        String User_ID = json.getString(KEY_USER_ID);
                        // The value is discarded, but a missing "userType" throws JSONException
                        // and ends in the error toast.
                        json.getString(KEY_USER_TYPE);

                        // user successfully registered
                        // Store user details in SQLite Database
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

                        // If the nested object or any of its four keys is missing, a JSONException
                        // leads to the generic registration error.
                        JSONObject json_user = json.getJSONObject(KEY_RESPOSNE_DATA);

                        // Log out any previous session before storing the new user
                        UserFunctions logout = new UserFunctions();
                        logout.logoutUser(getApplicationContext());
                        db.addUser(User_ID, json_user.getString(KEY_MOBILE_NUMBER), json_user.getString(KEY_NAME),
                                json_user.getString(KEY_PASSWORD), json_user.getString(KEY_EMAIL_ADDRESS));

                        // Launch Login Activity
                        Intent registered = new Intent(getApplicationContext(), Login_Activity.class);
                        registered.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Dismissed before the next screen starts and this one finishes, so the
                        // dialog is not left on a closing window.
                        pDialog.dismiss();
                        startActivity(registered);
                        // Close Registration Screen
                        finish();
                    } else {
                        pDialog.dismiss();
                        // Error in Registration
                        String err_msg = "Error in Registration. Please Contact Yibeal HelpDesk";
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when no reply arrived (null) or the reply has no responseText.
                    pDialog.dismiss();
                    String err_msg = "Cannot Contact Server. No Response Received";
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Only JSONException is handled here; the dialog is closed and the generic
                // registration error is shown.
                e.printStackTrace();
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Registration. Please Contact Yibeal HelpDesk", Toast.LENGTH_LONG).show();
            }
        }
    }
}
