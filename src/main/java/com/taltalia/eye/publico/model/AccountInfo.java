/*
 * Serializable credential holder. Its login constructor sets the local-login flag, and its
 * registration constructor sets an email while leaving localLogin false.
 */
package com.taltalia.eye.publico.model;

import java.io.Serializable;

/**
 * Account credentials for login and registration. A local login uses the device list on this
 * phone and no account server.
 */
public class AccountInfo implements Serializable {
    private String username;
    private String pwd;
    private String email;
    /**
     * Starts false; only the three-argument login constructor or setLocalLogin can change it.
     */
    private boolean localLogin;

    public AccountInfo() {
    }

    public AccountInfo(String username, String pwd, boolean localLogin) {
        this.username = username;
        this.pwd = pwd;
        this.localLogin = localLogin;
    }

    public AccountInfo(String username, String pwd, String email) {
        this.username = username;
        this.pwd = pwd;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * There is no setter, so email is set only by the registration constructor and stays null
     * otherwise.
     */
    public String getEmail() {
        return email;
    }

    public boolean isLocalLogin() {
        return localLogin;
    }

    public void setLocalLogin(boolean localLogin) {
        this.localLogin = localLogin;
    }
}
