/*
 * Converts a Region response into a three-level tree of CustomCityData nodes, running from
 * province to city to area. All the work happens in the constructor, so mProvinceListData is
 * complete as soon as the object is built.
 */
package com.velbevo.FastShootPiPuls.ui

import com.lljjcoder.bean.CustomCityData
import com.velbevo.FastShootPiPuls.Region

class MyRegionData {
    var mProvinceListData: ArrayList<CustomCityData>

    private var region: Region

    constructor(region: Region) {
        this.region = region
        mProvinceListData = ArrayList()
        // The !! calls throw a NullPointerException if the response has no data or no list.
        val data = region.data!!
        val list = data.list!!

        for (province in list) {
            // 外部数据
            val provinceData = CustomCityData(province.id.toString(), province.ext_name)
            // 市级数据
            val cityList = ArrayList<CustomCityData>()
            for (city in province.children) {
                // 城市数据
                val cityData = CustomCityData(city.id.toString(), city.ext_name)
                val areaList = ArrayList<CustomCityData>()
                for (area in city.children) {
                    // 区域
                    areaList.add(CustomCityData(area.id.toString(), area.ext_name))
                }
                cityData.list = areaList
                cityList.add(cityData)
            }
            provinceData.list = cityList
            mProvinceListData.add(provinceData)
        }
    }
}
