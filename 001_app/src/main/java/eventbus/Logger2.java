/*
 * Logging contract with a plain message form and a throwable-carrying form.
 */
package eventbus;

import java.util.logging.Level;

public interface Logger2 {

    void log(Level level, String msg);

    void logThrowable(Level level, String msg, Throwable th);

}
