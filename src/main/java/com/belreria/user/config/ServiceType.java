/*
 * Defines int codes 10 to 18 for service kinds and maps each code to a display name through
 * getServiceName.
 */
package com.belreria.user.config;

public class ServiceType {

	public final static int LINE_TYPE = 10;
	public final static int PHONE_TYPE = 11;
	public final static int PRIVATE_TYPE = 12;
	public final static int VISIT_TYPE = 13;
	public final static int VOLUNTEER_TYPE = 14;
	public final static int EXPERT_TYPE = 15;
	public final static int FREE_TYPE = 16;
	public final static int OFFER_REWARD = 17;
	public final static int PLUS_NUM = 18;

	/**
	 * Returns the Chinese label for each of the nine codes; any other value, such as 9 or 19,
	 * matches no case and yields the empty string rather than null.
	 */
	public static String getServiceName(int serviceType) {
		String out="";
		switch (serviceType) {
		case ServiceType.LINE_TYPE:
			out = "在线咨询";
			break;
		case ServiceType.PHONE_TYPE:
			out = "电话咨询";
			break;
		case ServiceType.PRIVATE_TYPE:
			out = "私人医生";
			break;
		case ServiceType.VISIT_TYPE:
			out = "医生上门";
			break;
		case ServiceType.VOLUNTEER_TYPE:
			out = "专题义诊";
			break;
		case ServiceType.EXPERT_TYPE:
			out = "专家义诊";
			break;
		case ServiceType.FREE_TYPE:
			out = "免费咨询";
			break;
		case ServiceType.PLUS_NUM:
			out = "加号申请";
			break;
		case ServiceType.OFFER_REWARD:
			out = "悬赏咨询";
			break;
		}
		return out;
	}
}
