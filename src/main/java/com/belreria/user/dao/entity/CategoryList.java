/*
 * Serializable record that flattens schedule, visit-limit, doctor, department and institution
 * values into one object. Most fields are public, so callers may read them directly or through the
 * matching getters and setters, and both routes see the same value. CITY_ID and CITY_NAME are
 * private and reachable only through their accessors. A six-argument constructor fills institution
 * fields only, and toString lists every field except the two city fields.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * Declares a fixed serialVersionUID, so adding or removing fields keeps the stream id, and fields
 * missing from older serialized data are left at their defaults when it is read.
 */
public class CategoryList implements Serializable {
	/**
	 * 排班信息
	 */
	private static final long serialVersionUID = 1L;
//	OutdocInfo,医生排班表
	public String AREA_ID;// 院区id
	public String AREA_NAME;// 院区名称
	/**
	 * Detl carries a field with the same name and meaning, so a schedule and its time slots can be
	 * paired by this value.
	 */
	public String SCHEDULE_ID;// 排班ID
	public String DOCTOR_ID; // 医生ID
	public String DOCTOR_NAME; // 医生姓名
	public String TO_DATE; // 就诊日期
	public String TIME_TYPE_DESC; // 时段
	public String LEVEL_NAME; // 专长
	/**
	 * Stored as a double, so sums such as 0.1 plus 0.2 are not exact; round before display or
	 * equality checks.
	 */
	public double GUAHAO_AMT; // 费用
	/**
	 * Defaults to 0 when unset, which looks the same as a schedule with nothing left to book.
	 */
	public int LEFT_NUM; // 剩余可预约数
	public String yuyue_id;//预约号
	public String order_no;//订单编号
	public String his_take_no;//取号码
//	OutdocLimit，就诊限制条件
	public String TREAT_LIMIT;// 取号要求，若无，则代表网络预约取号;1电子就诊卡,0自身（如空约、现场）
	//OutdocDoctor，医生信息表
	public String EXPERT;//  是否专家
	/**
	 * EXPERT and ZCID are Strings, not booleans or ints, so checks on them compare text.
	 */
	public String ZCID;// 职称
	public String CAT_NO;// 分类编号
//	OutdocDep,科室信息表
	public String DEP_ID;// 科室编号
	public String DEP_NAME;// 科室名称
//	OutdocUnitBase,机构信息表
	public String UNIT_ID;//机构ID
	public String UNIT_NAME ;//中文名称
	public String ADDRESS;//中文地址
	public String PHONE;//电话
	public String URL;//链接
	public String IMAGE;//图片
	public String UNIT_LEVEL;//等级
	public String UNIT_DETAIL;//简介
	public String UNIT_SERVICE;//服务
	public String UNIT_CLASS;//分类
	public String UNIT_ALIAS;//别名
	public String UNIT_SPELL;//拼音
	public String PAY_METHODS;// 支付方式
	/**
	 * Private unlike the other fields and absent from toString, so debug output never shows the
	 * city.
	 */
	private String CITY_ID;//城市ID
	private String CITY_NAME;//城市名称
	/**
	 * Accessors below only read and write the fields, with no checks or conversion, so null passes
	 * through unchanged.
	 */
	public String getSCHEDULE_ID() {
		return SCHEDULE_ID;
	}
	public void setSCHEDULE_ID(String sCHEDULE_ID) {
		SCHEDULE_ID = sCHEDULE_ID;
	}
	
