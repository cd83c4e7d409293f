/*
 * A mutable holder for the token fields the kit server returns, set and read one by one with no
 * checks.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * The kit server's OAuth2 token for the signed-in user.
 */
public class UserToken {
    private String access_token;
    private String token_type;
    /**
     * In OAuth2 this is the token's lifetime counted from when it was issued, not an expiry time;
     * it is stored as received.
     */
    private long expires_in;
    private String refresh_token;
    /**
     * Kept alongside the token, but nothing here ties it to access_token.
     */
    private String mqtt_password;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getMqtt_password() {
        return mqtt_password;
    }

    public void setMqtt_password(String mqtt_password) {
        this.mqtt_password = mqtt_password;
    }
}
