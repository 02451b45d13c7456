/*
 * Handles device registration, device sync subscriptions ("sync points") and change-log paging,
 * each as an IDC GET or POST request. Device rows from responses go through deviceInfo, which
 * checks the required fields and sets the current user as owner. The overloads for sync points and
 * change logs fill in defaults (no excluded device, FULL subscription, no subscription type) and
 * delegate to one full implementation. Registration retries with a numbered name when the server
 * reports a duplicate name. Deleting all sync points uses one bulk service if the server
 * advertises it, and otherwise lists the subscriptions and deletes them one at a time.
 * IdcClientExceptions are turned into sync exceptions by exceptionMapper.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.client.ChangeLogService;
import oracle.webcenter.sync.client.DeviceService;
import oracle.webcenter.sync.data.ChangeLog;
import oracle.webcenter.sync.data.Device;
import oracle.webcenter.sync.data.DeviceList;
import oracle.webcenter.sync.data.DeviceSyncPoint;
import oracle.webcenter.sync.data.DeviceSyncPointList;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.SubscriptionTypeEnum;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang.StringUtils;

/**
 * The default implementation of the {@link DeviceService}.
 */
public final class DeviceManagerImpl extends BaseService implements DeviceService, ChangeLogService
{
    /**
     * IdMapper shared with the sync client, used to check item ids before subscription and
     * change-log requests.
     */
    private final IdMapper idMapper;

    public DeviceManagerImpl(final SyncClientImpl sc)
    {
        super(sc);
        this.idMapper = sc.idMapper;
    }

    /**
     * Asserts the GUID, name and type fields are present, then copies them into a new Device bound
     * to this sync client.
     */
    private Device deviceInfo(final DataObject deviceInfo)
    {
        // verify the fields
        IdcUtils.assertHasFields(deviceInfo, DeviceFields.dDeviceGUID, DeviceFields.dDeviceName, DeviceFields.dDeviceType);

        // create and fill the device object
        final Device device = new Device();
        device.setSource(this.syncClient);
        device.setId(deviceInfo.get(DeviceFields.dDeviceGUID));
        device.setName(deviceInfo.get(DeviceFields.dDeviceName));
        device.setDeviceType(deviceInfo.get(DeviceFields.dDeviceType));
        // The owner is not read from the row; it is always the id of the client's current user,
        // fetched again for each device mapped.
        final String ownedBy = this.syncClient.getUserService().getUserId();
        device.setOwnedBy(ownedBy);
        return device;
    }

    @Override
    public DeviceList getDevices()
    {
        try
        {
            final IdcRequestBuilder idc = idcGET("SYNC_GET_DEVICES");

            final DataBinder response = idc.executeSimple();
            // Each UserDevices row becomes one Device, keeping the server's order.
            final List<DataObject> rs = IdcUtils.getResultSetRows(response, "UserDevices");
            final List<Device> devices = new ArrayList<Device>(rs.size());
            for (final DataObject row : rs)
            {
                devices.add(deviceInfo(row));
            }
            return new DeviceList(devices);
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException(
                "There has been an error getting the list of devices associated "
                    + "with a user",
                e);
        }
    }

