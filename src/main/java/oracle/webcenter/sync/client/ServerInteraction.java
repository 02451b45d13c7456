/*
 * A method annotation that is readable at runtime and names a call's mode as LOCAL, CACHED or
 * REMOTE; it defaults to REMOTE.
 */
package oracle.webcenter.sync.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface ServerInteraction {

    public enum Mode {
        LOCAL,
        CACHED,
        REMOTE
    }

    Mode mode() default Mode.REMOTE;

}
