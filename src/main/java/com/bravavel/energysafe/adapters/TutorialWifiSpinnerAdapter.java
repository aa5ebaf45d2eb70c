/*
 * Lists wifi scan results in a spinner and shows each network's SSID, both in the closed spinner
 * and in its drop-down rows.
 */
package com.bravavel.energysafe.adapters;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the wifi networks by SSID.
 */
public class TutorialWifiSpinnerAdapter extends ArrayAdapter<ScanResult> {

    public TutorialWifiSpinnerAdapter(Context context, int resource, List<ScanResult> networks) {
        super(context, resource, networks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates the row resource and fills it with toString; that resource's
        // root must be a TextView for this cast to work. The SSID field then replaces the text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).SSID);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
