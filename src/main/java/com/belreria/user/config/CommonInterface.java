/*
 * Groups small callback interfaces that hand a result back to a caller: a chosen name and id, a
 * scroll flag, a KeepTime or a UserInfo.
 */
package com.belreria.user.config;

import com.belreria.user.dao.entity.KeepTime;
import com.belreria.user.dao.entity.UserInfo;

public class CommonInterface {

    public interface OnChooseFinshListener {

        void returnChooseResult(String name, int ids);
    }

    public interface AdsScrollIpl {
        void returnIsScroll(boolean isScroll);
    }

    public interface AuthCodeIpl {
        void returnKeepTime(KeepTime keepTime);
    }

    public interface UserInfoIpl {
        void returnUserInfo(UserInfo info);
    }

}
