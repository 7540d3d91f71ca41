/*
 * Runs the product description screen: an activity with a toolbar up arrow and a single fragment
 * container, product_desc_fragments. On first creation it places a Product_Description_Fragment in
 * that container. When a toolbar item is tapped, onOptionsItemSelected checks which fragment
 * currently fills the container. From Available_Kiosk_Near_Fragment it goes back to a new
 * description fragment. From the description fragment it acts like the back key.
 */
package com.application.yibeals.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.application.yibeals.Fragments.Available_Kiosk_Near_Fragment;
import com.application.yibeals.Fragments.Product_Description_Fragment;
import com.appolysus.yibeals.R;

public class Product_Description_Details extends AppCompatActivity {

    /////////////////////////////// LOG TAG ///////////////////////////////////////
    private static final String PRODUCT_DESC = "YIBEAL_PRODUCT_DESC";

    /////////////////////////// LOCAL VARIABLE /////////////////////////////////////
    Intent Data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description_details_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_nav_screen_toolbar);
        setTitle("Product Description");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the activity is recreated, for example after rotation, the fragment manager
        // restores the previous fragment on its own. Replacing it here would throw away that
        // restored fragment, such as a kiosk list, and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_desc_fragments, new Product_Description_Fragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(PRODUCT_DESC, "Current View:" + getApplicationContext().toString());
        Log.i(PRODUCT_DESC, "Current View:" + getBaseContext());
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.product_desc_fragments);

        // The new description fragment is added to the back stack, so a later back press brings
        // back the kiosk fragment it replaced.
        if (f instanceof Available_Kiosk_Near_Fragment) {
            Log.i(PRODUCT_DESC, "Current View: Available_Kiosk_Near_Fragment");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_desc_fragments, new Product_Description_Fragment())
                    .addToBackStack(null)
                    .commit();
        }

        // f was read once, before any transaction. So the replacement made just above cannot make
        // this check match on the same tap.
        if (f instanceof Product_Description_Fragment) {
            Log.i(PRODUCT_DESC, "Current View: Product_Description_Fragment");
            onBackPressed();
        }
        // Neither branch consumes the event, so every item also goes to the superclass handler,
        // and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
