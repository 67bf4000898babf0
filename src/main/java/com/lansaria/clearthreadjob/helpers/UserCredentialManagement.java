package com.lansaria.clearthreadjob.helpers;

/**
 * The signed-in user's name and password, kept for the session so that an expired token can be
 * renewed and the company's web pages can ask for them.
 */
public class UserCredentialManagement {
    public String userName;
    public String password;

    public void saveCredentialsToDB(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
