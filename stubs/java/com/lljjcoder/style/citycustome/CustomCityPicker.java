/*
 * Stand-in for the city picker library's dialog (liji.library.dev:citypickerview, not served
 * here): three wheels (province, city, district); changing a wheel refills the ones below it,
 * and confirming hands the three choices to the listener.
 */
package com.lljjcoder.style.citycustome;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds three NumberPicker wheels from the configured city data and shows them in an AlertDialog.
 * Changing the province refills the city and district wheels from their first entry, and changing
 * the city refills the district wheel under the current province. A level with no entries shows
 * one blank row, and confirming then passes null for that level. Without a listener, confirming
 * only closes the dialog.
 */
public class CustomCityPicker {
    private final Context context;
    private CustomConfig config = new CustomConfig.Builder().build();
    private OnCustomCityPickerItemClickListener listener;

    public CustomCityPicker(Context context) {
        this.context = context;
    }

    public void setCustomConfig(CustomConfig config) {
        this.config = config;
    }

    public void setOnCustomCityPickerItemClickListener(OnCustomCityPickerItemClickListener listener) {
        this.listener = listener;
    }

    private static List<CustomCityData> childrenOf(List<CustomCityData> list, int index) {
        if (list == null || index >= list.size() || list.get(index).getList() == null) {
            return new ArrayList<>();
        }
        return list.get(index).getList();
    }

    private static void fill(NumberPicker wheel, List<CustomCityData> list, boolean cyclic) {
        String[] names = new String[Math.max(1, list.size())];
        names[0] = "";
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getName();
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(cyclic);
    }

    private static CustomCityData at(List<CustomCityData> list, int index) {
        return index < list.size() ? list.get(index) : null;
    }

    public void showCityPicker() {
        final NumberPicker province = new NumberPicker(context);
        final NumberPicker city = new NumberPicker(context);
        final NumberPicker district = new NumberPicker(context);
        final List<CustomCityData> provinces = config.getCityData();
        fill(province, provinces, config.isProvinceCyclic());
        fill(city, childrenOf(provinces, 0), config.isCityCyclic());
        fill(district, childrenOf(childrenOf(provinces, 0), 0), config.isDistrictCyclic());
        province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(city, childrenOf(provinces, newVal), config.isCityCyclic());
                fill(district, childrenOf(childrenOf(provinces, newVal), 0), config.isDistrictCyclic());
            }
        });
        city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(district, childrenOf(childrenOf(provinces, province.getValue()), newVal), config.isDistrictCyclic());
            }
        });
        LinearLayout wheels = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(province, lp);
        wheels.addView(city, lp);
        wheels.addView(district, lp);
        TextView title = new TextView(context);
        title.setText(config.getTitle());
        title.setPadding(32, 24, 32, 24);
        title.setBackgroundColor(Color.parseColor(config.getTitleBackgroundColor()));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener == null) {
                        return;
                    }
                    List<CustomCityData> cities = childrenOf(provinces, province.getValue());
                    List<CustomCityData> districts = childrenOf(cities, city.getValue());
                    listener.onSelected(at(provinces, province.getValue()), at(cities, city.getValue()),
                            at(districts, district.getValue()));
                })
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(config.getConfirmTextColor()));
    }
}
