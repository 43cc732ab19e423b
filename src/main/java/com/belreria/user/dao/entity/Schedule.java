/*
 * Serializable row of a doctor's schedule: ids, date, time slot and its description, doctor name
 * and title, price and booking counts. Every value except LEFT_NUM is a string, and each getter
 * and setter only reads or writes its field.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

public class Schedule implements Serializable
{
    /**
     * A fixed id of 1 keeps serialized instances readable across recompiles while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 供挂排班表ID */
    private String SCHEDULE_ID;

    /** 医生ID */
    private String DOCTOR_ID;

    /** 就诊日期 */
    private String TO_DATE;

    /** 时段 */
    private String TIME_TYPE;

    /** 可预约数 */
    private String YUYUE_MAX;

    /** 当前预约数 */
    private String YUYUE_NUM;

    /** 医生姓名 */
    private String DOCTOR_NAME;

    /** 医生职称 */
    private String LEVEL_NAME;

    /** 预约挂号价格 */
    private String GUAHAO_AMT;

    private String TIME_TYPE_DESC;

    /**
     * An int, unlike the string counts YUYUE_MAX and YUYUE_NUM; nothing here derives it from them,
     * so whoever fills a Schedule must set it separately.
     */
    private int LEFT_NUM;
    
    /**
     * Static accessor returning the serialization id constant, which is 1.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public String getSCHEDULE_ID()
    {
        return SCHEDULE_ID;
    }

    /**
     * Each parameter differs from its field only in the case of its first letter, so the bare
     * assignment writes the field; a parameter spelled exactly like the field would assign to
     * itself.
     */
    public void setSCHEDULE_ID(String sCHEDULE_ID)
    {
        SCHEDULE_ID = sCHEDULE_ID;
    }

    public String getDOCTOR_ID()
    {
        return DOCTOR_ID;
    }

    public void setDOCTOR_ID(String dOCTOR_ID)
    {
        DOCTOR_ID = dOCTOR_ID;
    }

    public String getTO_DATE()
    {
        return TO_DATE;
    }

    public void setTO_DATE(String tO_DATE)
    {
        TO_DATE = tO_DATE;
    }

    public String getTIME_TYPE()
    {
        return TIME_TYPE;
    }

    public void setTIME_TYPE(String tIME_TYPE)
    {
        TIME_TYPE = tIME_TYPE;
    }

    public String getYUYUE_MAX()
    {
        return YUYUE_MAX;
    }

    public void setYUYUE_MAX(String yUYUE_MAX)
    {
        YUYUE_MAX = yUYUE_MAX;
    }

    public String getYUYUE_NUM()
    {
        return YUYUE_NUM;
    }

    public void setYUYUE_NUM(String yUYUE_NUM)
    {
        YUYUE_NUM = yUYUE_NUM;
    }

    public String getDOCTOR_NAME()
    {
        return DOCTOR_NAME;
    }

    public void setDOCTOR_NAME(String dOCTOR_NAME)
    {
        DOCTOR_NAME = dOCTOR_NAME;
    }

    public String getLEVEL_NAME()
    {
        return LEVEL_NAME;
    }

    public void setLEVEL_NAME(String lEVEL_NAME)
    {
        LEVEL_NAME = lEVEL_NAME;
    }

    public String getGUAHAO_AMT()
    {
        return GUAHAO_AMT;
    }

    public void setGUAHAO_AMT(String gUAHAO_AMT)
    {
        GUAHAO_AMT = gUAHAO_AMT;
    }

    public String getTIME_TYPE_DESC()
    {
        return TIME_TYPE_DESC;
    }

    public void setTIME_TYPE_DESC(String tIME_TYPE_DESC)
    {
        TIME_TYPE_DESC = tIME_TYPE_DESC;
    }

    public int getLEFT_NUM()
    {
        return LEFT_NUM;
    }

    public void setLEFT_NUM(int lEFT_NUM)
    {
        LEFT_NUM = lEFT_NUM;
    }

	
}
