/*
 * Runs a network check off the main thread while a progress dialog is shown, then reports the
 * outcome through the delegate. The background step first asks ConnectivityManager for an active
 * connection; with none, it opens the system settings screen and clears CONNECTION_STATUS. With a
 * connection, it requests a URL and counts only HTTP 200 as success. The result handler reads
 * CONNECTION_STATUS to choose its toast, so delegate must be set before execute is called.
 */
package com.application.yibeals.Service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Check_Network extends AsyncTask<Void, Void, Boolean> {
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    private Context _context;
    private ProgressDialog ringProgressDialog;
    private boolean CONNECTION_STATUS = true;
    public Network_Check_Response delegate = null;

    public Check_Network(Context ctx) {
        this._context = ctx;
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            try {
                // The target URL comes from the yibeal.server system property and falls back to a
                // fixed default when that property is unset.
                URL url = new URL(System.getProperty("yibeal.server", "http://www.google.co.in"));
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each capped at 3000 ms.
                urlc.setConnectTimeout(3000);
                urlc.setReadTimeout(3000);
                urlc.connect();
                int responseCode = urlc.getResponseCode();
                urlc.disconnect();
                // Any other status, such as 404 or 500, counts as not connected.
                if (responseCode == 200) {
                    return true;
                } else {
                    return false;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
            _context.startActivity(myIntent);
            // Records that no connection existed at all; onPostExecute reads this to pick its
            // toast.
            CONNECTION_STATUS = false;
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = new ProgressDialog(_context);
        ringProgressDialog.setTitle("Checking Network");
        ringProgressDialog.setMessage("Loading..");
        ringProgressDialog.setIndeterminate(false);
        // Cancelling only dismisses the dialog, because no cancel listener stops the task.
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.show();

    }

    @Override
    protected void onPostExecute(Boolean connected) {
        // Every branch dismisses the dialog and calls the delegate exactly once; only the toast
        // differs.
        if (connected == true) {
            ringProgressDialog.dismiss();
            delegate.processFinish(connected);
        } else {
            ringProgressDialog.dismiss();
            if (CONNECTION_STATUS == false) {
                Toast.makeText(_context.getApplicationContext(), "Enable Network Connection", Toast.LENGTH_LONG).show();
                delegate.processFinish(false);
            } else {
                Toast.makeText(_context.getApplicationContext(), "Error in Network Connection", Toast.LENGTH_LONG).show();
                delegate.processFinish(connected);
            }
        }
    }
}