	public String getDOCTOR_ID() {
		return DOCTOR_ID;
	}
	public void setDOCTOR_ID(String dOCTOR_ID) {
		DOCTOR_ID = dOCTOR_ID;
	}
	public String getLEVEL_NAME() {
		return LEVEL_NAME;
	}
	public void setLEVEL_NAME(String lEVEL_NAME) {
		LEVEL_NAME = lEVEL_NAME;
	}
	/**
	 * The lower-case fields keep their spelling in accessor names, e.g. getYuyue_id and
	 * setOrder_no.
	 */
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
	public double getGUAHAO_AMT() {
		return GUAHAO_AMT;
	}
	public void setGUAHAO_AMT(double gUAHAO_AMT) {
		GUAHAO_AMT = gUAHAO_AMT;
	}
	public String getTIME_TYPE_DESC() {
		return TIME_TYPE_DESC;
	}
	public void setTIME_TYPE_DESC(String tIME_TYPE_DESC) {
		TIME_TYPE_DESC = tIME_TYPE_DESC;
	}
	public String getTO_DATE() {
		return TO_DATE;
	}
	public void setTO_DATE(String tO_DATE) {
		TO_DATE = tO_DATE;
	}
	public String getAREA_ID() {
		return AREA_ID;
	}
	public void setAREA_ID(String aREA_ID) {
		AREA_ID = aREA_ID;
	}
	public String getAREA_NAME() {
		return AREA_NAME;
	}
	public void setAREA_NAME(String aREA_NAME) {
		AREA_NAME = aREA_NAME;
	}
	public String getTREAT_LIMIT() {
		return TREAT_LIMIT;
	}
	public void setTREAT_LIMIT(String tREAT_LIMIT) {
		TREAT_LIMIT = tREAT_LIMIT;
	}
	public String getEXPERT() {
		return EXPERT;
	}
	public void setEXPERT(String eXPERT) {
		EXPERT = eXPERT;
	}
	public String getZCID() {
		return ZCID;
	}
	public void setZCID(String zCID) {
		ZCID = zCID;
	}
	public String getDOCTOR_NAME() {
		return DOCTOR_NAME;
	}
	public void setDOCTOR_NAME(String dOCTOR_NAME) {
		DOCTOR_NAME = dOCTOR_NAME;
	}
	public String getCAT_NO() {
		return CAT_NO;
	}
	public void setCAT_NO(String cAT_NO) {
		CAT_NO = cAT_NO;
	}
	public String getDEP_ID() {
		return DEP_ID;
	}
	public void setDEP_ID(String dEP_ID) {
		DEP_ID = dEP_ID;
	}
	public String getDEP_NAME() {
		return DEP_NAME;
	}
	public void setDEP_NAME(String dEP_NAME) {
		DEP_NAME = dEP_NAME;
	}
	/**
	 * Read and written as int, matching the field.
	 */
	public int getLEFT_NUM() {
		return LEFT_NUM;
	}
	public void setLEFT_NUM(int lEFT_NUM) {
		LEFT_NUM = lEFT_NUM;
	}
	public String getUNIT_ID() {
		return UNIT_ID;
	}
	public void setUNIT_ID(String uNIT_ID) {
		UNIT_ID = uNIT_ID;
	}
	public String getUNIT_NAME() {
		return UNIT_NAME;
	}
	public void setUNIT_NAME(String uNIT_NAME) {
		UNIT_NAME = uNIT_NAME;
	}
	public String getADDRESS() {
		return ADDRESS;
	}
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	public String getPHONE() {
		return PHONE;
	}
	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getIMAGE() {
		return IMAGE;
	}
	public void setIMAGE(String iMAGE) {
		IMAGE = iMAGE;
	}
	public String getUNIT_LEVEL() {
		return UNIT_LEVEL;
	}
	public void setUNIT_LEVEL(String uNIT_LEVEL) {
		UNIT_LEVEL = uNIT_LEVEL;
	}
	public String getUNIT_DETAIL() {
		return UNIT_DETAIL;
	}
	public void setUNIT_DETAIL(String uNIT_DETAIL) {
		UNIT_DETAIL = uNIT_DETAIL;
	}
	public String getUNIT_SERVICE() {
		return UNIT_SERVICE;
	}
	public void setUNIT_SERVICE(String uNIT_SERVICE) {
		UNIT_SERVICE = uNIT_SERVICE;
	}
	public String getUNIT_CLASS() {
		return UNIT_CLASS;
	}
	public void setUNIT_CLASS(String uNIT_CLASS) {
		UNIT_CLASS = uNIT_CLASS;
	}
	public String getUNIT_ALIAS() {
		return UNIT_ALIAS;
	}
	public void setUNIT_ALIAS(String uNIT_ALIAS) {
		UNIT_ALIAS = uNIT_ALIAS;
	}
	public String getUNIT_SPELL() {
		return UNIT_SPELL;
	}
	public void setUNIT_SPELL(String uNIT_SPELL) {
		UNIT_SPELL = uNIT_SPELL;
	}
	public String getPAY_METHODS() {
		return PAY_METHODS;
	}
	public void setPAY_METHODS(String pAY_METHODS) {
		PAY_METHODS = pAY_METHODS;
	}
	public String getCITY_ID() {
		return CITY_ID;
	}
	public void setCITY_ID(String cITY_ID) {
		CITY_ID = cITY_ID;
	}
	public String getCITY_NAME() {
		return CITY_NAME;
	}
	public void setCITY_NAME(String cITY_NAME) {
		CITY_NAME = cITY_NAME;
	}
	
