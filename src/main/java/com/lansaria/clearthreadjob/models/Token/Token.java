/*
 * Maps the Success, Token and RoleName keys of a token response, and tokenError binds under its
 * own field name.
 */
package com.lansaria.clearthreadjob.models.Token;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Token {

    @JsonProperty("Success")
    public boolean Success;

    @JsonProperty("Token")
    public String Token;

    @JsonProperty("RoleName")
    public String roleName;

    public com.lansaria.clearthreadjob.models.APIResponse.Error tokenError;
}
