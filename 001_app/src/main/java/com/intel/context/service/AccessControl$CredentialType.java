package com.intel.context.service;

/**
 * Types of credentials to assert.
 */
public enum AccessControl$CredentialType {
    /**
     * XACML request as a set of attributes asserted by third party app
     * regarding the current caller.
     */
    XACML_REQUEST_ATTRIBUTES_APP_ASSERTED(0);

    /**
     * Sent over the binder by assertCredentials. It is set explicitly, not taken from the ordinal.
     */
    int code;

    AccessControl$CredentialType(final int val) {
        code = val;
    }

    /**
     * @return integer representing asserted credential.
     */
    public int getCode() {
        return code;
    }

}
