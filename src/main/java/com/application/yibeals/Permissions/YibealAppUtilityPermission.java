/*
 * Checks one runtime permission, chosen by a name string, and asks the system for it when it is
 * not held. The context must be an Activity, because both the rationale check and the request cast
 * it to one. When a request is sent, the method returns false at once. The user's answer arrives
 * later in the activity's permission result callback, tagged with one of the request codes
 * declared here.
 */
package com.application.yibeals.Permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class YibealAppUtilityPermission {
    /**
     * Each permission has its own request code so the activity's result callback can tell which
     * request it is answering; a result carrying 101, for example, belongs to READ_PHONE_STATE.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 101;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 102;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 103;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 104;
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 105;
    /**
     * The same toast text is used for every permission whenever the system says a rationale should
     * be shown.
     */
    private static final String RATIONALE = "Yibeals needs this permission to work. Please allow it.";
    /**
     * Returns true when the named permission is held, and false when it was missing and a request
     * has just been sent. Permission_Type must match a case label exactly, for example
     * "CALL_PHONE".
     */
    public static boolean checkPermission(Context context, String Permission_Type) {

        // Starts as true, so any path that does not find a missing permission reports it as
        // granted.
        boolean permissionStatus = true;
        // Below Lollipop the switch is skipped and the method returns true without checking or
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A string switch throws NullPointerException on a null name, and a name matching no
            // case leaves the result true.
            switch (Permission_Type) {
                case "READ_PHONE_STATE":
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // The result is set to false before the request because requestPermissions
                        // does not wait for the user's answer.
                        permissionStatus = false;
                        // After an earlier denial the system asks for an explanation first, so a
                        // toast gives it before the request is sent again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_PHONE_STATE)) {
                            Toast.makeText(context, RATIONALE, Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                    } else {
                        permissionStatus = true;

                    }
                    break;

                case "READ_EXTERNAL_STORAGE":
                    // This case uses the same check, rationale toast and request as the one above,
                    // with request code 102.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionStatus = false;
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Toast.makeText(context, RATIONALE, Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        permissionStatus = true;
                    }
                    break;

                case "ACCESS_COARSE_LOCATION":
                    // Coarse and fine location are checked and requested separately, each with its
                    // own code (103 and 104).
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionStatus = false;
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(context, RATIONALE, Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                    } else {
                        permissionStatus = true;
                    }
                    break;

                case "ACCESS_FINE_LOCATION":
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionStatus = false;
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Toast.makeText(context, RATIONALE, Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    } else {
                        permissionStatus = true;
                    }
                    break;

                case "CALL_PHONE":
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        permissionStatus = false;
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                            Toast.makeText(context, RATIONALE, Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    } else {
                        permissionStatus = true;
                    }
                    break;
            }
        }
        // The value reflects the state at call time only; a grant made in the dialog shows up on
        // the next call.
        return permissionStatus;
    }
}
