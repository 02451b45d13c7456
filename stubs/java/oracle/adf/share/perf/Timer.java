// Stand-in for the ADF performance timers of the host application server: records nothing.
package oracle.adf.share.perf;

import java.util.logging.Level;

public class Timer {
    private Timer() {
    }

    public static Timer createTimer(Level level, String category, String name, String desc) {
        return new Timer();
    }

    public void start() {
    }

    public void stop() {
    }

    public void cleanup() {
    }
}
