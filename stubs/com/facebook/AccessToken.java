// Stand-in for the Facebook SDK (com.facebook): holds the token string returned by the sign-in
// screen. It is NOT the real Facebook SDK.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
