package settings;

/**
 * The app settings handed on when the app starts.
 */
public interface AppSettings {
}
