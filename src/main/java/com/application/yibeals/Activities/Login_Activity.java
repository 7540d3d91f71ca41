/*
 * Login screen that first decides whether login can be skipped. onCreate reads the local
 * DatabaseHandler, and a stored user with a positive mobile number and a non-empty name is sent
 * straight to Yibeal_main_nav_screen. Otherwise sign-in checks the fields with attemptLogin, runs
 * Check_Network with this activity as delegate, and processFinish starts ProcessLogin when the
 * check returns true. ProcessLogin sends the id and password through UserFunctions.loginUser. On
 * success it logs out the old session, stores the returned user in the database and opens the main
 * screen; the other controls lead to registration and password recovery, and each of them closes
 * this screen.
 */
package com.application.yibeals.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.UserFunctions;
import com.application.yibeals.Service.Check_Network;
import com.application.yibeals.Service.Network_Check_Response;
import com.appolysus.yibeals.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via login id/password.
 */
public class Login_Activity extends AppCompatActivity implements Network_Check_Response {

    private EditText mLoginView;
    private TextView mForgetPassword;
    private EditText mPasswordView;
    private Button newUserRegistration;

    //Declaring the KEYS into which the response has to read
    //JSON Response Node Names
    private static String KEY_RESPONSE_TEXT = "responseText";
    private static String KEY_RESPONSE_ID = "responseId";
    private static String KEY_USER_ID = "uid";
    private static String KEY_USER_TYPE = "userType";
    /**
     * Names the nested reply object that holds the mobile, name, password and email values stored
     * by ProcessLogin.
     */
    private static String KEY_RESPOSNE_DATA = "responseData";
    private static String KEY_EMAIL_ADDRESS = "email";
    private static String KEY_MOBILE_NUMBER = "mobile";
    private static String KEY_NAME = "name";
    private static String KEY_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Checking whether a previous session of user exist,
        //If exist then the user is passed to the main navigation screen rather than login/signup process
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        // A count above zero means a user row was stored by an earlier login or registration.
        int count = db.getRowCount();
        HashMap<String, Object> result = new HashMap<String, Object>();