	/**
	 * Leaves every field at its default: null for Strings and 0 for GUAHAO_AMT and LEFT_NUM.
	 */
	public CategoryList() {
		super();
	}
	
	/**
	 * Parameter order is name, address, phone, level, detail, service, all Strings, so two swapped
	 * arguments still compile; e.g. new CategoryList("A","B","C","D","E","F") sets UNIT_NAME "A"
	 * and UNIT_SERVICE "F" and leaves UNIT_ID, SCHEDULE_ID and the rest null.
	 */
	public CategoryList(String uNIT_NAME, String aDDRESS, String pHONE, String uNIT_LEVEL, String uNIT_DETAIL,
			String uNIT_SERVICE) {
		super();
		UNIT_NAME = uNIT_NAME;
		ADDRESS = aDDRESS;
		PHONE = pHONE;
		UNIT_LEVEL = uNIT_LEVEL;
		UNIT_DETAIL = uNIT_DETAIL;
		UNIT_SERVICE = uNIT_SERVICE;
	}
	/**
	 * String concatenation prints unset fields as "null" instead of throwing, so this works on
	 * partly filled objects.
	 */
	@Override
	public String toString() {
		return "CategoryList [AREA_ID=" + AREA_ID + ", AREA_NAME=" + AREA_NAME + ", SCHEDULE_ID=" + SCHEDULE_ID
				+ ", DOCTOR_ID=" + DOCTOR_ID + ", DOCTOR_NAME=" + DOCTOR_NAME + ", TO_DATE=" + TO_DATE
				+ ", TIME_TYPE_DESC=" + TIME_TYPE_DESC + ", LEVEL_NAME=" + LEVEL_NAME + ", GUAHAO_AMT=" + GUAHAO_AMT
				+ ", LEFT_NUM=" + LEFT_NUM + ", yuyue_id=" + yuyue_id + ", order_no=" + order_no + ", his_take_no="
				+ his_take_no +", TREAT_LIMIT=" + TREAT_LIMIT + ", EXPERT=" + EXPERT + ", ZCID=" + ZCID
				+ ", CAT_NO=" + CAT_NO + ", DEP_ID=" + DEP_ID + ", DEP_NAME=" + DEP_NAME + ", UNIT_ID=" + UNIT_ID
				+ ", UNIT_NAME=" + UNIT_NAME + ", ADDRESS=" + ADDRESS + ", PHONE=" + PHONE + ", URL=" + URL
				+ ", IMAGE=" + IMAGE + ", UNIT_LEVEL=" + UNIT_LEVEL + ", UNIT_DETAIL=" + UNIT_DETAIL
				+ ", UNIT_SERVICE=" + UNIT_SERVICE + ", UNIT_CLASS=" + UNIT_CLASS + ", UNIT_ALIAS=" + UNIT_ALIAS
				+ ", UNIT_SPELL=" + UNIT_SPELL + ", PAY_METHODS=" + PAY_METHODS + "]";
	}
}
