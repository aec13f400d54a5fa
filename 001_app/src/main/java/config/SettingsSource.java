package config;

/**
 * Where updated session settings come from.
 */
public interface SettingsSource {
}
