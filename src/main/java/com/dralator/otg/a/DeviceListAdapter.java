/*
 * List adapter that shows one text row per string map, reading only the "name" key. It reads the
 * list it was given, not a copy, so the caller owns that list.
 */
package com.dralator.otg.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one line per device map, with its "name".
 */
public class DeviceListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> devices;

    public DeviceListAdapter(ArrayList<HashMap<String, String>> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast holds because this adapter only ever makes
        // simple_list_item_1 rows.
        TextView line = (TextView) convertView;
        if (line == null) {
            line = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // A map without a "name" key yields null here.
        line.setText(devices.get(position).get("name"));
        return line;
    }
}
