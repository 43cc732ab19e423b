/*
 * Fixed table of province-level regions built once in a static block, each pairing a two-digit id
 * string with a name. Lookups scan this one shared list, and getAllProvience hands out the list
 * itself, so every caller sees the same entries.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 中国省份和直辖市
 */
public class Province implements Serializable {
    private static final long serialVersionUID = -5353707269482424608L;
	private String provienceId;// 省份ID
    private String name;// 省份名称
    private static List<Province> mList = new ArrayList<Province>();
    static {
        // Each add below pairs an id with a name by array index, so reordering this comma list
        // shifts which id goes with which name; for example index 8 is 上海 and gets "31".
        String[] arrName = "北京,天津,河北,山西,内蒙古,辽宁,吉林,黑龙江,上海,江苏,浙江,安徽,福建,江西,山东,河南,湖北,湖南,广东,广西,海南,重庆,四川,贵州,云南,西藏,陕西,甘肃,青海,宁夏,新疆,台湾,香港,澳门".split(",");
        mList.add(new Province("11", arrName[0]));
        mList.add(new Province("12", arrName[1]));
        mList.add(new Province("13", arrName[2]));
        mList.add(new Province("14", arrName[3]));
        mList.add(new Province("15", arrName[4]));
        mList.add(new Province("21", arrName[5]));
        mList.add(new Province("22", arrName[6]));
        mList.add(new Province("23", arrName[7]));
        mList.add(new Province("31", arrName[8]));
        mList.add(new Province("32", arrName[9]));
        mList.add(new Province("33", arrName[10]));
        mList.add(new Province("34", arrName[11]));
        mList.add(new Province("35", arrName[12]));
        mList.add(new Province("36", arrName[13]));
        mList.add(new Province("37", arrName[14]));
        mList.add(new Province("41", arrName[15]));
        mList.add(new Province("42", arrName[16]));
        mList.add(new Province("43", arrName[17]));
        mList.add(new Province("44", arrName[18]));
        mList.add(new Province("45", arrName[19]));
        mList.add(new Province("46", arrName[20]));
        mList.add(new Province("50", arrName[21]));
        mList.add(new Province("51", arrName[22]));
        mList.add(new Province("52", arrName[23]));
        mList.add(new Province("53", arrName[24]));
        mList.add(new Province("54", arrName[25]));
        mList.add(new Province("61", arrName[26]));
        mList.add(new Province("62", arrName[27]));
        mList.add(new Province("63", arrName[28]));
        mList.add(new Province("64", arrName[29]));
        mList.add(new Province("65", arrName[30]));
        mList.add(new Province("71", arrName[31]));
        mList.add(new Province("81", arrName[32]));
        mList.add(new Province("82", arrName[33]));
    }

    private Province(String provienceId, String name) {
        super();
        this.provienceId = provienceId;
        this.name = name;
    }

    /**
     * Scans in list order and returns the first name match's id, or an empty string when none
     * matches; province must not be null because equals is called on it. Example: "上海" gives "31",
     * "abc" gives "".
     */
    public static String getProvinceId(String province) {
        for (Province item : mList) {
            if (province.equals(item.getName())) {
                return item.getProvienceId();
            }
        }
        return "";
    }

    /**
     * Returns the live static list, not a copy, so changes made through it alter later lookups.
     */
    public static List<Province> getAllProvience () {
        return mList;
    }

    public String getProvienceId() {
        return provienceId;
    }

    /**
     * Setters change the shared instance, so renaming an entry changes what getProvinceId matches
     * for every caller.
     */
    public void setProvienceId(String provienceId) {
        this.provienceId = provienceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
