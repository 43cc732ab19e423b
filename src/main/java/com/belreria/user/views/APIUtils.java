package com.belreria.user.views;

import android.os.Build;

public class APIUtils {

    /**
     * Simple boolean check on whether we have Honeycomb APIs available.
     */
    public static boolean hasHoneycomb() {
        // Honeycomb is API level 11, which introduced View.setRotation.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

  
}
