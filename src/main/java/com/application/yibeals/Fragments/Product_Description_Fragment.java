/*
 * Fills the product view from the JSON text in the hosting activity's intent and runs booking as a
 * chain: the button shows DatePicker_Dialog, its result opens TimePicker_Dialog, and that result
 * opens Available_Kiosk_Near_Fragment over the description. The two request codes tell
 * onActivityResult which dialog answered, and Date_Picked carries the date across the gap. The
 * combined date and time go to a static setter on the kiosk fragment, while the category and post
 * id go to the new instance.
 */
package com.application.yibeals.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.application.yibeals.Dialogs.DatePicker_Dialog;
import com.application.yibeals.Dialogs.TimePicker_Dialog;
import com.appolysus.yibeals.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the product that Around_Me_Fragment passed as JSON text in the extra "SelectedProperty".
 * Booking picks a date, then a time, and then lists the kiosks near by for the product.
 */
public class Product_Description_Fragment extends Fragment {

    //Dialogs Requests
    public static final int DATEPICKER_FRAGMENT = 1;
    public static final int TIME_FRAGMENT = 2;

    /**
     * These keys are the field names of the product JSON read in onCreateView and
     * onActivityResult.
     */
    private static String KEY_POST_ID = "PostId";
    private static String KEY_PRODUCT_MSP_VALUE = "ProductValue";
    private static String KEY_USER_MOBILE_NO = "UserContactDetails";
    private static String KEY_NEGOTIABLE = "negotiable";
    private static String KEY_PRODUCT_BRAND = "productBrand";
    private static String KEY_PRODUCT_CATEGORY = "productCategory";
    private static String KEY_PRODUCT_DESCRIPTION = "productDescription";
    private static String KEY_PRODUCT_PURCHASED_DATE = "productPurchaseDate";
    private static String KEY_PRODUCT_TYPE_OF_SALE = "typeofSale";

    JSONObject selectedProduct;
    /**
     * Holds the date from the first dialog until the time arrives; it is empty before then.
     */
    String Date_Picked = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_description_layout, container, false);

        try {
            // selectedProduct is assigned before any field is read, so it is kept even when a
            // later key is missing; a missing key throws JSONException and leaves the remaining
            // views with their layout text.
            selectedProduct = new JSONObject(getActivity().getIntent().getStringExtra("SelectedProperty"));
            ((TextView) rootView.findViewById(R.id.product_desc_device_name)).setText(selectedProduct.getString(KEY_PRODUCT_BRAND));
            ((TextView) rootView.findViewById(R.id.product_desc_MSP_amount)).setText("Rs." + selectedProduct.getString(KEY_PRODUCT_MSP_VALUE));
            ((TextView) rootView.findViewById(R.id.product_desc_status)).setText(selectedProduct.getString(KEY_PRODUCT_TYPE_OF_SALE));
            // Only the exact text "YES" counts as negotiable, which is what Sell_Product_Fragment
            // posts for a ticked box.
            if (selectedProduct.getString(KEY_NEGOTIABLE).equals("YES")) {
                ((TextView) rootView.findViewById(R.id.product_desc_bargain_status)).setText("Negotiable");
            } else {
                ((TextView) rootView.findViewById(R.id.product_desc_bargain_status)).setText("NOT Negotiable");
            }
            ((TextView) rootView.findViewById(R.id.product_desc_description)).setText(selectedProduct.getString(KEY_PRODUCT_DESCRIPTION));
            ((TextView) rootView.findViewById(R.id.product_desc_purchase_date)).setText("Purchased on " + selectedProduct.getString(KEY_PRODUCT_PURCHASED_DATE));
            ((TextView) rootView.findViewById(R.id.product_desc_contact_no)).setText(selectedProduct.getString(KEY_USER_MOBILE_NO));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button book_appointment = (Button) rootView.findViewById(R.id.product_desc_book_appointment);
        book_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePicker_Dialog();
                // Targeting this fragment with DATEPICKER_FRAGMENT routes the dialog's result to
                // onActivityResult below.
                newFragment.setTargetFragment(Product_Description_Fragment.this, DATEPICKER_FRAGMENT);
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked because both dialogs only ever report RESULT_OK.
        if (requestCode == DATEPICKER_FRAGMENT) {
            Date_Picked = data.getStringExtra("selectedDate");
            DialogFragment time_picker_dialog = new TimePicker_Dialog();
            time_picker_dialog.setTargetFragment(this, TIME_FRAGMENT);
            time_picker_dialog.show(getFragmentManager(), "TimePicker");
        } else if (requestCode == TIME_FRAGMENT) {
            // Date and time are joined by one space: "2030-06-15" and "10:30" give "2030-06-15
            // 10:30".
            Available_Kiosk_Near_Fragment.setApointment_Date_Time(Date_Picked + " " + data.getStringExtra("selectedTime"));
            Available_Kiosk_Near_Fragment kiosk_fragment = new Available_Kiosk_Near_Fragment();
            try {
                kiosk_fragment.setProduct_Category(selectedProduct.getString(KEY_PRODUCT_CATEGORY));
                // getString turns a numeric PostId into text and parseInt turns it back, so an id
                // sent either as a number or as digit text works.
                kiosk_fragment.setPOST_ID(Integer.parseInt(selectedProduct.getString(KEY_POST_ID)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Adding to the back stack lets Back or Up return from the kiosk list to the
            // description.
            getFragmentManager().beginTransaction()
                    .replace(R.id.product_desc_fragments, kiosk_fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
