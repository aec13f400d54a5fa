package DorneRio.Services;

/**
 * Exception thrown if access to user's Google account list is not available.
 */
public class GoogleAccountServices$NoAccessToGoogleAccountsList extends Exception {

}

// EOF
