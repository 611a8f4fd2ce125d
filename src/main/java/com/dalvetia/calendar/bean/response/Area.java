/*
 * Immutable area search result. name holds the place, district the city it belongs to, and prov
 * the province. All are set once and read through getters.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 地区搜索结果：乡镇或区县名、所属城市与省份
 */
public class Area {

    private String name;
    private String district;
    private String prov;

    public Area(String name, String district, String prov) {
        this.name = name;
        this.district = district;
        this.prov = prov;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getProv() {
        return prov;
    }
}
