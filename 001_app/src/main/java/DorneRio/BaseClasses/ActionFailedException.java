package DorneRio.BaseClasses;

import android.content.Intent;

import app.data.Action;

/**
 * Carries the failed action plus an optional reason and notification intent. Constructors that
 * omit them leave those fields null.
 */
public class ActionFailedException extends Exception {

    private static final long		serialVersionUID	= 1L;

    /**
     * Creates a new ActionFailedException instance with failure reason.
     * @param failedAction The action that failed
     * @param FailReason The reason due to which the action has failed
     */
    public ActionFailedException(Action failedAction, String FailReason) {
        m_failedAction = failedAction;
        m_failureReason = FailReason;
    }

    /**
     * Variant that also carries an intent, readable through getActionNotificationIntent().
     */
    public ActionFailedException(Action failedAction, String failReason, Intent actionNotificationIntent) {
        m_failedAction = failedAction;
        m_failureReason = failReason;
        m_actionNotificationIntent = actionNotificationIntent;
    }

    /**
     * Creates a new ActionFailedException instance without failure reason.
     * @param failedAction The action that failed
     */
    public ActionFailedException(Action failedAction) {
        m_failedAction = failedAction;
    }

    // Member fields
    private Action	m_failedAction;
    private String	m_failureReason;
    private Intent  m_actionNotificationIntent;

    // Member access methods

    public final Action getFailedAction() {
        return m_failedAction;
    }

    public final String getFailureReason() {
        return m_failureReason;
    }

    /**
     * Null unless the three-argument constructor was used.
     */
    public final Intent getActionNotificationIntent() {
        return m_actionNotificationIntent;
    }
}

// EOF
