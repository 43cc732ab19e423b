package com.belreria.user.dao.entity;

/**
 * 科室（只作为列表的元素类型出现，没有用到的属性）
 */
public class Department {

}
