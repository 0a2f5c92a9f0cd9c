/*
 * Binds a list of SearchResult devices to list rows through BaseAdapter, each row showing the name
 * and the address, with a paired label appended for bonded devices.
 */
package com.cylavik.hfpay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylavik.hfpay.R;
import com.cylavik.hfpay.bean.SearchResult;

import java.util.List;

/**
 * Rows of the Bluetooth search: name, address, and whether the device is paired.
 */
public class DeviceListAdapter extends BaseAdapter {

    private List<SearchResult> devices;
    private final Context context;

    public DeviceListAdapter(List<SearchResult> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged for the view
     * to refresh.
     */
    public void setDevices(List<SearchResult> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so inflation happens only for new rows.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.hfpay_device_item, parent, false);
        SearchResult device = devices.get(position);
        ((TextView) view.findViewById(R.id.tv_device_name)).setText(device.getName());
        ((TextView) view.findViewById(R.id.tv_device_address)).setText(device.getAddress()
                + (device.isBond() ? " " + context.getString(R.string.hfpay_bonded) : ""));
        return view;
    }
}
