/*
 * Declares string keys for member, patient, consult, doctor and order values; IntentKey implements
 * this interface, so these keys are also reachable through it.
 */
package com.belreria.user.config;

public interface DataKey {
	public static final String MEMBER_ID = "memberid";
	public static final String SERVICE_TYPE = "serviceType";
	public static final String PATIETN_ID = "patientId";
	public static final String PATIETN_SEX = "patientSex";
	public static final String PATIETN_NAME = "patientName";
	
	public static final String CONSULT_ID = "consultid";
	public static final String DOCTOR_ID = "doctorId";
	public static final String ORDER_STATE = "orderState";
}
