/*
 * Pairs a user name and password, which Jackson writes under the field names userName and
 * password.
 */
package com.lansaria.clearthreadjob.models.Login;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Login {
    @JsonProperty
    private String userName;

    @JsonProperty
    private String password;

    public  Login(String username, String password) {
        this.userName = username;
        this.password = password;
    }

}
