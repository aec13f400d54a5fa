/*
 * Names each token issuer; toString gives its lowercase identifier, so GOOGLE prints as "google".
 */
package com.intel.context.auth;

public enum Provider {
    INTEL("intel"),
    GOOGLE("google"),
    FACEBOOK("facebook"),
    RENREN("renren");

    private String identifier;

    Provider(String identifier){
        this.identifier = identifier;
    }

    public final String toString(){
        return this.identifier;
    }

}
