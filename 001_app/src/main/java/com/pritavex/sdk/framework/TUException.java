package com.pritavex.sdk.framework;

/**
 * This class is responsible for handling the exceptions of the SDK.
 * It will then give a clear error message in order to resolve onboarding problems.
 */
public class TUException extends Exception {
    /** Constant defining certificate not in right specified format error message. */
    protected static final String ERROR_INVALID_CERTIFICATE_FORMAT = "The Certificate provided is not a valid Base64 encoded certificate.";
    /** Constant defining Not Initialized error message. */
    protected static final String ERROR_NOT_INITIALIZED = "Initialization Exception. Please initialize the SDK.";
    /** Constant defining Missing API key error message. */
    protected static final String ERROR_MISSING_API_KEY = "Missing API key. Please initialize with a valid API key.";
    /** Constant defining Invalid API key error message. */
    protected static final String ERROR_INVALID_API_KEY = "Your Acme API Key is an invalid API key. Please initialize with a valid API key.";
    /** Constant defining Missing Application Reference error message. */
    protected static final String ERROR_MISSING_APPLICATION_REFERENCE = "Missing application reference. Please initialize with application reference.";
    /** Constant defining Missing Manifest Entry error message. */
    protected static final String ERROR_MISSING_MANIFEST_DECLARATION = "Missing %s declaration. Please add the '%s' to your app manifest.";
    /** Constant defining Invalid Service Name error message. */
    protected static final String ERROR_INVALID_SERVICE_NAME = "The service name must be TutelaSDKService but instead it is %s.";
    /** Constant defining Invalid Service Class error message. */
    protected static final String ERROR_INVALID_SERVICE_CLASS = "The Service passed is NULL or is not extending TutelaSDKService.class.";
    /** Constant defining SDK Configuration is missing error message. */
    protected static final String ERROR_MISSING_CONFIG = "TutelaSDKConfig is null. Please add valid TutelaSDKConfig.";
    /** Constant defining SDK has already been initialized error message. */
    protected static final String ERROR_ALREADY_INITIALIZED = "SDK has already been initialized. Please set the configuration before calling initialize methods.";
    /** Constant defining the Invalid Context error message. */
    protected static final String ERROR_INVALID_CONTEXT = "Context passed into SDK is missing or not an application context.";
    /** Constant defining the value out of range error message. */
    protected static final String ERROR_VALUE_OUT_OF_RANGE = "Specified value is below minimum or above maximum threshold. See the Documentation for help.";
    /** Constant a device registration exception error message. */
    protected static final String ERROR_DEVICE_NOT_REGISTERED = "This device is currently not registered. Please register the SDK using the API call provided to continue.";
    /** Constant a Device Not Supported error message. */
    protected static final String ERROR_DEVICE_NOT_SUPPORTED = "This device is currently not supported.";
    /** Constant a Security Check Failed error message. */
    protected static final String ERROR_SECURITY_CHECK_FAILED = "Device has failed security check.";
    /** Constant for a Certificate Decode Exception error message. */
    protected static final String ERROR_CERTIFICATE_DECODE_FAILED = "The Certificate provided failed during Base64 decode.";
    /** Constant for certificate expiration error message. */
    protected static final String ERROR_CERTIFICATE_EXPIRED = "The Certificate provided has already expired. Please check the validity of the provided certificate.";
    /** Constant for certificate not valid yet error message. */
    protected static final String ERROR_CERTIFICATE_NOT_YET_VALID = "The Certificate provided is not valid yet.";
    /** exception name. */
    String exceptionName = "Exception";
    /** Constructor. */
    public TUException() {
        // No detail message is given, so getMessage() returns null for this instance.
        super();
        // The name stays "Exception" whenever no message is supplied, so getException() never
        // returns null for this constructor.
        exceptionName = "Exception";
    }


    /**
     * This method returns the current exception.
     * @return Exception name.
     */
    public String getException() {
        // Returns the stored name string, not a Throwable. After the string constructor, this
        // matches getMessage().
        return exceptionName;
    }

    /**
     * Constructor.
     * @param s exception name.
     */
    public TUException(String s) {
        // The same string becomes both the detail message and the exception name, so getMessage()
        // and getException() return the same value. A null s leaves both null instead of falling
        // back to "Exception". Templates such as ERROR_MISSING_MANIFEST_DECLARATION still contain
        // %s placeholders and must be filled, for example with String.format, before being passed
        // here, or the placeholders show up literally.
        super(s);
        // Replaces the "Exception" default set by the field initializer.
        exceptionName = s;
    }
}
