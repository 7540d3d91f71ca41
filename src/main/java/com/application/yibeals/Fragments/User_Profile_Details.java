/*
 * Fills the profile screen with the stored user's phone number, name and email, read from the
 * local user store when the view is created.
 */
package com.application.yibeals.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.yibeals.Connections.DatabaseHandler;
import com.appolysus.yibeals.R;

import java.util.HashMap;

public class User_Profile_Details extends Fragment {


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_user_profile_details, container, false);

            DatabaseHandler db = new DatabaseHandler(getContext());
            HashMap user = db.getUserDetails();

            TextView mobile_no = (TextView) rootView.findViewById(R.id.profile_user_phone_number);
            TextView account_name = (TextView) rootView.findViewById(R.id.profile_user_name);
            TextView account_email = (TextView) rootView.findViewById(R.id.profile_user_email);

            ImageView account_image = (ImageView) rootView.findViewById(R.id.profile_image);

            // The stored map must hold mobile_no as a Long and non-null name and email values;
            // otherwise the cast or toString throws while the view is built.
            mobile_no.setText(Long.toString((Long) user.get("mobile_no")));
            account_name.setText(user.get("name").toString());
            account_email.setText(user.get("email").toString());

            return rootView;
        }
}
