package com.application.yibeals;

import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.application.yibeals.Activities.Login_Activity;
import com.application.yibeals.Activities.Yibeal_main_nav_screen;
import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Fragments.About_Us_Fragment;
import com.application.yibeals.Fragments.Around_Me_Fragment;
import com.application.yibeals.Fragments.Completed_Appointments;
import com.application.yibeals.Fragments.My_Posts_Fragment;
import com.application.yibeals.Fragments.Pending_Appointments;
import com.application.yibeals.Fragments.Sell_Product_Fragment;
import com.application.yibeals.Fragments.Yibeal_offers_Fragment;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Yibeal_main_nav_screen_Test {

    /**
     * The application, the stored user's details and the activity, all assigned again by setUp
     * before every test.
     */
    Application app;
    JSONObject user;
    Yibeal_main_nav_screen nav;

    @Before
    public void setUp() throws Exception {
        startService();
        app = RuntimeEnvironment.getApplication();
        // responseData holds the mobile, name, password and email that the profile test compares
        // against the screen.
        user = loggedInUser(app).getJSONObject("responseData");
        // The permission is granted before the activity is built, so it is already in place when
        // the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        nav = Robolectric.buildActivity(Yibeal_main_nav_screen.class).setup().get();
    }


    @Test
    public void theMenuReachesEveryScreenAndThePositionIsKeptCurrent() {
        // Nothing has been clicked yet, so this is the screen the activity opens with.
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.main_nav_screen_content) instanceof Around_Me_Fragment);
        assertTrue(showScreen(nav, R.id.nav_my_posts) instanceof My_Posts_Fragment);
        assertTrue(showScreen(nav, R.id.nav_sell) instanceof Sell_Product_Fragment);
        assertTrue(showScreen(nav, R.id.nav_pending_appointments) instanceof Pending_Appointments);
        assertTrue(showScreen(nav, R.id.nav_completed_appointments) instanceof Completed_Appointments);
        assertTrue(showScreen(nav, R.id.nav_around_me) instanceof Around_Me_Fragment);

        // A simulated fix at latitude 12.9716, longitude 77.5946 is handed to the shadow location
        // manager.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);
        // Waits until the static fields hold exactly the simulated coordinates, and fails after 15
        // seconds if they never do.
        waitFor(() -> GPSLocation.currentLatitude == 12.9716 && GPSLocation.currentLongitude == 77.5946);
    }

    /** Opens the screen, then cancels its dialog and goes on to the profile before its task returns. */
    void leaveWhileLoading(int menu_item) {
        shadowOf(nav).clickMenuItem(menu_item);
        // Commits the fragment switch now, so the new screen is attached and its progress dialog
        // is the latest one before it is cancelled.
        nav.getSupportFragmentManager().executePendingTransactions();
        // This relies on the screen having shown a dialog by this point; cancelling it stands in
        // for the user dismissing it.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(nav).clickMenuItem(R.id.nav_profile);
        nav.getSupportFragmentManager().executePendingTransactions();
        // AsyncTasks run one at a time, so this one ends after the screen's own
        boolean[] done = {false};
        // The flag lives in a one-element array so the anonymous task can set it.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            protected void onPostExecute(Void nothing) {
                done[0] = true;
            }
        }.execute();
        // Runs the main looper until the marker task's onPostExecute has run, which fails the test
        // after 15 seconds.
        waitFor(() -> done[0]);
    }

    @Test
    public void leavingAroundMeOrMyPostsWhileTheyLoadIsSafe() {
        // The second call starts from the profile screen that the first one left open.
        leaveWhileLoading(R.id.nav_around_me);
        leaveWhileLoading(R.id.nav_my_posts);
    }

    @Test
    public void profileShowsTheStoredUser() throws Exception {
        Fragment profile = showScreen(nav, R.id.nav_profile);
        // Each field on the profile must equal what setUp stored for the registered user.
        assertEquals(user.getString("mobile"), ((TextView) profile.getView().findViewById(R.id.profile_user_phone_number)).getText().toString());
        assertEquals(user.getString("name"), ((TextView) profile.getView().findViewById(R.id.profile_user_name)).getText().toString());
        assertEquals(user.getString("email"), ((TextView) profile.getView().findViewById(R.id.profile_user_email)).getText().toString());
    }

    @Test
    public void offersAndAboutUsOpen() {
        assertTrue(showScreen(nav, R.id.nav_offers) instanceof Yibeal_offers_Fragment);
        // Beyond the fragment's type, each screen must also have built its view.
        assertNotNull(nav.getSupportFragmentManager().findFragmentById(R.id.main_nav_screen_content).getView());
        assertTrue(showScreen(nav, R.id.nav_about_us) instanceof About_Us_Fragment);
        assertNotNull(nav.getSupportFragmentManager().findFragmentById(R.id.main_nav_screen_content).getView());
    }

    @Test
    public void logoutClearsTheStoredUserAndShowsTheLoginScreen() {
        // The click is made directly, without showScreen's wait for dialogs.
        shadowOf(nav).clickMenuItem(R.id.nav_logout);
        // The row count is checked right after the click, with no looper run in between, so the
        // stored user must be gone by then.
        assertEquals(0, new DatabaseHandler(app).getRowCount());
        // nextStarted waits for the activity to start another one, then takes that intent and
        // returns its class name.
        assertEquals(Login_Activity.class.getName(), nextStarted(nav));
        assertTrue(nav.isFinishing());
    }
}
