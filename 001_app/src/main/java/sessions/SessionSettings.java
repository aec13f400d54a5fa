package sessions;

import config.SettingsSource;
import timing.TimeoutValue;

/**
 * Session settings read from one source; each getter returns null when the source does not set
 * the value.
 */
public interface SessionSettings {
    Boolean isSessionsEnabled();

    Double getSamplingRate();

    TimeoutValue getSessionRestartTimeout();

    Object updateSettings(SettingsSource settingsSource);
}
