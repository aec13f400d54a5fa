package DorneRio.Services;

/**
 * Google account services.
 */
public final class GoogleAccountServices {

/**
 * Exception thrown if access to user's Google account list is not available.
 */
public static class NoAccessToGoogleAccountsList extends Exception {

}
}
