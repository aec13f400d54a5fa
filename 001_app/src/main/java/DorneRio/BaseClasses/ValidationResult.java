package DorneRio.BaseClasses;

import app.data.TriggerInfo;

/**
 * The legacy classes' name for a validation outcome: a TriggerInfo whose flags and message are
 * also readable as isValid/valid and message.
 */
public class ValidationResult extends TriggerInfo {

    public final boolean isValid;
    public final boolean valid;
    public final String message;

    public ValidationResult(boolean isValid, boolean isWarning, int messageResId) {
        super(messageResId, isValid, isWarning);
        this.isValid = isValid;
        this.valid = isValid;
        this.message = label;
    }

    public ValidationResult(boolean isValid, String message) {
        super(message, isValid, false);
        this.isValid = isValid;
        this.valid = isValid;
        this.message = label;
    }

    /** A valid result with no message. */
    public static ValidationResult success() {
        return new ValidationResult(true, "");
    }

    public static ValidationResult valid() {
        return success();
    }

    public static ValidationResult createValid() {
        return success();
    }
}
