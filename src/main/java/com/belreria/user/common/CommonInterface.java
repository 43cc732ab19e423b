/*
 * Holds the callback interfaces that screens and helpers use to pass results back, such as a
 * selected item, a user record, scroll state or countdown ticks.
 */
package com.belreria.user.common;

import com.belreria.user.dao.entity.KeepTime;
import com.belreria.user.dao.entity.UserInfo;

public class CommonInterface {

    public interface OnChooseFinshListener {
        void returnChooseResult(String text, int id);
    }

    public interface AdsScrollIpl {
        void returnIsScroll(boolean isScroll);
    }

    public interface UserInfoIpl {
        void returnUserInfo(UserInfo mUserInfo);
    }

    /**
     * Called on each countdown update with the current KeepTime; ActivitySignUp reads its
     * remaining time and allow flag.
     */
    public interface AuthCodeIpl {
        void returnKeepTime(KeepTime mKeepTime);
    }
}
