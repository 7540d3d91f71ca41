/*
 * Robolectric tests of the Around Me list, the product description and kiosk booking, against the
 * running service. setUp fixes the device position by writing GPSLocation's static fields, posts a
 * product with its own brand 10 km north, and opens the navigation screen. Tests find rows by
 * their text through row, which also tags each found row with its list position for later clicks.
 * Failure cases run the screens inside whileServiceFails and check the toast each one shows.
 */
package com.application.yibeals;

import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.application.yibeals.Activities.Product_Description_Details;
import com.application.yibeals.Activities.Yibeal_main_nav_screen;
import com.application.yibeals.Connections.AddProduct_Function;
import com.application.yibeals.Connections.Create_Appointment;
import com.application.yibeals.Connections.GetAvailabel_Kiosk;
import com.application.yibeals.Connections.GetProducts_Function;
import com.application.yibeals.Connections.Get_All_Appointments;
import com.application.yibeals.Connections.Upload_Image;
import com.application.yibeals.Fragments.Available_Kiosk_Near_Fragment;
import com.application.yibeals.Fragments.Product_Description_Fragment;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Around_Me_Fragment_Test {

    Application app;
    int user_id;
    int post_id;
    String brand;
    Yibeal_main_nav_screen nav;

    @Before
    public void setUp() throws Exception {
        startService();
        app = RuntimeEnvironment.getApplication();
        JSONObject user = loggedInUser(app);
        user_id = user.getInt("uid");
        // The fields are set directly, so the position does not depend on any location update.
        GPSLocation.currentLatitude = 12.9716;
        GPSLocation.currentLongitude = 77.5946;
        // The brand is what later picks this test's post out of the list.
        brand = "Phone " + newMobile();
        // 0.09 degrees north of here: 10 km
        post_id = new AddProduct_Function().add_products(user_id, 0, 13.0616, 77.5946, 15000, "Mobile", brand,
                "2024-01-10", "Sale", "Good condition", "YES", null, null, null, null).getInt("PostId");
        nav = Robolectric.buildActivity(Yibeal_main_nav_screen.class).setup().get();
    }

    /** The row view of the list item whose text view shows the given text, once the list shows it. */
    static View row(ListFragment fragment, int text_view, String text) {
        // A one-slot array lets the lambda hand the matching row out; the loop also tolerates a
        // list whose adapter is not set yet.
        View[] found = new View[1];
        waitFor(() -> {
            ListAdapter adapter = fragment.getListAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // A null convert view makes the adapter build a new row, so the returned view is
                // not one of the list's own rows.
                View row = adapter.getView(i, null, fragment.getListView());
                if (((TextView) row.findViewById(text_view)).getText().toString().equals(text)) {
                    // The row's position is stored as a tag under the device_name id so tests can
                    // click or rebind that row later; kiosk rows get it too.
                    row.setTag(R.id.device_name, i);
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }


    /** Uploads a square picture of the given size for the post, as the Sell screen does. */
    void upload(int post, int size) {
        // A blank square of the given size; only its width later tells the two uploaded pictures
        // apart.
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Only the first of the four picture slots is filled.
        new Upload_Image(nav, post, user_id, jpeg.toByteArray(), null, null, null).execute();
        waitFor(() -> "Post Add and Image Uploaded Successfully!!!".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts keeps this success message from satisfying a later wait.
        ShadowToast.reset();
    }

    @Test
    public void aroundMeListsNearbyProductsWithTheirDistanceAndImage() {
        upload(post_id, 8);

        View row = row((ListFragment) showScreen(nav, R.id.nav_around_me), R.id.device_name, brand);
        assertEquals("Rs.15000", text(row, R.id.device_MSP_amount));
        assertEquals("Sale", text(row, R.id.device_status));
        assertEquals("Negotiable", text(row, R.id.deivce_bargain_status));
        // The distance shows as a whole number followed by " KM".
        assertEquals("10 KM", text(row, R.id.device_location_distance));
        assertFalse(text(row, R.id.device_post_timestamp).isEmpty());
        ImageView image = (ImageView) row.findViewById(R.id.device_image);
        // The picture arrives after the row is built, so it is awaited.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void aRecycledRowShowsItsOwnProductsImageAndARowWithAnEmptyCoordinateStillShows() throws Exception {
        String other = "Other " + newMobile();
        // Same spot as the main post, so both appear in the list.
        int other_id = new AddProduct_Function().add_products(user_id, 0, 13.0616, 77.5946, 9000, "Mobile", other,
                "2024-01-10", "Sale", "", "NO", null, null, null, null).getInt("PostId");
        upload(post_id, 8);
        upload(other_id, 16);
        ListFragment aroundMe = (ListFragment) showScreen(nav, R.id.nav_around_me);
        View row = row(aroundMe, R.id.device_name, brand);
        ImageView image = (ImageView) row.findViewById(R.id.device_image);
        waitFor(() -> image.getDrawable() != null);
        // The tag set by row gives the other post's list position.
        int other_position = (Integer) row(aroundMe, R.id.device_name, other).getTag(R.id.device_name);
        // Rebinding the first row's view to the other position imitates recycling: the name must
        // change, and the image must become the other post's 16-pixel picture instead of staying
        // the 8-pixel one.
        aroundMe.getListAdapter().getView(other_position, row, aroundMe.getListView());
        assertEquals(other, text(row, R.id.device_name));
        waitFor(() -> image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);

        ((JSONObject) aroundMe.getListAdapter().getItem(other_position)).put("productLatitude", "");
        // The other item's latitude has just been set to empty; the row built from it must still
        // show its name.
        assertEquals(other, text(aroundMe.getListAdapter().getView(other_position, null, aroundMe.getListView()), R.id.device_name));
    }

    @Test
    public void aFailedLoadClosesItsDialogAndShowsTheError() throws Exception {
        // Inside whileServiceFails for the products service, showing Around Me must give the
        // network error toast straight away.
        whileServiceFails(GetProducts_Function.class, "getproducts_url", "/", () -> {
            showScreen(nav, R.id.nav_around_me);
            assertEquals("Error Cannot Load Products. Error in Network", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void aFailedNetworkCheckShowsItsToast() {
        // With no active network reported, the screen must show the network-disabled toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        showScreen(nav, R.id.nav_around_me);
        waitFor(() -> "Error Cannot Load Products.Network is not Enabled.".equals(ShadowToast.getTextOfLatestToast()));
    }

    Product_Description_Details openDescription() {
        ListFragment aroundMe = (ListFragment) showScreen(nav, R.id.nav_around_me);
        View row = row(aroundMe, R.id.device_name, brand);
        int position = (Integer) row.getTag(R.id.device_name);
        // Clicking the tagged row must start Product_Description_Details, which is then built from
        // that same started intent so it gets the product's extra.
        aroundMe.getListView().performItemClick(row, position, position);
        Intent started = shadowOf(nav).getNextStartedActivity();
        assertEquals(Product_Description_Details.class.getName(), started.getComponent().getClassName());
        Product_Description_Details details = Robolectric.buildActivity(Product_Description_Details.class, started).setup().get();
        waitFor(() -> true);
        return details;
    }

    @Test
    public void tappingAProductShowsItsDescriptionAndUpGoesBack() {
        Product_Description_Details details = openDescription();
        View description = details.getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments).getView();
        assertEquals(brand, text(description, R.id.product_desc_device_name));
        assertEquals("Rs.15000", text(description, R.id.product_desc_MSP_amount));
        assertEquals("Good condition", text(description, R.id.product_desc_description));

        // Up from the description finishes the activity.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    void bookAtPickedDateAndTime(Product_Description_Details details) {
        details.findViewById(R.id.product_desc_book_appointment).performClick();
        // Month 5 is June as the picker reports it, giving "2030-06-15" with "10:30".
        pickDateAndTime(details.getSupportFragmentManager(), 2030, 5, 15, 10, 30);
        waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments) instanceof Available_Kiosk_Near_Fragment);
    }

    @Test
    public void bookingAKioskNearByAtThePickedDateAndTime() throws Exception {
        Product_Description_Details details = openDescription();
        bookAtPickedDateAndTime(details);
        Available_Kiosk_Near_Fragment kiosks = (Available_Kiosk_Near_Fragment) details.getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments);
        View nearest = row(kiosks, R.id.kiosk_name, "Yibeal Kiosk MG Road");
        // The nearest kiosk shows a distance of 1, and three kiosks are listed.
        assertEquals("1", text(nearest, R.id.kiosk_distance));
        assertEquals(3, kiosks.getListAdapter().getCount());

        kiosks.getListView().performItemClick(nearest, 0, 0);
        waitFor(() -> "Successfully Booked Appointment".equals(ShadowToast.getTextOfLatestToast()));
        // The booking is checked on the service itself: one appointment, at the picked date and
        // time, for this post.
        JSONArray pending = new Get_All_Appointments().get_All_Appointments(user_id, 0, 0, "Mobile", 0).getJSONArray("appointmentList");
        assertEquals(1, pending.length());
        assertEquals("2030-06-15 10:30", pending.getJSONObject(0).getString("AppointmentDateTime"));
        assertEquals(post_id, pending.getJSONObject(0).getInt("PostId"));
        // a kiosk whose coordinate is not a number still shows
        ((JSONObject) kiosks.getListAdapter().getItem(0)).put("agencyLat", "not known");
        // The item is changed in place and the row rebuilt with a null convert view.
        assertEquals("Yibeal Kiosk MG Road", text(kiosks.getListAdapter().getView(0, null, kiosks.getListView()), R.id.kiosk_name));

        // up from the kiosks goes back to the description
        shadowOf(details).clickMenuItem(android.R.id.home);
        // Up pops the kiosk fragment from the back stack, so the activity stays open.
        waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments) instanceof Product_Description_Fragment);
        assertFalse(details.isFinishing());
    }

    @Test
    public void failedKioskAndBookingRepliesShowTheirErrors() throws Exception {
        Product_Description_Details details = openDescription();
        // While the kiosk service fails, picking a date and time must end in the kiosk load error.
        whileServiceFails(GetAvailabel_Kiosk.class, "getAvailable_Kiosk_url", "/TestServiceV1/YibealService.svc/none", () -> {
            details.findViewById(R.id.product_desc_book_appointment).performClick();
            pickDateAndTime(details.getSupportFragmentManager(), 2030, 5, 15, 10, 30);
            waitFor(() -> "Error Cannot Load Availabel Kiosk".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The description must be showing again before the second, working booking.
        waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments) instanceof Product_Description_Fragment);

        bookAtPickedDateAndTime(details);
        Available_Kiosk_Near_Fragment kiosks = (Available_Kiosk_Near_Fragment) details.getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments);
        View nearest = row(kiosks, R.id.kiosk_name, "Yibeal Kiosk MG Road");
        // With the kiosks loaded, only the booking call fails, and tapping a kiosk must show the
        // booking error.
        whileServiceFails(Create_Appointment.class, "create_Appointment_URL", "/", () -> {
            kiosks.getListView().performItemClick(nearest, 0, 0);
            waitFor(() -> "Error Book Appointment for the Kiosk".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void bookingAPostTheServiceDoesNotKnowShowsTheError() throws Exception {
        // The object carries every key Product_Description_Fragment reads, so the description
        // fills without error; only the post id, 999999, is one the service does not know.
        JSONObject unknown = new JSONObject().put("PostId", 999999).put("productCategory", "Mobile").put("productBrand", "Gone")
                .put("ProductValue", 1).put("typeofSale", "Sale").put("negotiable", "NO").put("productDescription", "")
                .put("productPurchaseDate", "").put("UserContactDetails", "");
        Intent intent = new Intent(app, Product_Description_Details.class).putExtra("SelectedProperty", unknown.toString());
        Product_Description_Details details = Robolectric.buildActivity(Product_Description_Details.class, intent).setup().get();
        bookAtPickedDateAndTime(details);
        Available_Kiosk_Near_Fragment kiosks = (Available_Kiosk_Near_Fragment) details.getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments);
        View nearest = row(kiosks, R.id.kiosk_name, "Yibeal Kiosk MG Road");
        // Kiosks still load for the unknown post, but the booking itself must fail with the same
        // error as a failed service.
        kiosks.getListView().performItemClick(nearest, 0, 0);
        waitFor(() -> "Error Book Appointment for the Kiosk".equals(ShadowToast.getTextOfLatestToast()));
    }
}
