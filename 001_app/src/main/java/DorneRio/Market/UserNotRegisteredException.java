package DorneRio.Market;

/**
 * Exception thrown when the user is not registered.
 */
public class UserNotRegisteredException extends Exception {

    /**
     * Carries no extra data; the exception type alone signals the condition.
     */
    private static final long	serialVersionUID	= 1L;

}

// EOF
