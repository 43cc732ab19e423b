package com.belreria.user.dao.entity;

/**
 * 电话咨询服务（只作为字段类型出现，没有用到的属性）
 */
public class PhoneService {

}
