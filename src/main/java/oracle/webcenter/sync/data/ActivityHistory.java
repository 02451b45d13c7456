/*
 * Carries one page of activity records together with paging counts, as given by the caller. Each
 * Activity is a fixed record of one event: its fields are set only in its constructor and read
 * through getters.
 */
package oracle.webcenter.sync.data;

import java.util.Collection;
import java.util.Date;

public final class ActivityHistory {
    private Collection<Activity> activities;
    private int numActivities;
    private boolean hasMoreActivities;
    private int totalActivityCount;

    /**
     * Nothing is checked or derived here. The collection is stored as passed, and numActivities is
     * not compared with its size.
     */
    public ActivityHistory(final Collection<Activity> activities, final int numActivities, final boolean hasMoreActivities, final int totalActivityCount) {
        this.activities = activities;
        this.numActivities = numActivities;
        this.hasMoreActivities = hasMoreActivities;
        this.totalActivityCount = totalActivityCount;
    }

    public Collection<Activity> getActivities() {
        return activities;
    }

    /**
     * Returns the count given to the constructor, not activities.size(), so the two can differ.
     */
    public int getActivityCount() {
        return numActivities;
    }

    /**
     * A flag set by the caller, not worked out from the counts.
     */
    public boolean hasMoreActivities() {
        return hasMoreActivities;
    }

    public int getTotalActivityCount() {
        return totalActivityCount;
    }

    /**
     * The getters drop the d or f prefix from the field names, so getType reads dActivityType and
     * getItemGUID reads fItemGUID.
     */
    public static class Activity {
        private String dActivityType;
        private Date dActivityTs;
        private String dName;
        private String fItemGUID;
        private String dRevLabel;
        /**
         * Held as a long, not parsed from dStatusMessage.
         */
        private long dStatusCode;
        private String dStatusMessage;
        private String dRefererURL;
        private String dClientIP;
        private String dObjectName;

        public Activity(final String dActivityType, final Date dActivityTs, final String dName, final String fItemGUID, final String dRevLabel,
                final long dStatusCode, final String dStatusMessage, final String dRefererURL, final String dClientIP, final String dObjectName) {

            this.dActivityType = dActivityType;
            this.dActivityTs = dActivityTs;
            this.dName = dName;
            this.fItemGUID = fItemGUID;
            this.dRevLabel = dRevLabel;
            this.dStatusCode = dStatusCode;
            this.dStatusMessage = dStatusMessage;
            this.dRefererURL = dRefererURL;
            this.dClientIP = dClientIP;
            this.dObjectName = dObjectName;
        }

        public String getType() {
            return dActivityType;
        }

        public Date getTimestamp() {
            return dActivityTs;
        }

        public String getName() {
            return dName;
        }

        public String getItemGUID() {
            return fItemGUID;
        }

        public String getRevLabel() {
            return dRevLabel;
        }

        public long getStatusCode() {
            return dStatusCode;
        }

        public String getStatusMessage() {
            return dStatusMessage;
        }

        public String getRefererURL() {
            return dRefererURL;
        }

        public String getClientIP() {
            return dClientIP;
        }

        public String getObjectName() {
            return dObjectName;
        }
    }
}
