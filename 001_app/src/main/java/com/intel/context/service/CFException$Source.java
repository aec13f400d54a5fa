package com.intel.context.service;

/**
 * Source of error.
 * <ul>
 * <li>CFERROR_SRC_UNKNOWN</li>
 * <li>CFERROR_SRC_FRAMEWORK</li>
 * <li>CFERROR_SRC_SOURCE</li>
 * <li>CFERROR_SRC_INTERFACE</li>
 * <li>CFERROR_SRC_TRANSPORT</li>
 * <li>CFERROR_SRC_FRAMEWORK_POLICYENGINE</li>
 * <li>CFERROR_SRC_FRAMEWORK_STORE</li>
 * <li>CFERROR_SRC_FRAMEWORK_HISTORICALENGINE</li>
 * </ul>
 */
public enum CFException$Source {
    /** Unknown Source. */
    CFERROR_SRC_UNKNOWN(0),

    /** Original source value. */
    CFERROR_SRC_FRAMEWORK(1),

    /** Errors that come from context sources. */
    CFERROR_SRC_SOURCE(2),

    /** Errors that come from interface. */
    CFERROR_SRC_INTERFACE(3),

    /** Errors that come from transport. */
    CFERROR_SRC_TRANSPORT(4),

    /** Source is policy engine. */
    CFERROR_SRC_FRAMEWORK_POLICYENGINE(5),

    /** Source is store. */
    CFERROR_SRC_FRAMEWORK_STORE(6),

    /** Source is historical engine. */
    CFERROR_SRC_FRAMEWORK_HISTORICALENGINE(7);

    /**
     * Codes must match the declaration positions, because setSource(int) indexes values() with the
     * received value. readFromParcel also writes this field.
     */
    int code;

    CFException$Source(final int val) {
        code = val;
    }

    /**
     * @return integer representing the source of an error.
     */
    public int getCode() {
        return code;
    }
}
