/*
 * Forwards messages to a java.util.logging logger named after the caller, at FINE level.
 */
package logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaLogger extends AbstractLogger {
    Logger logger;

    public JavaLogger(String name) {
        logger = Logger.getLogger(name);
    }

    @Override
    public void log(String msg) {
        // FINE is below the default INFO threshold, so these messages stay hidden unless a logger
        // or handler level is lowered.
        logger.log(Level.FINE, msg);
    }
}
