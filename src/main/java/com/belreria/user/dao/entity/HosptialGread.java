/*
 * Pairs an integer code with a text label; the constructor sets both, and there is no no-argument
 * constructor.
 */
package com.belreria.user.dao.entity;

public class HosptialGread {

    int code;
    String gread;

    public HosptialGread(int code, String gread) {
        this.code = code;
        this.gread = gread;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getGread() {
        return gread;
    }

    public void setGread(String gread) {
        this.gread = gread;
    }
}
