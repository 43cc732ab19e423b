/*
 * Result holder with an int state, several identifier strings, a message and a data string, all
 * read and written through plain accessors.
 */
package com.belreria.user.dao.entity;

public class NYRegisterResult {
    /**
     * Defaults to 0 until setState runs, while every string field defaults to null.
     */
    private int state ; 
    /**
     * Accessor names keep the underscored field names, giving getYuyue_id rather than getYuyueId.
     */
    private String yuyue_id;
    private String order_no;
    private String his_take_no;
    private String msg;
    private String data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getYuyue_id() {
        return yuyue_id;
    }

    public void setYuyue_id(String yuyue_id) {
        this.yuyue_id = yuyue_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getHis_take_no() {
        return his_take_no;
    }

    public void setHis_take_no(String his_take_no) {
        this.his_take_no = his_take_no;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
