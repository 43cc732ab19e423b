/*
 * Empty type with no fields or methods; instances carry no data.
 */
package com.belreria.user.dao.entity;

public class MessageError {
}
