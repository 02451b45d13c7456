// Stand-in for the ADF performance timers of the host application server: measures, reports nowhere.
package oracle.adf.share.perf;

import java.util.logging.Level;

public class Timer {
    private long startNanos = -1;
    private long elapsedNanos = 0;

    private Timer() {
    }

    public static Timer createTimer(Level level, String category, String name, String desc) {
        return new Timer();
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        if (startNanos >= 0) {
            elapsedNanos += System.nanoTime() - startNanos;
            startNanos = -1;
        }
    }

    public void cleanup() {
        startNanos = -1;
        elapsedNanos = 0;
    }
}
