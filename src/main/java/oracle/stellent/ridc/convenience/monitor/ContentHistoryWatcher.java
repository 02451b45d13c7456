/*
 * Polls a Content Server's DocHistory table on a background daemon thread and hands each new
 * history row to java.util.Observable observers. The first poll finds the newest row using a
 * max(dActionDate) subquery. Each later poll asks for rows after the last row seen, using ODBC
 * timestamp escapes formatted in the server's time zone. Subjects registered through
 * addQuerySubject are sent with every query as subject,time pairs. Any refreshSubjects the server
 * returns are recorded during startup and passed to fireSubjectChangedEvent afterwards. start
 * launches the thread and stop signals and interrupts it.
 */
package oracle.stellent.ridc.convenience.monitor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * This class monitors the Content Server DocumentHistory data. It does this
 * by querying the DocHistory data source through the GET_DATARESULTSET
 * service, using ODBC escape clauses, and comparing for the latest posted
 * entry. This information can then be fired off as events to observers.
 */
public class ContentHistoryWatcher
    extends Observable
{
    public static final String MONITORED_SUBJECTS = "monitoredSubjects";    // Input argument, string list of subject,time pairs
    public static final String REFRESH_SUBJECTS = "refreshSubjects";        // Output argument, string list of subject,time pairs
    public static final String LOAD_USER_LOCALIZATION = "LOAD_USER_LOCALIZATION";
    public static final String GET_DATA_RESULTSET = "GET_DATARESULTSET";
    public static final String DOCUMENT_HISTORY = "DocHistory";
    public static final String DATA_SOURCE = "dataSource";
    public static final String RESULT_NAME = "resultName";
    public static final String WHERE_CLAUSE = "whereClause";
    public static final String ORDER_CLAUSE = "orderClause";

    public static final String ACTION_DATE = "dActionDate";         // Column, Date
    public static final String ACTION = "dAction";                  // Column, String
    public static final String ACTION_MILLIS = "dActionMillis";     // Column, Long

    /**
     * TIME_ZERO is the time every newly added subject starts with.
     */
    protected static final Long TIME_ZERO = 0L;
    protected static final Long TIME_EXPIRED = -1L;

    protected ILog m_log = LogFactory.getLog(getClass());

    /**
     * Pause in milliseconds before every poll, including the first one. It is read through
     * getSleep on each loop, so a change takes effect at the next pause.
     */
    private long m_sleep = 60 * 1000;       // 1 minute
    private IdcPollingThread m_pollingThread = null;
    /**
     * Shared by callers and the polling thread, so every read and write synchronizes on this map.
     */
    private final Map<String,Long> m_subjectTime = new HashMap<String,Long>();
    /**
     * Built lazily by getOdbcDateFormat, which needs a server round trip.
     */
    private DateFormat m_odbcDateFormat = null;
    protected IdcClient m_idcClient;
    protected IdcContext m_context;

    public ContentHistoryWatcher(IdcClient idcClient, IdcContext context)
    {
        m_idcClient = idcClient;
        m_context = context;
    }

    public long getSleep()
    {
        return m_sleep;
    }

    public void setSleep(long sleep)
    {
        m_sleep = sleep;
    }

    public IdcClient getIdcClient()
    {
        return m_idcClient;
    }

    public DateFormat getOdbcDateFormat()
        throws IdcClientException
    {
        // The first call sends LOAD_USER_LOCALIZATION to learn the server time zone. The result is
        // cached, so later calls cost nothing. If that request throws, nothing is cached and the
        // next call tries again.
        if(m_odbcDateFormat == null)
        {
            m_odbcDateFormat = initializeDateFormat(getContext());
        }

        return m_odbcDateFormat;
    }

    public void stop()
        throws Exception
    {
        if(m_log.isLogEnabled(ILog.Level.DEBUG))
            m_log.log(String.format("Content cache event monitor shutting down polling thread for connection '%s'",
                                    getIdcClient().getConfig().getConnectionString()),
                      ILog.Level.DEBUG);

        // Clearing the flag alone would leave the thread asleep for up to a full interval.
        // interrupt wakes it from Thread.sleep, its InterruptedException handler returns to the
        // loop test, and the false flag ends run.
        if(m_pollingThread != null && m_pollingThread.isAlive())
        {
            m_pollingThread.setKeepRunning(false);
            m_pollingThread.interrupt();
            m_pollingThread = null;
        }
    }

    public void start()
    {
        m_pollingThread = new IdcPollingThread();
        m_pollingThread.setName("RIDC Watcher [" + getIdcClient().getConfig().getConnectionString() + "]");
        // A daemon thread does not keep the JVM alive if stop is never called.
        m_pollingThread.setPriority(4);
        m_pollingThread.setDaemon(true);
        m_pollingThread.start();
    }

    public void addQuerySubject(String subject)
    {
        synchronized(m_subjectTime)
        {
            // Re-adding an existing subject resets its time to TIME_ZERO.
            m_subjectTime.put(subject, TIME_ZERO);
        }
    }

    public void setQuerySubjects(List subjects)
    {
        synchronized(m_subjectTime)
        {
            // The outer lock is re-entered by addQuerySubject, so the whole list is added without
            // the polling thread seeing part of it.
            for(String subject : (List<String>)subjects)
            {
                addQuerySubject(subject);
            }
        }
    }

    /**
     * Called when a monitored subject has been modified; does nothing by default.
     */
    public void fireSubjectChangedEvent(String subject, long lastModifiedTime)
    {
    }

    /**
     * Records the last modification time seen for a subject.
     */
    protected void updateSubject(String subject, long lastModifiedTime)
    {
        synchronized(m_subjectTime)
        {
            // The recorded time is sent back to the server with the next query through
            // getMonitoredSubjects.
            m_subjectTime.put(subject, new Long(lastModifiedTime));
        }
    }

    protected DateFormat initializeDateFormat(IdcContext idcContext)
        throws IdcClientException
    {
        IdcClient client = getIdcClient();
        DataBinder binder = client.createBinder();
        binder.putLocal("IdcService", LOAD_USER_LOCALIZATION);
        DataBinder responseBinder = client.sendRequest(idcContext, binder).getResponseAsBinder();
        // The pattern produces the text inside ODBC "{ ts '...'}" escapes. Without a
        // SystemTimeZone value the JVM default zone is used; TimeZone.getTimeZone falls back to
        // GMT for an ID it does not recognize.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String tz = responseBinder.getLocal("SystemTimeZone");
        if(tz != null)
        {
            dateFormat.setTimeZone(TimeZone.getTimeZone(tz));
        }

        return dateFormat;
    }

    protected IdcContext getContext()
    {
        return m_context;
    }

    protected void fireContentUpdateEvent(DataObject dataObject)
    {
        // Observable.notifyObservers only notifies when the changed flag is set, so setChanged
        // must come first.
        setChanged();
        notifyObservers(dataObject);
    }

    /**
     * This thread waits a time interval, then invokes the Content Server server,
     * checks for updates and post observable events.
     */
    protected class IdcPollingThread
        extends Thread
    {
        /**
         * Checked before and after every sleep; once false, run exits.
         */
        protected boolean m_keepRunning = true;
        /**
         * Null until a history row has been seen, which makes getCurrentDate use the max-date
         * subquery.
         */
        protected QueryDate m_currentDate = null;

        public boolean isKeepRunning()
        {
            return m_keepRunning;
        }

        public void setKeepRunning(boolean keepRunning)
        {
            m_keepRunning = keepRunning;
        }

        public void run()
        {
            m_log.isLogEnabled(ILog.Level.DEBUG);

            // The first query selects rows at dActionDate = (select max (dActionDate) from
            // DocumentHistory), newest first.
            String[] whereClause = getCurrentDateWhereClause();
            DataResultSet rs;
            boolean startup = true;

            while(isKeepRunning())
            {
                try
                {
                    Thread.sleep(getSleep());

                    if(isKeepRunning())
                    {
                        // Execute the DocHistory query to review the activity
                        IdcClient client = getIdcClient();

                        // Startup runs until a query returns at least one row. Until then the loop
                        // sleeps and repeats the same max-date query.
                        if(startup)
                        {
                            DataBinder binder = buildDocHistoryQuery(whereClause[0], whereClause[1]);
                            DataBinder responseBinder = client.sendRequest(getContext(), binder).getResponseAsBinder();
                            String refreshSubjects = responseBinder.getLocal(REFRESH_SUBJECTS);

                            // Subjects that need to refresh must be notified so
                            // that selective cache trashing is possible
                            if(!StringTools.isEmpty(refreshSubjects))
                            {
                                String[] subjectTimePairs = refreshSubjects.split(",");
                                String subject;
                                long lastModifiedTime;

                                // The loop moves two entries per pass: the inner i++ takes the
                                // subject and the loop's ++i moves past the time. For "a,10,b,20",
                                // a gets 10 and b gets 20. Here times are only recorded; no
                                // subject events fire during startup.
                                for(int i = 0; i < subjectTimePairs.length; ++i)
                                {
                                    subject = subjectTimePairs[i++];
                                    lastModifiedTime = Long.parseLong(subjectTimePairs[i]);
                                    updateSubject(subject, lastModifiedTime);
                                }
                            }

                            // Get the current rows for initializing the watcher
                            rs = responseBinder.getResultSet(DOCUMENT_HISTORY);
                            if(rs == null || rs.getRows().size() < 1)
                            {
                                // continue skips the incremental query and goes back to the sleep
                                // at the top of the loop.
                                continue;
                            }

                            // Update the search
                            // Use the first item returned, which should have the latest date,
                            // to bootstrap the search
                            startup = false;
                            // The query sorted descending, so row 0 holds the newest date and
                            // millis. The incremental clause built from it excludes that row
                            // itself, so no event fires for it.
                            DataObject docHistRow = rs.getRows().get(0);
                            whereClause = getCurrentDateWhereClause(docHistRow);
                        }

                        // This query runs in the same pass as a successful startup, with no pause,
                        // so rows posted since the bootstrap row are reported at once.
                        DataBinder binder = buildDocHistoryQuery(whereClause[0], whereClause[1]);
                        DataBinder responseBinder = client.sendRequest(getContext(), binder).getResponseAsBinder();

                        // Notify cache of changes
                        sendEventsForResponse(responseBinder);

                        rs = responseBinder.getResultSet(DOCUMENT_HISTORY);
                        if(rs != null && !rs.getRows().isEmpty())
                        {
                            // Rows come back in ascending date and millis order, so the last row
                            // becomes the bookmark for the next poll. An empty result keeps the
                            // previous clause, and the same range is asked for again.
                            DataObject docHistRow = rs.getRows().get(rs.getRows().size() - 1);
                            whereClause = getCurrentDateWhereClause(docHistRow);
                        }
                    }
                }
                catch(InterruptedException e)
                {
                    // Someone outside this thread is telling it to stop, so it stops
                }
                catch(IdcClientException e)
                {
                    // Turn the thread off, since this is a fatal exception
                    setKeepRunning(false);
                }
                catch(Exception e)
                {
                    // exception, so start all over again.
                }
            }
        }

        protected DataBinder buildDocHistoryQuery(String whereClause, String orderClause)
        {
            IdcClient client = getIdcClient();
            DataBinder binder = client.createBinder();

            binder.putLocal("IdcService", GET_DATA_RESULTSET);
            binder.putLocal(DATA_SOURCE, DOCUMENT_HISTORY);
            binder.putLocal(RESULT_NAME, DOCUMENT_HISTORY);
            binder.putLocal(WHERE_CLAUSE, whereClause);
            binder.putLocal(ORDER_CLAUSE, orderClause);
            synchronized(m_subjectTime)
            {
                // Read under the lock so the subject list is not changed while it is turned into a
                // string.
                binder.putLocal(MONITORED_SUBJECTS, getMonitoredSubjects(m_subjectTime));
            }

            return binder;
        }

        /**
         * Sends notifications for all the entries in the DocumentHistory
         * result, and then for all the subjects that have changed.
         */
        protected void sendEventsForResponse(DataBinder responseBinder)
        {
            DataResultSet rs = responseBinder.getResultSet(DOCUMENT_HISTORY);
            String refreshSubjects;

            // Each row fires its own notification, in the ascending order of the query.
            for(DataObject docHistRow : rs.getRows())
            {
                fireContentUpdateEvent(docHistRow);
            }

            // Subjects that need to refresh must be notified so
            // that selective cache trashing is possible
            refreshSubjects = responseBinder.getLocal(REFRESH_SUBJECTS);
            if(!StringTools.isEmpty(refreshSubjects))
            {
                String[] subjectTimePairs = refreshSubjects.split(",");
                String subject;
                long lastModifiedTime;

                // The pairs are read two at a time, as in startup. These times go only to
                // fireSubjectChangedEvent and are not stored by updateSubject here.
                for(int i = 0; i < subjectTimePairs.length; ++i)
                {
                    subject = subjectTimePairs[i++];
                    lastModifiedTime = Long.parseLong(subjectTimePairs[i]);
                    fireSubjectChangedEvent(subject, lastModifiedTime);
                }
            }
        }

        protected String getCurrentDate()
        {
            QueryDate currentDate = m_currentDate;
            String defaultCurrentDate = null;

            // A stored date of 0 or below is treated as no date.
            if(currentDate != null && currentDate.getDate() > 0)
            {
                try
                {
                    // A failure to format, for example because the time-zone lookup failed, falls
                    // back to the max-date subquery instead of ending the thread.
                    defaultCurrentDate = "{ ts '" + getOdbcDateFormat().format(new Date(currentDate.getDate())) + "'}";
                }
                catch(Exception e)
                {
                    defaultCurrentDate = getDefaultCurrentDate();
                }
            }
            else
            {
                defaultCurrentDate = getDefaultCurrentDate();
            }

            return defaultCurrentDate;
        }

        protected void updateCurrentDate(Date dActionDate)
        {
            m_currentDate = new QueryDate();
            m_currentDate.setDate(dActionDate.getTime());
        }

        protected String[] getCurrentDateWhereClause()
        {
            String[] whereClause = null;

            // Get the latest date to start the query
            whereClause = new String[] { ACTION_DATE + " = " + getCurrentDate(),
                                         "order by " + ACTION_DATE + " DESC, " + ACTION_MILLIS + " DESC" };

            return whereClause;
        }

        protected String[] getCurrentDateWhereClause(DataObject docHistRow)
            throws IdcClientException
        {
            Date dActionDate = docHistRow.getDate(ACTION_DATE);
            String currentDate = getOdbcDateFormat().format(dActionDate);

            // Storing the date here lets getCurrentDate reuse it if the no-argument clause builder
            // is called again.
            updateCurrentDate(dActionDate);
            StringBuffer dateWhereClause = new StringBuffer("(");
            dateWhereClause.append(ACTION_DATE).append(" = { ts '").append(currentDate).append("'} AND ");
            dateWhereClause.append(ACTION_MILLIS).append(" > ").append(docHistRow.get(ACTION_MILLIS));
            // For a bookmark row whose date formats as T and whose dActionMillis is 500, the
            // clause is "(dActionDate = { ts 'T'} AND dActionMillis > 500) or (dActionDate > { ts
            // 'T'})". It picks up later rows with the same second as well as rows with later
            // dates.
            dateWhereClause.append(") or (").append(ACTION_DATE).append(" > { ts '").append(currentDate).append("'})");
            String[] whereClause = new String[] { dateWhereClause.toString(),
                                                  "order by " + ACTION_DATE + " ASC, " + ACTION_MILLIS + " ASC" };

            return whereClause;
        }

        protected String getMonitoredSubjects(Map<String,Long> subjectTime)
        {
            StringBuffer buffer = new StringBuffer();
            Iterator<String> subjects = subjectTime.keySet().iterator();
            String subject;
            Long time;

            // Produces "subject,time" pairs joined by commas, such as "a,0,b,123", with no
            // trailing comma. An empty map gives "". The pair order follows HashMap iteration and
            // is not fixed.
            while(subjects.hasNext())
            {
                subject = subjects.next();
                time = subjectTime.get(subject);

                buffer.append(subject);
                buffer.append(",");
                buffer.append(time);

                if(subjects.hasNext())
                {
                    buffer.append(",");
                }
            }

            return buffer.toString();
        }

        protected String getDefaultCurrentDate()
        {
            // Used when no date is known yet, so the database itself supplies the newest action
            // date.
            return "(select max (" + ACTION_DATE + ") from DocumentHistory)";
        }
    }

    /**
     * This object is used to track the current date so that subsequent queries
     * for entries can have that information re-used.
     */
    public static class QueryDate
    {
        /**
         * Only equals, hashCode and toString use the id.
         */
        protected int m_id = 0;
        protected long m_date = 0;

        public int getId()
        {
            return m_id;
        }

        public void setId(int id)
        {
            m_id = id;
        }

        public long getDate()
        {
            return m_date;
        }

        public void setDate(long date)
        {
            m_date = date;
        }

        public boolean equals(Object o)
        {
            if(this == o)
            {
                return true;
            }

            if(o == null || getClass() != o.getClass())
            {
                return false;
            }

            QueryDate queryDate = (QueryDate)o;

            if(m_id != queryDate.m_id)
            {
                return false;
            }

            if(m_date != queryDate.m_date)
            {
                return false;
            }

            return true;
        }

        public int hashCode()
        {
            int result = m_id;
            // The 64-bit date is folded into an int by XOR-ing its high and low halves, then
            // combined with the id using multiplier 29, matching the two fields that equals
            // compares.
            result = 29 * result + (int)(m_date ^ (m_date >>> 32));
            return result;
        }

        public String toString()
        {
            return "QueryDate: id = " + m_id + "; date = " + m_date;
        }
    }
}
