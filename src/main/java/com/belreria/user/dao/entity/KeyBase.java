/*
 * Fixed string keys for chat other-id, consult-id and type values.
 */
package com.belreria.user.dao.entity;

public class KeyBase {
  public static final String CHAT_OTHERID = "otherid";
  public static final String CHAT_CONSULTID = "consultid";
  public static final String CHAT_TYPE = "type";
}
