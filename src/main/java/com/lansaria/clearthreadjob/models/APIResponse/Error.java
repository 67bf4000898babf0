/*
 * Error details from a server reply: the message and code come from JSON, while the HTTP status is
 * set by calling code.
 */
package com.lansaria.clearthreadjob.models.APIResponse;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Error {
    @JsonProperty("Message")
    public String Message;
    @JsonProperty("ErrorCode")
    public int ErrorCode;
    /**
     * Skipped in both directions by Jackson, so it keeps the default 0 until code assigns it.
     */
    @JsonIgnore
    public int httpReturnedCode;
}
