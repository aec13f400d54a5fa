package com.lorlara.automateitplugin.sdk;

/**
 * The answer of a plugin item to the host's validateData call: whether the user's field values
 * can be used and, when not, the message the host shows.
 */
public final class ValidationResult {
	private final boolean valid;
	private final String errorMessage;

	public ValidationResult(boolean valid, String errorMessage) {
		this.valid = valid;
		this.errorMessage = errorMessage;
	}

	public boolean isValid() {
		return valid;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
