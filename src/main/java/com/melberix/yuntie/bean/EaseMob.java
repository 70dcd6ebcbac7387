package com.melberix.yuntie.bean;

import java.io.Serializable;

/**
 * The member's chat (环信) account sent with the login and user info.
 */
public class EaseMob implements Serializable {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
