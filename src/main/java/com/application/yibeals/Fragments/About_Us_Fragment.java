/*
 * Shows a fixed "about us" screen by inflating its layout into the container without attaching it,
 * because the fragment manager attaches it.
 */
package com.application.yibeals.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appolysus.yibeals.R;

public class About_Us_Fragment extends Fragment {

    public About_Us_Fragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_about_us_layout, container, false);
    }
}
