/*
 * Shows the offers screen by inflating its layout; this fragment loads no data and handles no
 * interaction.
 */
package com.application.yibeals.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appolysus.yibeals.R;

public class Yibeal_offers_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yibeal_offers_layout, container, false);
    }
}
