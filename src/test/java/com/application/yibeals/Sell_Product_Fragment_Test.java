/*
 * Tests the selling side of the main navigation screen with a logged-in user and a fixed location.
 * Posts added straight through AddProduct_Function appear in My Posts, and a pull-to-refresh picks
 * up new ones. A phone posted through the sell form with two camera photos shows up in Around Me
 * with its image and in My Posts. The form refuses to post while required fields are empty. Row
 * lookup, text reading and pull-to-refresh come from other test classes through static imports.
 */
package com.application.yibeals;

import static com.application.yibeals.Appointments_Test.pullToRefresh;
import static com.application.yibeals.Around_Me_Fragment_Test.row;
import static com.application.yibeals.Around_Me_Fragment_Test.text;
import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.application.yibeals.Activities.Yibeal_main_nav_screen;
import com.application.yibeals.Connections.AddProduct_Function;
import com.application.yibeals.Connections.Download_Image;
import com.application.yibeals.Connections.JSONParser;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Sell_Product_Fragment_Test {

    Application app;
    /**
     * Id of the user logged in by setUp, used as the owner of posts added directly.
     */
    int user_id;
    Yibeal_main_nav_screen nav;

    @Before
    public void setUp() throws Exception {
        startService();
        app = RuntimeEnvironment.getApplication();
        user_id = loggedInUser(app).getInt("uid");
        // Fixed current coordinates, set before the screen is built; a post made through the form
        // is then expected to be 0 KM away.
        GPSLocation.currentLatitude = 28.6139;
        GPSLocation.currentLongitude = 77.2090;
        nav = Robolectric.buildActivity(Yibeal_main_nav_screen.class).setup().get();
    }


    static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void myPostsListsTheUsersOwnPostsAndPullToRefreshReloadsThem() throws Exception {
        // This post carries price 4000 and a NO bargain flag, which My Posts shows as Rs.4000 and
        // NOT Negotiable.
        new AddProduct_Function().add_products(user_id, 0, 28.6, 77.2, 4000, "Mobile", "First Phone",
                "2022-02-02", "Sale", "", "NO", null, null, null, null);
        ListFragment myPosts = (ListFragment) showScreen(nav, R.id.nav_my_posts);
        View row = row(myPosts, R.id.my_post_device_name, "First Phone");
        assertEquals("Rs.4000", text(row, R.id.my_post_device_MSP_amount));
        assertEquals("NOT Negotiable", text(row, R.id.my_post_deivce_bargain_status));
        assertEquals(1, myPosts.getListAdapter().getCount());

        new AddProduct_Function().add_products(user_id, 0, 28.6, 77.2, 5000, "Mobile", "Second Phone",
                "2022-02-02", "Sale", "", "YES", null, null, null, null);
        // The second post is added outside the screen, so it appears only after the refresh
        // reloads the list; two rows then show the first post was kept.
        pullToRefresh(myPosts, R.id.my_post_swipe_refresh_layout);
        row(myPosts, R.id.my_post_device_name, "Second Phone");
        assertEquals(2, myPosts.getListAdapter().getCount());
    }

    @Test
    public void aPostedPhoneWithItsPhotosShowsInAroundMeAndMyPosts() throws Exception {
        // Declaring a camera makes the take-photo button available; the last test checks that it
        // is hidden without one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A model unique to this run, so the Around Me row found by name is this post and not an
        // older one.
        String model = "Sold Phone " + newMobile();
        View sell = showScreen(nav, R.id.nav_sell).getView();
        for (int picture = 0; picture < 2; picture++) {
            sell.findViewById(R.id.sell_product_take_photo).performClick();
            Intent capture = shadowOf(nav).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // Each capture is answered with an 8 by 8 bitmap in the data extra, so two photos are
            // attached before posting.
            shadowOf(nav).receiveResult(capture, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }

        type(sell, R.id.sell_product_model, model);
        type(sell, R.id.sell_product_purchase_date, "2023-03-03");
        type(sell, R.id.sell_product_type_of_sale, "Sale");
        type(sell, R.id.sell_product_description, "Like new");
        type(sell, R.id.sell_product_MSP_value, "12000");
        ((CheckBox) sell.findViewById(R.id.sell_product_negotiable)).setChecked(true);
        sell.findViewById(R.id.sell_product_post).performClick();
        // The test waits for the success toast before opening other screens, since the post
        // completes after the click returns.
        waitFor(() -> "Post Add and Image Uploaded Successfully!!!".equals(ShadowToast.getTextOfLatestToast()));

        ListFragment aroundMe = (ListFragment) showScreen(nav, R.id.nav_around_me);
        View around = row(aroundMe, R.id.device_name, model);
        assertEquals("0 KM", text(around, R.id.device_location_distance));
        assertEquals("Negotiable", text(around, R.id.deivce_bargain_status));
        ImageView image = (ImageView) around.findViewById(R.id.device_image);
        waitFor(() -> image.getDrawable() != null);
        // The second picture is at the service too, under the first one's name with its own index
        JSONObject post = (JSONObject) aroundMe.getListAdapter().getItem((Integer) around.getTag(R.id.device_name));
        ImageView second = new ImageView(app);
        new Download_Image(second).execute(JSONParser.SERVER_URL + "/AppTestV1/Uploads/"
                + post.getString("ImagePath").replace("_0.jpg", "_1.jpg"));
        waitFor(() -> second.getDrawable() != null);

        assertEquals("Rs.12000", text(row((ListFragment) showScreen(nav, R.id.nav_my_posts), R.id.my_post_device_name, model), R.id.my_post_device_MSP_amount));
    }

    @Test
    public void noPhotoWithoutACameraAndEmptyRequiredFieldsShowTheirErrors() {
        View sell = showScreen(nav, R.id.nav_sell).getView();
        assertEquals(View.GONE, sell.findViewById(R.id.sell_product_take_photo).getVisibility());
        type(sell, R.id.sell_product_type_of_sale, "Sale");
        sell.findViewById(R.id.sell_product_post).performClick();
        assertNotNull(((EditText) sell.findViewById(R.id.sell_product_model)).getError());
        assertNotNull(((EditText) sell.findViewById(R.id.sell_product_MSP_value)).getError());
        assertNull(((EditText) sell.findViewById(R.id.sell_product_type_of_sale)).getError());
        assertNull(((EditText) sell.findViewById(R.id.sell_product_category)).getError());
        // No toast may follow the refused post.
        waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
    }
}
