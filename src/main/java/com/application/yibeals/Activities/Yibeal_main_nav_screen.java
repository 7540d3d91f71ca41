/*
 * Hosts the app's screens: each toolbar menu choice replaces the one fragment in the content frame
 * and sets the matching title, and Logout signs the user out and moves to the login screen. A
 * GPSLocation is made at start and begins updates straight away when fine-location permission is
 * already held, or later in onRequestPermissionsResult once the request with
 * YibealAppUtilityPermission's request code is granted. The first screen shown is Around Me.
 */
package com.application.yibeals.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.application.yibeals.Connections.UserFunctions;
import com.application.yibeals.Fragments.About_Us_Fragment;
import com.application.yibeals.Fragments.Around_Me_Fragment;
import com.application.yibeals.Fragments.Completed_Appointments;
import com.application.yibeals.Fragments.My_Posts_Fragment;
import com.application.yibeals.Fragments.Pending_Appointments;
import com.application.yibeals.Fragments.Sell_Product_Fragment;
import com.application.yibeals.Fragments.User_Profile_Details;
import com.application.yibeals.Fragments.Yibeal_offers_Fragment;
import com.application.yibeals.Permissions.YibealAppUtilityPermission;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

/**
 * The main navigation screen: its toolbar menu shows each screen of the app in one content frame,
 * and Logout. It keeps GPSLocation at the current position.
 */
public class Yibeal_main_nav_screen extends AppCompatActivity {

    GPSLocation gpsLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yibeal_main_nav_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_nav_screen_toolbar);
        setSupportActionBar(toolbar);

        // The tracker is kept in a field so that the permission callback can start this same
        // instance later.
        gpsLocation = new GPSLocation(this);
        if (YibealAppUtilityPermission.checkPermission(this, "ACCESS_FINE_LOCATION")) {
            gpsLocation.startLocationUpdates();
        }

        // On re-creation the fragment manager restores the screen that was showing, so Around Me
        // is added only on a fresh start and a restored screen is not thrown away.
        if (savedInstanceState == null) {
            showScreen(new Around_Me_Fragment(), "Around Me");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is handled here; an empty grantResults array, as on an
        // interrupted request, counts as not granted.
        if (requestCode == YibealAppUtilityPermission.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gpsLocation.startLocationUpdates();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_nav_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each screen item builds a new fragment instance, so returning to a screen starts it
        // fresh, and the item's own title becomes the activity title.
        switch (item.getItemId()) {
            case R.id.nav_around_me:
                showScreen(new Around_Me_Fragment(), item.getTitle());
                return true;
            case R.id.nav_my_posts:
                showScreen(new My_Posts_Fragment(), item.getTitle());
                return true;
            case R.id.nav_sell:
                showScreen(new Sell_Product_Fragment(), item.getTitle());
                return true;
            case R.id.nav_pending_appointments:
                showScreen(new Pending_Appointments(), item.getTitle());
                return true;
            case R.id.nav_completed_appointments:
                showScreen(new Completed_Appointments(), item.getTitle());
                return true;
            case R.id.nav_profile:
                showScreen(new User_Profile_Details(), item.getTitle());
                return true;
            case R.id.nav_offers:
                showScreen(new Yibeal_offers_Fragment(), item.getTitle());
                return true;
            case R.id.nav_about_us:
                showScreen(new About_Us_Fragment(), item.getTitle());
                return true;
            case R.id.nav_logout:
                UserFunctions logout = new UserFunctions();
                logout.logoutUser(getApplicationContext());
                // finish() removes this screen, so Back from the login screen does not return to
                // it.
                startActivity(new Intent(this, Login_Activity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showScreen(Fragment screen, CharSequence title) {
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // stepping through earlier screens.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_nav_screen_content, screen)
                .commit();
        setTitle(title);
    }
}
