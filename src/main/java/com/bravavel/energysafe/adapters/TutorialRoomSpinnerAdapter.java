/*
 * Lists Room objects in a spinner and shows each room's name, both in the closed spinner and in
 * its drop-down rows.
 */
package com.bravavel.energysafe.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravavel.energysafe.model.Room;

import java.util.List;

/**
 * Shows the rooms by name.
 */
public class TutorialRoomSpinnerAdapter extends ArrayAdapter<Room> {

    public TutorialRoomSpinnerAdapter(Context context, int resource, List<Room> rooms) {
        super(context, resource, rooms);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates the row resource and fills it with toString; that resource's
        // root must be a TextView for this cast to work. The room's name then replaces the text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
