/*
 * Stand-in for the city picker library's listener (liji.library.dev:citypickerview, not served
 * here): hears the province, city and district chosen.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CustomCityData;

public abstract class OnCustomCityPickerItemClickListener {
    public abstract void onSelected(CustomCityData province, CustomCityData city, CustomCityData district);
}
