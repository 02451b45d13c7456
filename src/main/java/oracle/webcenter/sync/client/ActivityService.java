package oracle.webcenter.sync.client;

import java.util.Date;

import oracle.webcenter.sync.data.ActivityHistory;

/**
 * Records actions on items and reads them back as a history. The short log form carries no
 * version, path, name or details. For a deleted item, whose path or name must go in the details
 * JSON, only the long form can do that. getHistory takes startTime as a string, and its limit and
 * offset are boxed, so they may be left null.
 */
public interface ActivityService {

    /**
     * Logs an activity for the given parameters.
     * 
     * @param itemId
     *            ID of the item associated with the action. If the item has been deleted, then the item path and/or name need to be specified in the details JSON data.
     * @param action
     *            Description of the action performed on the given file.
     * @param time
     *            Timestamp of when the action was performed.
     * @param userId
     *            ID of the action actor, if known at logging time. This can be empty, for example, in case of anonymous access.
     * @param deviceId
     *            If the action was done through the sync client, then this is the device ID of the sync client, otherwise it is 'web'.
     */
    void log(final String itemId, final String action, final Date time, final String userId, final String deviceId);

    /**
     * 
     * @param itemId
     *            ID of the item associated with the action. If the item has been deleted, then the item path and/or name need to be specified in the details JSON data.
     * @param action
     *            Description of the action performed on the given file.
     * @param time
     *            Timestamp of when the action was performed.
     * @param userId
     *            ID of the action actor, if known at logging time. This can be empty, for example, in case of anonymous access.
     * @param deviceId
     *            If the action was done through the sync client, then this is the device ID of the sync client, otherwise it is 'web'.
     * @param version
     *            The item version after the action has been performed
     * @param path
     *            The path of the item associated with the action
     * @param name
     *            The name of the item associated with the action
     * @param details
     *            JSON data containing custom information about the action in the form of key-value pairs.
     */
    void log(final String itemId, final String action, final Date time, final String userId, final String deviceId, final Integer version, final String path, final String name,
            final String details);

    /**
     * Retrieve the activity log for the given request parameters.
     * 
     * @param itemIds
     *            A comma-separated  list of IDs from where to extract the activity log. If empty, the cloud space 'My Content' is retrieved.
     * @param startTime
     *            The returned activities will have a creation time that is now or older. If not specified, it is set to the current time.
     * @param limit
     *            This is the maximum activities that can be returned in the response.
     * @param offset
     *            Offset of the first activity to return.
     * @param egpName
     *            Enterprise group participation to refine the generation of activity logs. If empty, it defaults to 'messages'
     * @param egpNameExclude
     *            Comma-separated list of 'egpName' to exclude from the activity logs. If empty, 'system' EGPs are excluded
     */
    ActivityHistory getHistory(String itemIds, String startTime, Integer limit, Integer offset, String egpName, String egpNameExclude);
}
