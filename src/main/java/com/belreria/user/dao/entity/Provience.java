/*
 * Supplies a fixed list of province entries, each pairing a two-digit id string with a name.
 * Because the constructor is private, getAllProvience is the only way to build them. The names
 * come from one comma-separated string and are matched to ids by array position, so reordering
 * either side mismatches them.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份信息
 */
public class Provience implements Serializable {
    private String provienceId;
    private String name;

    /**
     * Holds the list most recently built by getAllProvience; each call replaces it with a new list
     * rather than reusing it.
     */
    private static List<Provience> mList = null;

    private Provience(String provienceId, String name) {
        this.provienceId = provienceId;
        this.name = name;
    }

    public static List<Provience> getAllProvience() {
        mList = new ArrayList<Provience>();
        String str = "北京,天津,河北,山西,内蒙古,辽宁,吉林,黑龙江,上海,江苏,浙江,安徽,福建,江西,山东,河南,湖北,湖南,广东,广西,海南,重庆,四川,贵州,云南,西藏,陕西,甘肃,青海,宁夏,新疆,台湾,香港,澳门";
        // Splitting yields 34 names, indices 0 to 33, and the adds below use exactly those
        // indices; removing a name from the string without removing its add would throw
        // ArrayIndexOutOfBoundsException.
        String[] arrName = str.split(",");

        // Id and name are paired by position: for example arrName[5] is the sixth name and
        // receives id "21", so list order follows the string order.
        mList.add(new Provience("11", arrName[0]));
        mList.add(new Provience("12", arrName[1]));
        mList.add(new Provience("13", arrName[2]));
        mList.add(new Provience("14", arrName[3]));
        mList.add(new Provience("15", arrName[4]));
        mList.add(new Provience("21", arrName[5]));
        mList.add(new Provience("22", arrName[6]));
        mList.add(new Provience("23", arrName[7]));
        mList.add(new Provience("31", arrName[8]));
        mList.add(new Provience("32", arrName[9]));
        mList.add(new Provience("33", arrName[10]));
        mList.add(new Provience("34", arrName[11]));
        mList.add(new Provience("35", arrName[12]));
        mList.add(new Provience("36", arrName[13]));
        mList.add(new Provience("37", arrName[14]));
        mList.add(new Provience("41", arrName[15]));
        mList.add(new Provience("42", arrName[16]));
        mList.add(new Provience("43", arrName[17]));
        mList.add(new Provience("44", arrName[18]));
        mList.add(new Provience("45", arrName[19]));
        mList.add(new Provience("46", arrName[20]));
        mList.add(new Provience("50", arrName[21]));
        mList.add(new Provience("51", arrName[22]));
        mList.add(new Provience("52", arrName[23]));
        mList.add(new Provience("53", arrName[24]));
        mList.add(new Provience("54", arrName[25]));
        mList.add(new Provience("61", arrName[26]));
        mList.add(new Provience("62", arrName[27]));
        mList.add(new Provience("63", arrName[28]));
        mList.add(new Provience("64", arrName[29]));
        mList.add(new Provience("65", arrName[30]));
        mList.add(new Provience("71", arrName[31]));
        mList.add(new Provience("81", arrName[32]));
        mList.add(new Provience("82", arrName[33]));

        return mList;
    }

    public String getProvienceId() {
        return provienceId;
    }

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
