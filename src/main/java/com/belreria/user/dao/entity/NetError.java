/*
 * Carries one tips string, null until setTips is called.
 */
package com.belreria.user.dao.entity;

public class NetError {

    String tips;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
