// Stand-in for the DMS execution context of the vendor's middleware: one execution id (ECID) per thread.
package oracle.dms.context;

import java.util.UUID;

public class ExecutionContext {
    private static final ThreadLocal<ExecutionContext> s_current = new ThreadLocal<ExecutionContext>() {
        @Override
        protected ExecutionContext initialValue() {
            return new ExecutionContext(UUID.randomUUID().toString());
        }
    };

    private final String ecid;

    private ExecutionContext(String ecid) {
        this.ecid = ecid;
    }

    /** The calling thread's context, created on first use. */
    public static ExecutionContext get() {
        return s_current.get();
    }

    /** The context in the form passed on to another tier. */
    public String wrap() {
        return ecid;
    }
}
