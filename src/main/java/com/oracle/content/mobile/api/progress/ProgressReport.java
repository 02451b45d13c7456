/*
 * Mutable holder of one progress update: a percentage, bytes done, bytes total and an optional
 * name.
 */
package com.oracle.content.mobile.api.progress;

import java.text.MessageFormat;

public final class ProgressReport {
    /**
     * The percent sign is quoted as a literal; arguments 0, 1 and 2 are Progress, RawProgress and
     * RawTotal, and the last two are formatted as integers.
     */
    private final String TO_STRING_TEMPLATE = "[Progress Report] {0,number}'%' {1,number,integer}/{2,number,integer} units";
    /**
     * Progress.
     */
    public int Progress = 0;
    /**
     * Progress in absolute units (bytes).
     */
    public long RawProgress = 0;
    /**
     * Total in absolute units (bytes).
     */
    public long RawTotal = 0;

    public String Name = null;

    public String toString() {
        return MessageFormat.format(
                TO_STRING_TEMPLATE,
                this.Progress,
                this.RawProgress,
                this.RawTotal
        );
    }

}
