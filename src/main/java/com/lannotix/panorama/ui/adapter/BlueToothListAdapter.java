/*
 * Feeds a list of Bluetooth devices into an AdapterView, building one row per device with its
 * name, its address and, for non-BLE lists only, a bind status label. The list is stored by
 * reference, so the row count follows whatever the list holds when getCount is called.
 */
package com.lannotix.panorama.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotix.panorama.R;
import com.lannotix.panorama.data.entity.BluetoothAppDevice;

import java.util.List;

public class BlueToothListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Fixed at construction; when true the bind status label is hidden on every row.
     */
    private boolean isBLE;
    private List<BluetoothAppDevice> list;
    private Context context;
    public BlueToothListAdapter(Context context, List<BluetoothAppDevice> list, boolean isble) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.isBLE = isble;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself rather than the device, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.bluetooth_status, null);
        String bluetoothName = list.get(position).getBluetoothName();
        // Null names are replaced so the row never has a blank title.
        if (bluetoothName == null) {
            bluetoothName = "Unknown";
        }
        ((TextView) view.findViewById(R.id.bluetooth_name)).setText(bluetoothName);
        ((TextView) view.findViewById(R.id.bluetooth_mac)).setText(list.get(position).getBluetoothAddr());
        TextView textView = view.findViewById(R.id.bluetooth_connect);
        if (!isBLE) {
            textView.setVisibility(View.VISIBLE);
            // getBluetoothConnect picks the label: true gives Binded in green, false gives
            // Unbinded in red.
            if (list.get(position).getBluetoothConnect()) {
                textView.setText("Binded");
                textView.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                textView.setText("Unbinded");
                textView.setTextColor(context.getResources().getColor(R.color.red));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
        return view;
    }
}
