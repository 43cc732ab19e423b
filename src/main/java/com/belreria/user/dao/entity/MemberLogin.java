package com.belreria.user.dao.entity;

/**
 * 登陆信息
 */
public class MemberLogin {
}
