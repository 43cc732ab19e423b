/*
 * Declares an empty class; it has no members beyond the default constructor.
 */
package com.belreria.user.dao.entity;

public class ConsultDoctor {

}