    @Override
    public Device registerDevice(final Device device)
    {
        // Name and type are both required; an empty value in either one is rejected before any
        // request is built.
        if (StringUtils.isEmpty(device.getDeviceType()) || StringUtils.isEmpty(device.getName()))
        {
            throw exceptionFactory.createException(InvalidRequestException.class, "Need to specify name and type");
        }
        final IdcRequestBuilder idc = idcPOST("SYNC_ADD_DEVICE");
        // An id is sent only when the caller set one; otherwise no GUID parameter goes out.
        if (!StringUtils.isEmpty(device.getId()))
        {
            idc.param("dDeviceGUID", device.getId());
        }
        idc.param("dDeviceType", device.getDeviceType());

        // The builder is reused across attempts, and only the device name parameter changes
        // between tries.
        final int MAX_ATTEMPTS = 10;
        int attempt = 0;

        while (true)
        {
            if (attempt > MAX_ATTEMPTS)
            {
                throw new ResourceAlreadyExistsException();
            }
            try
            {
                // Overwrites the name set on the previous try: attempt 0 sends the plain name and
                // attempt n sends "name (n+1)".
                idc.param("dDeviceName", generateDeviceName(device.getName(), attempt));
                final DataBinder info = idc.executeSimple();
                return deviceInfo(info.getLocalData());
            }
            catch (final ServiceException e)
            {

                // Only a duplicate-name error is retried, and only while attempt is below 10, so
                // at most 11 names are tried, from "Phone" through "Phone (11)"; an 11th
                // duplicate, or any other service error, is turned into a sync exception.
                if (attempt < MAX_ATTEMPTS && exceptionMapper.isDuplicateDeviceName(e))
                {
                    ++attempt;
                    continue;
                }
                throw exceptionMapper.createSyncException(
                    "There has been an error registering a device to a user",
                    e);

            }
            catch (final IdcClientException e)
            {
                throw exceptionMapper.createSyncException("There has been an error registering a device to a user", e);
            }
        }
    }

    /**
     * Attempt 0 keeps the base name; later attempts add attempt+1 in brackets, so attempt 2 on
     * "Phone" gives "Phone (3)" and the first numbered name is "(2)".
     */
    private String generateDeviceName(final String baseName, final int attempt)
    {
        if (attempt == 0)
        {
            return baseName;
        }
        final String postFix = " (" + (attempt + 1) + ")";

        return baseName + postFix;
    }

    private void validateDeviceId(final String deviceId)
    {
        // Null, empty and whitespace-only ids are all rejected with InvalidIdException.
        if (StringUtils.trimToNull(deviceId) == null)
        {
            throw this.exceptionFactory.createException(InvalidIdException.class, "Missing device id");
        }
    }

    @Override
    public Device getDeviceInfo(final String deviceId)
    {
        try
        {
            final IdcRequestBuilder idc = idcGET("SYNC_GET_DEVICE");
            idc.param("dDeviceGUID", deviceId);
            final DataBinder response = idc.executeSimple();
            final List<DataObject> rs = IdcUtils.getResultSetRows(response, "UserDevices");
            // A missing or empty UserDevices result set becomes ResourceNotFoundException; when
            // there are several rows, only the first is used.
            if (rs == null || rs.size() < 1)
            {
                throw exceptionFactory.createException(ResourceNotFoundException.class, "Device not found");
            }
            return deviceInfo(rs.get(0));
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException(
                "There has been an error getting the information "
                    + "about a device",
                e);
        }
    }

    @Override
    public Device update(final Device device)
    {
        final String deviceId = device.getId();
        validateDeviceId(deviceId);

        // Both values are trimmed, so a blank name or type means "leave unchanged"; the request is
        // rejected only when both are blank.
        final String newName = StringUtils.trimToNull(device.getName());
        final String newType = StringUtils.trimToNull(device.getDeviceType());
        if (newName == null && newType == null)
        {
            throw this.exceptionFactory.createException(InvalidRequestException.class,
                "Need to update at least one of name or type");
        }
        try
        {
            final IdcRequestBuilder idc = idcPOST("SYNC_UPDATE_DEVICE");
            idc.param("dDeviceGUID", deviceId);
            // Only the fields that are not blank are sent, so the server updates just those; the
            // returned Device comes from the response's local data.
            if (newName != null)
            {
                idc.param("dDeviceName", newName);
            }
            if (newType != null)
            {
                idc.param("dDeviceType", newType);
            }
            return deviceInfo(idc.executeSimple().getLocalData());
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException(
                "There has been an error updating the information "
                    + "about a device",
                e);
        }
    }

