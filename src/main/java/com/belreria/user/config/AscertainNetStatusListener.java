/*
 * Callback that reports whether a network check ended in error.
 */
package com.belreria.user.config;

public interface AscertainNetStatusListener {

    public void ascertainNetStatus(boolean isError);
}
