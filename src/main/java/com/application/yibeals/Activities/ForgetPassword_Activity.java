/*
 * Lets a user ask the server to send a password-recovery email. Pressing the password button opens
 * a dialog with an email field. Accepting it validates the address and runs a Check_Network task
 * with this activity as its delegate. The processFinish callback starts ProcessResetPwd only when
 * that check reports true. The task takes the address from recovered_email on the UI thread, sends
 * it through UserFunctions.forPass in the background, and writes the outcome into the status text
 * view; the back button returns to Login_Activity and closes this screen.
 */
package com.application.yibeals.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.application.yibeals.Connections.UserFunctions;
import com.application.yibeals.Service.Check_Network;
import com.application.yibeals.Service.Network_Check_Response;
import com.appolysus.yibeals.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword_Activity extends AppCompatActivity implements Network_Check_Response {

    private Button mBackto_Login;
    private Button mForget_Password;
    private Button mForget_UserId;
    /**
     * Assigned each time the dialog opens and read later by ProcessResetPwd.onPreExecute, so the
     * request uses the address typed into the most recent dialog.
     */
    private EditText recovered_email;
    private TextView forget_password_status;


    /**
     * Key names read from the server's reply in ProcessResetPwd.onPostExecute; both must be
     * present in a reply for it to be handled without reaching the catch block.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_layout);

        mBackto_Login = (Button) findViewById(R.id.button_Back_to_Login);
        mForget_Password = (Button) findViewById(R.id.forget_password);
        mForget_UserId = (Button) findViewById(R.id.forget_User_id);
        forget_password_status = (TextView) findViewById(R.id.forgot_password_status_text);

        mBackto_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ForgetPassword_Activity.this, Login_Activity.class));
                finish();
            }
        });

        mForget_Password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog forget_pwd = new Dialog(ForgetPassword_Activity.this);
                forget_pwd.setTitle("Reset your Password");
                forget_pwd.setContentView(R.layout.dialog_forget_password_layout);
                // The dialog window's current attributes are copied, then widened to full screen
                // width with content height; they are applied after show(), on the window that is
                // being displayed.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(forget_pwd.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                forget_pwd.show();
                forget_pwd.getWindow().setAttributes(lp);

                recovered_email = (EditText) forget_pwd.findViewById(R.id.reset_pwd_email_address);

                Button acceptButton = (Button) forget_pwd.findViewById(R.id.reset_pwd_Button_accpet);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes on every press, and the network check starts only when
                        // checkInputEmail reports no error.
                        forget_pwd.dismiss();
                        if (!checkInputEmail(recovered_email)) {
                            //checking if Internet is present before contacting the server
                            Check_Network check_network = new Check_Network(ForgetPassword_Activity.this);
                            // The delegate is set before execute so that this activity's
                            // processFinish receives the check's result.
                            check_network.delegate = ForgetPassword_Activity.this;
                            check_network.execute();
                        }
                    }
                });

                Button declineButton = (Button) forget_pwd.findViewById(R.id.reset_pwd_declineButton);
                declineButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        forget_pwd.dismiss();
                    }
                });
            }
        });
        mForget_UserId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Forget User Id is not implemented yet
                Toast.makeText(getApplicationContext(), "Forget User Id is not Implemented", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true when the input must be rejected, which is why callers test its negation. An
     * empty field only takes focus and gets no message, while a non-matching address such as
     * "user@" gets an error message and also takes focus.
     */
    boolean checkInputEmail(EditText Email_Address) {
        boolean cancel = false;
        View focusView = null;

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
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        }
        return cancel;
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Check_Network callback; on false nothing is started and no message is shown.
     */
    @Override
    public void processFinish(boolean output) {
        if (output) {
            ProcessResetPwd processPwd = new ProcessResetPwd();
            processPwd.execute();
        }
    }

    /**
     * onPreExecute runs on the UI thread to capture the email and show progress, doInBackground
     * makes the server call on a worker thread, and onPostExecute reports the result back in the
     * UI.
     */
    private class ProcessResetPwd extends AsyncTask<Void, Void, JSONObject> {
        String email;

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here on the UI thread because doInBackground runs on a worker thread and must
            // not touch views.
            email = recovered_email.getText().toString();
            pDialog = new ProgressDialog(ForgetPassword_Activity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.forPass(email);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                // getString throws instead of returning null when the key is absent, so a reply
                // without "success" goes straight to the catch block.
                if (json.getString(KEY_SUCCESS) != null) {
                    // Clears any message left by an earlier attempt before the new outcome is
                    // written.
                    forget_password_status.setText("");

                    String res = json.getString(KEY_SUCCESS);
                    // "error" is required as well: a reply that lacks it goes to the catch block
                    // even when success is 1.
                    String error = json.getString(KEY_ERROR);

                    // Example: success "1" gives the sent message; success "0" with error "2"
                    // gives the unknown-email message; success "0" with error "1" gives the
                    // generic failure. A non-numeric value throws NumberFormatException, which the
                    // catch below handles.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.dismiss();
                        forget_password_status.setText("A recovery email is sent to you, see it for more details.");
                    } else if (Integer.parseInt(error) == 2) {
                        pDialog.dismiss();
                        forget_password_status.setText("Your email does not exist in our database.");
                    } else {
                        pDialog.dismiss();
                        forget_password_status.setText("Error occured in changing Password");
                    }
                }
            } catch (Exception e) {
                // No reply, or one without its keys, is an error too
                e.printStackTrace();
                pDialog.dismiss();
                forget_password_status.setText("Error occured in changing Password");
            }

        }
    }
}