    @Override
    public void unregister(final String deviceId)
    {
        validateDeviceId(deviceId);
        try
        {
            final IdcRequestBuilder idc = idcPOST("SYNC_DELETE_DEVICE");
            idc.param("dDeviceGUID", deviceId);
            idc.executeSimple();
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException("There has been an error deleting a device", e);
        }
    }

    @Override
    public DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final Item item)
    {
        // A null excludeDeviceId means no exclusion parameter is sent.
        return getDeviceSyncPoint(deviceId, item, null);
    }

    @Override
    public DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final Item item, final String excludeDeviceId)
    {
        // Delegates using only the item's id; the Item object itself is not attached to the
        // result.
        return getDeviceSyncPoint(deviceId, item.getId(), excludeDeviceId);
    }

    @Override
    public DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final String itemId)
    {
        return getDeviceSyncPoint(deviceId, itemId, null);
    }

    @Override
    public DeviceSyncPoint getDeviceSyncPoint(final String deviceId, final String itemId, final String excludeDeviceId)
    {
        validateDeviceId(deviceId);
        // Both the device id and the item id are checked before the request.
        idMapper.validateId(itemId);
        try
        {
            final IdcRequestBuilder idc = idcGET("SYNC_GET_SUBSCRIPTION");
            idc.param("dDeviceGUID", deviceId);
            idc.param("item", itemId);
            if (excludeDeviceId != null)
            {
                idc.param("excludeDeviceGUID", excludeDeviceId);
            }
            final DataBinder response = idc.executeSimple();
            final DataObject rs = response.getLocalData();
            // The sequence comes from the response's local data, not from a result set.
            final long lastSequence = IdcUtils.getLong(rs, "lastSequence");
            return new DeviceSyncPoint(deviceId, itemId, lastSequence);
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException(
                "There has been an error getting a "
                    + "device sync point subscription",
                e);
        }
    }

    @Override
    public DeviceSyncPointList listDeviceSyncPoints(final String deviceId)
    {
        return listDeviceSyncPoints(deviceId, null);
    }

    @Override
    public DeviceSyncPointList listDeviceSyncPoints(final String deviceId, final String excludeDeviceId)
    {
        validateDeviceId(deviceId);
        try
        {
            final IdcRequestBuilder idc = idcGET("SYNC_LIST_SUBSCRIPTIONS");
            idc.param("dDeviceGUID", deviceId);
            // Asks the server to also return the LastLogSequences result set that is read below.
            idc.param("isCreateLastSequence", true);
            if (excludeDeviceId != null)
            {
                idc.param("excludeDeviceGUID", excludeDeviceId);
            }
            final DataBinder response = idc.executeSimple();
            final List<DataObject> ls = IdcUtils.getResultSetRows(response, "LastLogSequences");
            // Maps item GUID to its last change-log sequence; if a GUID appears twice, the later
            // row wins.
            final Map<String, Long> syncPoints = new HashMap<String, Long>(ls.size());
            for (final DataObject row : ls)
            {
                syncPoints.put(row.get("fItemGUID"), IdcUtils.getLong(row, "dChangeLogSequence"));
            }
            final List<DataObject> rs = IdcUtils.getResultSetRows(response, "SyncSubscriptions");
            final List<DeviceSyncPoint> items = new ArrayList<DeviceSyncPoint>(rs.size());
            for (final DataObject row : rs)
            {
                // Each subscription row must have the GUID and type columns, or the assertion
                // fails.
                IdcUtils.assertHasFields(row, "fItemGUID", "fItemType");
                final String itemType = row.get("fItemType");
                final String guid = row.get("fItemGUID");
                // Builds the item id from type and GUID, so type "Folder" with GUID "ABC" gives
                // "fFolderGUID:ABC".
                final String id = "f" + itemType + "GUID:" + guid;
                final DeviceSyncPoint dsp = new DeviceSyncPoint(deviceId, id);
                // Looked up by the bare GUID; a subscription with no matching LastLogSequences row
                // gets null.
                dsp.setLastChangeLogSequence(syncPoints.get(guid));
                items.add(dsp);
            }
            return new DeviceSyncPointList(items);
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException(
                "There has been an error listing device sync "
                    + "point subscriptions",
                e);
        }
    }

    @Override
    public DeviceSyncPoint addDeviceSyncPoint(final String deviceId, final Item item)
    {
        // Subscriptions default to FULL when no type is given.
        return addDeviceSyncPoint(deviceId, item, SubscriptionTypeEnum.FULL);
    }

    @Override
    public DeviceSyncPoint addDeviceSyncPoint(final String deviceId, final Item item, final SubscriptionTypeEnum subscriptionType)
    {
        // Delegates by id and then attaches the caller's Item to the returned sync point.
        final DeviceSyncPoint point = addDeviceSyncPoint(deviceId, item.getId(), subscriptionType);
        point.setItem(item);
        return point;
    }

    @Override
    public DeviceSyncPoint addDeviceSyncPoint(final String deviceId, final String itemId)
    {
        return addDeviceSyncPoint(deviceId, itemId, SubscriptionTypeEnum.FULL);
    }

    @Override
    public DeviceSyncPoint addDeviceSyncPoint(final String deviceId, final String itemId, final SubscriptionTypeEnum subscriptionType)
    {
        validateDeviceId(deviceId);
        idMapper.validateId(itemId);
        try
        {
            final IdcRequestBuilder idc = idcPOST("SYNC_ADD_SUBSCRIPTION");
            idc.param("dDeviceGUID", deviceId);
            idc.param("item", itemId);
            // SINGLE is sent as "single" only when the server reports the feature, and the
            // UnsupportedOperationException is thrown before any request; FULL sends no type
            // parameter.
            if (subscriptionType == SubscriptionTypeEnum.SINGLE)
            {
                if (!syncClient.getServerInfo().supports(Feature.SINGLE_SUBSCRIPTION))
                {
                    throw new UnsupportedOperationException("Server does not support single subscription");
                }
                idc.param("dSubscriptionType", "single");
            }
            final DataBinder response = idc.executeSimple();
            final DeviceSyncPoint point = new DeviceSyncPoint(deviceId, itemId);
            // The returned point starts at the server's lastSequence from the response's local
            // data.
            point.setLastChangeLogSequence(IdcUtils.getLong(response.getLocalData(), "lastSequence"));
            return point;
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException(
                "There has been an error registering a device sync "
                    + "point subscription",
                e);
        }
    }

    @Override
    public void deleteDeviceSyncPoint(final DeviceSyncPoint point)
    {
        // Both ids come from the point and are checked before the request is built.
        final String deviceId = point.getDeviceId();
        validateDeviceId(deviceId);

        final String itemId = point.getItemId();
        idMapper.validateId(itemId);

        try
        {
            final IdcRequestBuilder idc = idcPOST("SYNC_DELETE_SUBSCRIPTION");
            idc.param("dDeviceGUID", deviceId);
            idc.param("item", itemId);
            idc.executeSimple();
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException(
                "There has been an error deleting a device "
                    + "sync point subscription",
                e);
        }

    }

    @Override
    public void deleteDeviceSyncPoints(final String deviceId)
    {
        // When the server has the bulk service, one request removes every subscription of the
        // device.
        if (this.syncClient.getServerInfo().supports(Feature.DELETE_ALL_SUBSCRIPTIONS))
        {
            try
            {
                final IdcRequestBuilder idc = idcPOST("SYNC_DELETE_ALL_SUBSCRIPTIONS");
                idc.param("dDeviceGUID", deviceId);
                idc.executeSimple();
            }
            catch (final IdcClientException e)
            {
                throw exceptionMapper.createSyncException(
                    "There has been an error deleting a device "
                        + "sync point subscription",
                    e);
            }
        }
        else
        {
            // Otherwise it lists the subscriptions and deletes them one by one; if one delete
            // fails, the exception stops the loop and the earlier deletions stay done.
            final DeviceSyncPointList list = listDeviceSyncPoints(deviceId);
            for (final DeviceSyncPoint point : list.getItems())
            {
                deleteDeviceSyncPoint(point);
            }
        }
    }

    @Override
    public ChangeLog getChangeLog(final String itemId, final String deviceId, final long start, final int maxRows) throws SyncException
    {
        return getChangeLog(itemId, deviceId, start, maxRows, null);
    }

    @Override
    public ChangeLog getChangeLog(final String itemId, final String deviceId, final long start, final int maxRows, final SubscriptionTypeEnum subscriptionType)
        throws SyncException
    {
        // The item id check is given the folder GUID prefix.
        idMapper.validateId(itemId, "fFolderGUID:");
        try
        {
            final IdcRequestBuilder idc = idcGET("SYNC_GET_CHANGELOG");
            idc.param("item", itemId);
            // start is the last sequence the caller has already seen, so the request begins just
            // after it: a start of 100 asks from 101.
            idc.param("startSequence", start + 1);
            idc.param("maxRows", maxRows);
            if (deviceId != null)
            {
                // A non-null device id is sent as the GUID to exclude.
                idc.param("excludeDeviceGUID", deviceId);
            }
            if (subscriptionType != null)
            {
                // A null type sends no parameter; FULL and SINGLE are sent in lower case.
                switch (subscriptionType)
                {
                    case FULL:
                        idc.param("dSubscriptionType", "full");
                        break;
                    case SINGLE:
                        idc.param("dSubscriptionType", "single");
                        break;
                    default:
                        // do nothing
                        break;
                }
            }

            final DataBinder response = idc.executeSimple();
            final DataObject localData = response.getLocalData();
            final List<DataObject> rs = IdcUtils.getResultSetRows(response, "SyncChangeLog");
            // map changelog entries
            final List<ChangeLog.Entry> items = new ArrayList<ChangeLog.Entry>(rs.size());
            // Begins at start so that a page with no rows leaves the value at start; otherwise it
            // ends as the sequence of the last row.
            long lastReturnedSequence = start;
            for (final DataObject row : rs)
            {
                final long sequence = IdcUtils.getLong(row, "dChangeLogSequence");
                lastReturnedSequence = sequence;
                final String type = row.get("fItemType");
                final String guid = row.get("fItemGUID");
                final String itemId2 = "f" + type + "GUID:" + guid;
                // Type "File" builds a File and any other type builds a Folder, both with the id
                // format "f<type>GUID:<guid>".
                final Item item = "File".equals(type) ? new File(syncClient.getServerAccountId(), itemId2, syncClient.isCloud())
                    : new Folder(syncClient.getServerAccountId(), itemId2, syncClient.isCloud());
                final String action = row.get("dAction");
                // Each entry holds the sequence, the item and the action string; its third
                // argument is left null.
                final ChangeLog.Entry entry = new ChangeLog.Entry(sequence, item, null, action);
                items.add(entry);
            }
            final ChangeLog changelog = new ChangeLog(start, maxRows);
            changelog.setItems(items);
            // The overall last sequence is the server's lastSequence, which can differ from the
            // last row returned on this page.
            changelog.setLastChangeLogSequence(IdcUtils.getLong(localData, "lastSequence"));
            // set pageStart to next page start only when hasMore is true
            final boolean hasMore = localData.getBoolean("hasMoreChangeLogEntries", false);
            // The next page start is set only when the server says more entries exist; it holds
            // the last returned sequence, so with start 100, rows 101 to 150 and more pending, it
            // is 150 and the next call asks from 151.
            if (hasMore)
            {
                changelog.setNextPageStart(lastReturnedSequence);
            }
            return changelog;
        }
        catch (final IdcClientException e)
        {
            throw exceptionMapper.createSyncException("There has been an error get a device change log", e);
        }
    }

}
