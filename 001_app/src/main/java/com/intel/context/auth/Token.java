/*
 * Holds one token string with its issuing Provider and, when known, its type and refresh token.
 * The two-argument constructor leaves type and refresh token null, and
 * AuthInternal.refreshAccessToken declines to refresh such a token.
 */
package com.intel.context.auth;

public final class Token {

    private String token;
    private Provider provider;
    private String tokenType;
    private String refreshToken;

    public Token(String token, String tokenType, String refreshToken, Provider provider) {
        this.token = token;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.provider = provider;
    }

    public Token(String token, Provider provider){
        this.token = token;
        this.provider = provider;
    }

    public String getToken() {
        return this.token;
    }

    public Provider getProvider() {
        return this.provider;
    }

    public String getTokenType(){
        return this.tokenType;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

}
