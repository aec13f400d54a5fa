package com.intel.context.service;

/**
 * Error codes returned by the framework, its sources and interfaces.
 */
public enum CFException$ErrorCode {
    /** No Error. */
    CFERROR_SUCCESS(0),

    /** Internal Error. */
    CFERROR_INTERNAL(1),

    /** Request is not implemented. */
    CFERROR_NOT_IMPLEMENTED(2),

    /** Invalid parameter. */
    CFERROR_INVALID_PARAM(3),

    /** Attribute Not Found. */
    CFERROR_NOT_FOUND(4),

    /** Memory allocation attempt failed. */
    CFERROR_MEMORY_ALLOC_FAILED(5),

    /**
     * Server's DB isn't initialized i.e. no policies are set. The client can
     * still call get policies with value "All".
     */
    CFERROR_NOT_INITIALIZED(6),

    /**
     * Generic Access Denied error due. No Access Requests/policies are defined
     * for the application
     */
    CFERROR_ACCESS_DENIED(7),

    /**
     * Holds 8, keeping every code equal to its position. setErrCode(int) relies on that.
     */
    FREE(8),

    /** Policies Exists But Not For Client Thus Access Is Denied. */
    CFERROR_CLIENT_NO_POLICIES_MATCH(9),

    /** Policies not set in context source. */
    CFERROR_POLICY_NOSETID(10),

    /** Unknown Policy Format (i.e maxLength). */
    CFERROR_POLICY_FORMAT(11),

    /** No Policy ID sent to remove Policy. */
    CFERROR_POLICY_NOID(12),

    /** The requested resource could not be located. */
    CFERROR_POLICY_NORESOURCE(13),

    /** Fatal framework errors. */
    CFERROR_FATAL_ERROR(14),

    /** Access is denied according to DB. */
    CFERROR_ACCESS_DENIED_ERROR_DB(15),

    /**
     * Credentials Not Correctly formatted, not authenticated or it doesn't
     * exist.
     */
    CFERROR_INVALID_CREDENTIALS(16),

    /** Exists in list but access not defined. */
    CFERROR_ACCESS_NOT_DEFINED(17);

    /**
     * Codes must match the declaration positions, because setErrCode(int) indexes values() with
     * them. readFromParcel also writes this field on the shared constant.
     */
    int code;

    CFException$ErrorCode(final int val) {
        code = val;
    }

    /**
     * @return integer representing error code.
     */
    public int getCode() {
        return code;
    }
}
