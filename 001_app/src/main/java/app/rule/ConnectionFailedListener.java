/*
 * Abstract TriggerListener base type that adds no members of its own.
 */
package app.rule;

import app.data.TriggerListener;

public abstract class ConnectionFailedListener implements TriggerListener {}
