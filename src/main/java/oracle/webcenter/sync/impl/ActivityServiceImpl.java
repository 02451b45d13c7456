/*
 * Writes and reads per-item activity entries through two content server services,
 * CREATE_ACTIVITY_ENTRY and GET_ACTIVITY_HISTORY. Logging always sends the item, type, timestamp
 * and client IP, and sends the optional fields only when they are non-null. Reading takes the
 * counts from local data and builds one Activity for each row of the ActivityHistory result set.
 * The field-name constants are shared by both directions, so the request parameter names match the
 * column names read back. An IdcClientException is converted by the exception mapper into a sync
 * exception with a fixed message.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.ActivityService;
import oracle.webcenter.sync.data.ActivityHistory;

public class ActivityServiceImpl extends BaseService implements ActivityService
{
    /**
     * These names serve both as request parameters in log and as column names in createActivity,
     * so renaming one changes both sides.
     */
    private static final String dActivityTsField = "dActivityTs";
    private static final String dActivityTypeField = "dActivityType";
    private static final String dClientIPField = "dClientIP";
    private static final String dNameField = "dName";
    private static final String dObjectNameField = "dObjectName";
    private static final String dRefererURLField = "dRefererURL";
    private static final String dRevLabelField = "dRevLabel";
    private static final String dStatusCodeField = "dStatusCode";
    private static final String dStatusMessageField = "dStatusMessage";
    private static final String fItemGUIDField = "fItemGUID";
    private static final String itemField = "item";

    protected ActivityServiceImpl(SyncClientImpl syncClient)
    {
        super(syncClient);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(String id, String activityType, Date activityDate, String clientIP, String revLabel)
    {
        // The short form passes null for status code, message, referer URL and object name, so
        // setOptionalParam leaves all four out of the request.
        log(id, activityType, activityDate, clientIP, revLabel, null, null, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(String id, String activityType, Date activityDate, String clientIP, String revLabel,
                                Integer dStatusCode, String dStatusMessage, String refererURL, String objectName)
    {
        try
        {
            IdcRequestBuilder builder = idcPOST("CREATE_ACTIVITY_ENTRY");
            builder.param(itemField, id);
            builder.param(dActivityTypeField, activityType);
            // The date is sent as milliseconds since the epoch. A null activityDate throws
            // NullPointerException here, before any request is sent.
            builder.param(dActivityTsField, activityDate.getTime());
            builder.param(dClientIPField, clientIP);
            setOptionalParam(builder, dRevLabelField, revLabel);
            setOptionalParam(builder, dStatusCodeField, dStatusCode);
            setOptionalParam(builder, dStatusMessageField, dStatusMessage);
            setOptionalParam(builder, dRefererURLField, refererURL);
            setOptionalParam(builder, dObjectNameField, objectName);
            builder.executeSimple();
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error creating activity entry", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityHistory getHistory(String id, String activityTypes, Integer startRow, Integer count,
                                      String activitySortField, String activitySortOrder)
    {
        try
        {
            IdcRequestBuilder builder = idcPOST("GET_ACTIVITY_HISTORY");
            builder.param(itemField, id);
            // Each paging and sort argument is added only when non-null, so a null argument leaves
            // that parameter out of the request entirely.
            setOptionalParam(builder, "activityTypes", activityTypes);
            setOptionalParam(builder, "activityStartRow", startRow);
            setOptionalParam(builder, "activityCount", count);
            setOptionalParam(builder, "activitySortField", activitySortField);
            setOptionalParam(builder, "activitySortOrder", activitySortOrder);

            DataBinder binder = builder.executeSimple();
            DataObject localData = binder.getLocalData();
            // hasMoreActivities falls back to false when absent, while the two counts are read
            // with no fallback value.
            int numActivities = localData.getInteger("numActivities");
            boolean hasMore = localData.getBoolean("hasMoreActivities", false);
            int totalCount = localData.getInteger("TotalActivityCount");

            // The result set name ActivityHistory is fixed here, and builder.getService() supplies
            // the service name that is passed down.
            Collection<ActivityHistory.Activity> activities = createActivities(binder, "ActivityHistory",
                    builder.getService());
            return new ActivityHistory(activities, numActivities, hasMore, totalCount);
        }
        catch (IdcClientException e)
        {
            throw exceptionMapper.createSyncException("Error retrieving activity history", e);
        }
    }

    private Collection<ActivityHistory.Activity> createActivities(DataBinder binder, String resultSetName, String idcServiceName)
    {
        Collection<ActivityHistory.Activity> activities = new ArrayList<ActivityHistory.Activity>();

        // Each row is wrapped in IdcDataObjectWrapper so its columns can be read with typed
        // getters for strings, dates and longs.
        for (DataObject activity : IdcUtils.getResultSetRows(binder, resultSetName))
        {
            activities.add(createActivity(new IdcDataObjectWrapper(activity), idcServiceName));
        }

        return activities;
    }

    private ActivityHistory.Activity createActivity(IdcDataObjectWrapper activityData, String idcServiceName)
    {
        String dActivityType = activityData.getString(dActivityTypeField);
        Date dActivityTs = activityData.getDate(dActivityTsField);
        String dName = activityData.getString(dNameField);
        String fItemGUID = activityData.getString(fItemGUIDField);
        String dRevLabel = activityData.getString(dRevLabelField);
        // The status code is read back as a long, though log sends it from an Integer.
        long dStatusCode = activityData.getLong(dStatusCodeField);
        String dStatusMessage = activityData.getString(dStatusMessageField);
        String dRefererURL = activityData.getString(dRefererURLField);
        String dClientIP = activityData.getString(dClientIPField);
        String dObjectName = activityData.getString(dObjectNameField);
        // The arguments must follow the Activity constructor's order. Client IP comes after the
        // referer URL here, not before the revision label as it does in log.
        ActivityHistory.Activity activity = new ActivityHistory.Activity(dActivityType, dActivityTs, dName,
                fItemGUID, dRevLabel, dStatusCode, dStatusMessage, dRefererURL, dClientIP, dObjectName);
        return activity;
    }

    /**
     * Two overloads send Strings through the String form of param and Integers through the int
     * form, and both skip nulls.
     */
    private void setOptionalParam(IdcRequestBuilder builder, String paramName, String paramValue)
    {
        if (paramValue != null) builder.param(paramName, paramValue);
    }

    private void setOptionalParam(IdcRequestBuilder builder, String paramName, Integer paramValue)
    {
        // intValue runs only after the null check, so a null Integer is never unboxed.
        if (paramValue != null) builder.param(paramName, paramValue.intValue());
    }
}
