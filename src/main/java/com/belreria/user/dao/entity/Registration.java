/*
 * Record of one appointment registration: member, unit, department, doctor, times, fee, state and
 * several identifiers, stored as given and exposed through plain getters and setters.
 */
package com.belreria.user.dao.entity;

public class Registration {

    /** 用户member_id */
    private String member_id;
    
    /** 科室 */
    private String dep_name;

    /** 医生姓名 */
    private String doctor_name;

    /** 预约时间 */
    private String begin_time;

    /** 预约费用 */
    private String money;

    /** 唯一标识(预约专用标识) */
    private String yuyue_id;

    /** 挂号时间 */
    private String add_time;

    /** 挂号状态 */
    private int register_state;

    /** 唯一标识 */
    private String record_id;

    /** 诊号 */
    private String his_take_no;

    private String unit_name;
    
	public String getRecord_id()
    {
        return record_id;
    }

    public void setRecord_id(String record_id)
    {
        this.record_id = record_id;
    }

    public String getMember_id()
    {
        return member_id;
    }

    public void setMember_id(String member_id)
    {
        this.member_id = member_id;
    }
    
    
    public String getUnit_name()
    {
        return unit_name;
    }

    public void setUnit_name(String unit_name)
    {
        this.unit_name = unit_name;
    }

    public String getDep_name()
    {
        return dep_name;
    }

    public void setDep_name(String dep_name)
    {
        this.dep_name = dep_name;
    }

    public String getDoctor_name()
    {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name)
    {
        this.doctor_name = doctor_name;
    }

    public String getBegin_time()
    {
        return begin_time;
    }

    /**
     * Times are kept as free-form strings; no format or ordering between begin time and add time
     * is checked here.
     */
    public void setBegin_time(String begin_time)
    {
        this.begin_time = begin_time;
    }

    public String getMoney()
    {
        return money;
    }

    /**
     * The fee stays a string, so any arithmetic or comparison on it needs the caller to parse it
     * first.
     */
    public void setMoney(String money)
    {
        this.money = money;
    }

    public String getYuyue_id()
    {
        return yuyue_id;
    }

    /**
     * Stored apart from record_id; nothing here ties the two identifiers together or checks either
     * one.
     */
    public void setYuyue_id(String yuyue_id)
    {
        this.yuyue_id = yuyue_id;
    }

    public String getAdd_time()
    {
        return add_time;
    }

    public void setAdd_time(String add_time)
    {
        this.add_time = add_time;
    }

    public int getRegister_state()
    {
        return register_state;
    }

    /**
     * Defaults to 0 until this is called; the class gives no meaning to particular values and
     * accepts any int.
     */
    public void setRegister_state(int register_state)
    {
        this.register_state = register_state;
    }

    public String getHis_take_no()
    {
        return his_take_no;
    }

    public void setHis_take_no(String his_take_no)
    {
        this.his_take_no = his_take_no;
    }

}
