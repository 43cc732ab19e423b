/*
 * Declares an empty class with no fields or methods.
 */
package com.belreria.user.views;

public class MySrollView {
}
