package com.velbevo.FastShootPiPuls.ui

import com.lljjcoder.bean.CustomCityData
import com.velbevo.FastShootPiPuls.Region

class MyRegionData {
    var mProvinceListData: ArrayList<CustomCityData>

    private var json: Region

    /**
     * Builds a province, city, area tree of CustomCityData, with ids converted to strings and
     * source order kept. Throws if data or data.list is null.
     */
    constructor(region: Region) {
        this.json = region
        mProvinceListData = ArrayList()
        val data = json.data!!
        val list = data.list!!

        for (province in list) {
            // 外部数据
            val data1 = CustomCityData(province.id.toString(), province.ext_name)
            // 市级数据
            val list1 = ArrayList<CustomCityData>()
            for (city in province.children) {
                // 城市数据
                val data2 = CustomCityData(city.id.toString(), city.ext_name)
                val list2 = ArrayList<CustomCityData>()
                for (area in city.children) {
                    // 区域
                    list2.add(CustomCityData(area.id.toString(), area.ext_name))
                }
                data2.list = list2
                list1.add(data2)
            }
            data1.list = list1
            mProvinceListData.add(data1)
        }
    }
}