        if (count > 0) {
            result = db.getUserDetails();
            // The map value is unboxed through a cast to long, so getUserDetails must supply the
            // mobile number as a Long.
            long Mobile_No = ((long) result.get("mobile_no"));
            String USER_NAME = result.get("name").toString();
            // Both parts are needed to skip login: a mobile number of 0 or an empty name keeps the
            // user on this screen.
            if (Mobile_No > 0L && USER_NAME.length() > 0) {
                Intent main_nav_panel = new Intent(getApplicationContext(), Yibeal_main_nav_screen.class);
                // FLAG_ACTIVITY_CLEAR_TOP: if the main screen is already in the task, the
                // activities above it are cleared.
                main_nav_panel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main_nav_panel);
                // finish() only schedules closing, so onCreate carries on and still sets up the
                // layout below.
                finish();
            }
        }

        setContentView(R.layout.activity_yibeal_login);
        mLoginView = (EditText) findViewById(R.id.login_id);
        mPasswordView = (EditText) findViewById(R.id.login_password);
        newUserRegistration = (Button) findViewById(R.id.button_New_User_Registration);
        mForgetPassword = (TextView) findViewById(R.id.forgot_login_id);

        Button mEmailSignInButton = (Button) findViewById(R.id.login_button_sign_in);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // attemptLogin returns true when something is wrong, so the network check runs
                // only for a valid form.
                if (!attemptLogin()) {

                    //checking if Internet is present before contacting the server
                    Check_Network check_network = new Check_Network(Login_Activity.this);
                    // Set before execute so the check's result comes back through processFinish.
                    check_network.delegate = Login_Activity.this;
                    check_network.execute();
                }
            }
        });

        newUserRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchNewRegistration();
            }
        });

        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login_Activity.this, ForgetPassword_Activity.class));
                // Finishing removes the login screen from the back stack while password recovery
                // is shown.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back ends the app's whole process rather than finishing only this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * This method is going to start the New_User_Registration Activity and
     * accept registration process OR Allows New user to Sign Up & Creation of New Accounts.
     */
    private void launchNewRegistration() {
        //Called when a new User tries to execute registration process
        Intent New_User_Regis = new Intent(this, New_User_Registration.class);
        startActivity(New_User_Regis);
        finish();
    }

    /**
     * Returns true when login must not proceed. The password is checked before the login id, so
     * when both fail the later assignment wins and focus lands on the login id field.
     */
    private boolean attemptLogin() {
        // Reset errors.
        mLoginView.setError(null);
        // Clears errors from a previous attempt so only the current problems are shown.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mLoginView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid UserName/password.
        if (TextUtils.isEmpty(email)) {
            mLoginView.setError(getString(R.string.error_field_required));
            focusView = mLoginView;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        }
        return cancel;
    }

    /**
     * Only length is checked: "ab" (2 characters) is invalid, while "abc" (3) is valid.
     */
    private boolean isPasswordValid(String password) {
        boolean IsValid = true;
        if (password.length() <= 2) {
            IsValid = false;
        }
        return IsValid;
    }

    /**
     * Check_Network callback; when it reports false no login is attempted and no message is shown.
     */
    @Override
    public void processFinish(boolean output) {
        if (output) {
            ProcessLogin processLogin = new ProcessLogin();
            processLogin.execute();
        }
    }

    /**
     * Sends the login request. Field values are captured on the UI thread in onPreExecute, the
     * call runs in doInBackground, and onPostExecute stores the user and moves on, or reports the
     * failure.
     */
    private class ProcessLogin extends AsyncTask<Void, Void, JSONObject> {

        //Defining all variables for Async Support
        String email;
        String password;
        private ProgressDialog pDialog;

        @Override
        protected JSONObject doInBackground(Void... args) {
            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.loginUser(email, password);
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Field values are read here on the UI thread because doInBackground must not touch
            // views.
            mLoginView = (EditText) findViewById(R.id.login_id);
            mPasswordView = (EditText) findViewById(R.id.login_password);
            email = mLoginView.getText().toString();
            password = mPasswordView.getText().toString();
            pDialog = new ProgressDialog(Login_Activity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Logging in ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            //Async Task Started
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                if (json != null && json.has(KEY_RESPONSE_TEXT)) {
                    //Async Task Ends. Got a Response.
                    String res = json.getString(KEY_RESPONSE_TEXT);
                    // Exact comparison against the server's text: any other reply, including one
                    // that differs only in case, is treated as a failed login.
                    if (res.equals("Login Succesful")) {
                        pDialog.setMessage("Loading User Space");
                        pDialog.setTitle("Getting Data");

                        String User_ID = json.getString(KEY_USER_ID);
                        // The value is discarded, but getString throws JSONException when
                        // "userType" is missing, so a successful reply must still contain it.
                        json.getString(KEY_USER_TYPE);

                        // user successfully logged in
                        // Store user details in SQLite Database
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

                        // If the nested object or any of its four keys is missing, a JSONException
                        // ends in the generic error toast.
                        JSONObject json_user = json.getJSONObject(KEY_RESPOSNE_DATA);

                        // Log out any previous session before storing the new user
                        UserFunctions logout = new UserFunctions();
                        // Called before addUser, so whatever the logout clears is done before the
                        // new user is stored.
                        logout.logoutUser(getApplicationContext());

                        db.addUser(User_ID, json_user.getString(KEY_MOBILE_NUMBER), json_user.getString(KEY_NAME),
                                json_user.getString(KEY_PASSWORD), json_user.getString(KEY_EMAIL_ADDRESS));

                        // Launch Main UI Navigation Screen
                        Intent main_nav_panel = new Intent(getApplicationContext(), Yibeal_main_nav_screen.class);
                        main_nav_panel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The dialog is dismissed before the next screen starts and this one
                        // finishes, so it is not left on a closing window.
                        pDialog.dismiss();
                        startActivity(main_nav_panel);
                        // Close Login Screen
                        finish();
                    } else {
                        pDialog.dismiss();
                        // Error in Login
                        String err_msg = "Error in Login. Please Contact Yibeal HelpDesk";
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when no reply arrived (null) or the reply has no responseText.
                    pDialog.dismiss();
                    String err_msg = "Cannot Contact Server. No Response Received";
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Login. Please Contact Yibeal HelpDesk", Toast.LENGTH_LONG).show();
            }
        }
    }
}
