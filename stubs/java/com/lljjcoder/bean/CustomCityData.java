/*
 * Stand-in for the city picker library's CustomCityData (liji.library.dev:citypickerview, not
 * served here): one province, city or district, with the places under it.
 */
package com.lljjcoder.bean;

import java.util.List;

public class CustomCityData {
    private String id;
    private String name;
    private List<CustomCityData> list;

    public CustomCityData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CustomCityData> getList() {
        return list;
    }

    public void setList(List<CustomCityData> list) {
        this.list = list;
    }
}
