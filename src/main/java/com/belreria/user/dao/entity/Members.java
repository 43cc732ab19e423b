package com.belreria.user.dao.entity;

/**
 * 成员信息
 */
public class Members {
}
