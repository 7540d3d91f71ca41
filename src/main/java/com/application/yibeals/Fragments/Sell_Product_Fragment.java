/*
 * Collects the product fields and up to four camera pictures, then posts in two steps. Add_Product
 * sends the fields with the current GPSLocation position and the stored user from DatabaseHandler.
 * Only when the reply reports success and pictures were taken does Upload_Image send them against
 * the new post id. Pictures wait in Images until then, with Image_Count as the next free slot, and
 * checkProductFields must pass before Add_Product runs.
 */
package com.application.yibeals.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.application.yibeals.Connections.AddProduct_Function;
import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.Upload_Image;
import com.application.yibeals.Service.Camera;
import com.application.yibeals.Service.GPSLocation;
import com.appolysus.yibeals.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a product for sale at the current position, with up to four pictures from the camera.
 */
public class Sell_Product_Fragment extends Fragment {

    /**
     * In the reply, responseText sits inside the responseData object, while PostId is at the top
     * level.
     */
    private static String KEY_RESPONSE_TEXT = "responseText";
    private static String KEY_RESPOSNE_DATA = "responseData";
    private static String KEY_POST_ID = "PostId";

    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    EditText Product_Category;
    EditText Product_Model;
    EditText Product_Purchased_Date;
    EditText Type_Of_Sale;
    EditText Product_Description;
    EditText Product_MSP_Value;
    CheckBox Negotiable;
    Button Take_Photo;

    /**
     * Four slots, one per picture; an unused slot stays null and is sent as null.
     */
    byte[][] Images = new byte[4][];
    int Image_Count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sell_product_layout, container, false);
        Product_Category = (EditText) rootView.findViewById(R.id.sell_product_category);
        Product_Model = (EditText) rootView.findViewById(R.id.sell_product_model);
        Product_Purchased_Date = (EditText) rootView.findViewById(R.id.sell_product_purchase_date);
        Type_Of_Sale = (EditText) rootView.findViewById(R.id.sell_product_type_of_sale);
        Product_Description = (EditText) rootView.findViewById(R.id.sell_product_description);
        Product_MSP_Value = (EditText) rootView.findViewById(R.id.sell_product_MSP_value);
        Negotiable = (CheckBox) rootView.findViewById(R.id.sell_product_negotiable);
        Take_Photo = (Button) rootView.findViewById(R.id.sell_product_take_photo);
        Button post = (Button) rootView.findViewById(R.id.sell_product_post);

        // Pictures are offered only on a device with a camera
        if (!new Camera(getContext()).checkDeviceSupportCamera()) {
            // Hiding the button also keeps the capture intent from being started on a device
            // without a camera.
            Take_Photo.setVisibility(View.GONE);
        }
        Take_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output file is given, so the camera app returns a small bitmap in the "data"
                // extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkProductFields()) {
                    new Add_Product().execute();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture returns a result other than RESULT_OK and adds nothing.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            // The counter is incremented after the store, so the first picture fills slot 0 and
            // leaves the count at 1.
            Images[Image_Count++] = stream.toByteArray();
            // After the fourth picture the count is 4 and the button is disabled, so the index
            // never passes 3.
            Take_Photo.setEnabled(Image_Count < Images.length);
            Toast.makeText(getContext(), "Picture " + Image_Count + " Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return true if a required field is empty
     */
    boolean checkProductFields() {
        // Each field's error is cleared first so a filled field loses an old error; description
        // and purchase date are optional. Focus ends on the last empty field in the loop order, so
        // with price and model both empty it goes to model.
        boolean cancel = false;
        View focusView = null;
        for (EditText field : new EditText[]{Product_MSP_Value, Type_Of_Sale, Product_Model, Product_Category}) {
            field.setError(null);
            if (TextUtils.isEmpty(field.getText().toString())) {
                field.setError(getString(R.string.error_field_required));
                focusView = field;
                cancel = true;
            }
        }
        if (cancel) {
            focusView.requestFocus();
        }
        return cancel;
    }

    /**
     * Reads every input on the main thread in onPreExecute, calls the service in doInBackground,
     * and reports back on the main thread.
     */
    private class Add_Product extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        int User_ID;
        long Mobile_Number;
        double Product_Latitude;
        double Product_Longitude;
        double Product_MSP;
        String Category, Model, Purchased_Date, Sale_Type, Description, Is_Negotiable;

        @Override
        protected void onPreExecute() {
            DatabaseHandler db = new DatabaseHandler(getView().getContext());
            HashMap<String, Object> user = db.getUserDetails();
            // The stored user must hold an Integer user id and a Long mobile number, or these
            // casts throw.
            User_ID = (Integer) user.get("user_id");
            Mobile_Number = (Long) user.get("mobile_no");
            // The position is taken as it is now: 0 and 0 if no location fix has arrived yet.
            Product_Latitude = GPSLocation.currentLatitude;
            Product_Longitude = GPSLocation.currentLongitude;
            Product_MSP = Double.parseDouble(Product_MSP_Value.getText().toString());
            Category = Product_Category.getText().toString();
            Model = Product_Model.getText().toString();
            Purchased_Date = Product_Purchased_Date.getText().toString();
            Sale_Type = Type_Of_Sale.getText().toString();
            Description = Product_Description.getText().toString();
            Is_Negotiable = Negotiable.isChecked() ? "YES" : "NO";

            pDialog = new ProgressDialog(getView().getContext());
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Posting Your Product ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            AddProduct_Function addProduct_function = new AddProduct_Function();
            return addProduct_function.add_products(User_ID, Mobile_Number, Product_Latitude, Product_Longitude,
                    Product_MSP, Category, Model, Purchased_Date, Sale_Type, Description, Is_Negotiable,
                    Images[0], Images[1], Images[2], Images[3]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before the reply is read, so it closes on failure too; a
            // null reply throws inside the try and shows no toast.
            pDialog.dismiss();
            try {
                if (json.getJSONObject(KEY_RESPOSNE_DATA).getString(KEY_RESPONSE_TEXT).equals("Success")) {
                    if (Image_Count > 0) {
                        // With pictures, the success message is left to Upload_Image, which needs
                        // the post id that this reply carries.
                        new Upload_Image(getContext(), json.getInt(KEY_POST_ID), User_ID,
                                Images[0], Images[1], Images[2], Images[3]).execute();
                    } else {
                        Toast.makeText(getContext(), "Post Added Successfully", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Error Cannot Add Post", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
