/*
 * Holds a username, password and remember flag. Credentials count as complete only when both
 * username and password are non-null.
 */
package cc.vpn.domain;

import app.util.DigestUtil;

public class UserCredentials {

    private String username;
    private String password;
    private boolean remember;

    public UserCredentials(String username, String password, Boolean remember) {
        this.username = username;
        this.password = password;
        // Unboxing means a null remember argument throws NullPointerException.
        this.remember = remember.booleanValue();
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isComplete() {
        return this.username != null && this.password != null;
    }

    public boolean isRemembered() {
        return this.remember;
    }

    public String getMaskedPassword() {
        // Returns DigestUtil.sha1Hex of the password, or an empty string when the password is
        // null.
        return this.password != null ? DigestUtil.sha1Hex(this.password) : "";
    }
}
