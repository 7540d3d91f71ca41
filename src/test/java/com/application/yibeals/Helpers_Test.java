/*
 * Checks three helpers on a bare Robolectric activity: the permission helper asks again with a
 * per-permission request code after a denial and reports true once granted, the first-launch flag
 * persists across instances, and the network check hands one result to its delegate. Each check
 * sets platform state through Robolectric shadows, calls the helper, then reads the toast, the
 * permission request or the delegate's list.
 */
package com.application.yibeals;

import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.application.yibeals.Permissions.YibealAppUtilityPermission;
import com.application.yibeals.Service.Check_Network;
import com.application.yibeals.Shared_Classes.SharedPreferences_class;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Helpers_Test {

    @Test
    public void checkPermissionAsksWithItsCodeAfterADenialTooUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row is the helper's permission name, the Android permission it maps to, and the
        // request code it must use; for example, READ_PHONE_STATE must be requested with code 101.
        String[][] types = {{"READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE, "101"},
                {"READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE, "102"},
                {"ACCESS_COARSE_LOCATION", Manifest.permission.ACCESS_COARSE_LOCATION, "103"},
                {"ACCESS_FINE_LOCATION", Manifest.permission.ACCESS_FINE_LOCATION, "104"},
                {"CALL_PHONE", Manifest.permission.CALL_PHONE, "105"}};
        for (String[] type : types) {
            // denied once before: the rationale shows and the request is made again
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(type[1], true);
            assertFalse(YibealAppUtilityPermission.checkPermission(activity, type[0]));
            assertEquals("Yibeals needs this permission to work. Please allow it.", ShadowToast.getTextOfLatestToast());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Integer.parseInt(type[2]), request.requestCode);
            assertArrayEquals(new String[]{type[1]}, request.requestedPermissions);

            // After the grant the same call returns true, and since the loop never revokes, each
            // later row runs with the earlier permissions still granted.
            shadowOf(activity.getApplication()).grantPermissions(type[1]);
            assertTrue(YibealAppUtilityPermission.checkPermission(activity, type[0]));
        }
        // CAMERA is neither in the table nor granted, yet the helper is expected to report true
        // for it.
        assertTrue(YibealAppUtilityPermission.checkPermission(activity, "CAMERA"));
    }

    @Test
    public void firstLaunchFlagIsTrueUntilSetFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new instance is built for each call, so the flag must outlive the instance that wrote
        // it.
        assertTrue(new SharedPreferences_class(activity).isFirstTimeLaunch());
        new SharedPreferences_class(activity).setFirstTimeLaunch(false);
        assertFalse(new SharedPreferences_class(activity).isFirstTimeLaunch());
    }

    List<Boolean> checkNetwork(Activity activity) {
        List<Boolean> results = new ArrayList<>();
        Check_Network check_network = new Check_Network(activity);
        // The delegate only records each result it is given, so the list shows both the value and
        // that a single result arrived.
        check_network.delegate = results::add;
        check_network.execute();
        waitFor(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void checkNetworkHandsItsResultToTheDelegate() throws Exception {
        startService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of(true), checkNetwork(activity));

        // Clearing the active network info makes the same check report false and show its toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(List.of(false), checkNetwork(activity));
        assertEquals("Enable Network Connection", ShadowToast.getTextOfLatestToast());
    }
}
