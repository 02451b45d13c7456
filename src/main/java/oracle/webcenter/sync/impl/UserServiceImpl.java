/*
 * Serves user-related calls of the sync client by sending named IDC service requests through the
 * inherited idcGET and idcPOST builders and turning each returned DataBinder into data objects.
 * The current user's identity comes from the client's server info, while the profile, avatar and
 * suggestion calls each make a server request. An avatar download hands the raw response to the
 * items service, which is taken from the client once, at construction. Each IdcClientException is
 * converted into a SyncException by the inherited exception mapper.
 */
package oracle.webcenter.sync.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.UserService;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.Suggestion;
import oracle.webcenter.sync.data.TenantConfig;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.NotModifiedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.rest.HttpDateConverter;

import org.apache.commons.lang.StringUtils;

public class UserServiceImpl extends BaseService implements UserService {

    /**
     * Items service taken from the client in the constructor; in this class it only turns an
     * avatar response into FileContent.
     */
    private final ItemsServiceImpl documentManager;

    public UserServiceImpl(SyncClientImpl impl) {
        super(impl);
        documentManager = impl.getItemsService();

    }

    /**
     * Unlike getCurrentUser, this declares SyncException; the id is read from the client's server
     * info, not fetched by a separate request.
     */
    public String getUserId() throws SyncException {
        return syncClient.getServerInfo().getCurrentUser().getId();
    }

    @Override
    public boolean isCurrentUser(User user) {
        // A null user is never the current user, so the equals call below always has a receiver.
        if (user == null) {
            return false;
        }
        return user.equals(syncClient.getServerInfo().getCurrentUser());
    }

    @Override
    public User getCurrentUser() {
        return syncClient.getServerInfo().getCurrentUser();
    }

    @Override
    public UserInfo getCurrentUserProfile() {
        try {
            // One GET_USER_INFO round trip supplies the USER_INFO row and, on cloud servers, the
            // USER_TENANT_CONFIG row read further down.
            DataBinder dataBinder = idcGET("GET_USER_INFO").executeSimple();
            IdcDataObjectWrapper wrapper = new IdcDataObjectWrapper(dataBinder, "USER_INFO");
            String userName = wrapper.getString("dName");
            String fullName = wrapper.getString("dFullName");
            String email = wrapper.getString("dEmail");
            // Without a user name there is no profile, and the method returns null rather than
            // throwing.
            if(StringUtils.isEmpty(userName)) {
                return null;
            }
            // Name fallback chain: dFullName, then dLoginName when the full name is empty, then
            // the user name when that is still null. Example: full name "" with login "u1" gives
            // "u1"; full name "" with no login gives the user name.
            if(StringUtils.isEmpty(fullName)) {
                fullName = wrapper.getString("dLoginName");
            }
            fullName = fullName != null ? fullName : userName;
            DataObject localData = dataBinder.getLocalData();
            // Quota figures come from the binder's local data, not from the USER_INFO result set.
            long quota = IdcUtils.getLong(localData, "dUserQuota");
            long quotaUsed = IdcUtils.getLong(localData, "dUserQuotaUsed");
            long trashSize = IdcUtils.getLong(localData, "dUserTrashSize");
            UserInfo userInfo = new UserInfo(userName, fullName, quota, quotaUsed, trashSize);
            userInfo.setSource(syncClient);
            if(StringUtils.isNotEmpty(email)) {
                userInfo.setEmail(email);
            }
            // Tenant limits are read only for cloud servers; elsewhere the profile carries no
            // TenantConfig.
            if (syncClient.isCloud()) {
                IdcDataObjectWrapper configWrapper = new IdcDataObjectWrapper(dataBinder, "USER_TENANT_CONFIG");
                String maxPublicLinkRole = configWrapper.getString("dMaxPublicLinkRoleName");
                LinkRole role = null;
                // A blank or missing role name leaves the role null instead of being parsed.
                if (StringUtils.stripToNull(maxPublicLinkRole) != null) {
                    role = LinkRole.parse(maxPublicLinkRole);
                }
                // The blacklist arrives as one comma-separated string; StringUtils.split treats
                // adjacent commas as one, so "exe,,bat" gives two entries.
                TenantConfig tenantConfig = new TenantConfig(configWrapper.getLong("dMaxFileSize"),
                        StringUtils.split(configWrapper.getString("dExtensionBlackList"), ','), role);
                userInfo.setTenantConfig(tenantConfig);
            }
            return userInfo;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting the user information", e);
        }
    }

    @Override
    public void setAvatar(File avatarImage) throws FileNotFoundException {
        try {
            IdcRequestBuilder idcPOST = idcPOST("UPDATE_AVATAR");
            // The file is sent as the avatarPath upload parameter of the UPDATE_AVATAR POST.
            idcPOST.param("avatarPath", new FileContent(avatarImage));
            idcPOST.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error setting avatar for user", e);
        }
    }

    @Override
    public FileContent getAvatar(String userId, Calendar ifModifiedSince) throws NotModifiedException {
        // Checked first, so a non-cloud server fails before any user lookup or request is made.
        if(!syncClient.isCloud()) {
            throw invalidRequest("Avatars are not available for this type of server");
        }
        // A null id means the current user's avatar.
        if (userId == null) {
            userId = getUserId();
        }
        try {
            IdcRequestBuilder idcRequestBuilder = idcGET("GET_USER_AVATAR");
            idcRequestBuilder.param("AvatarForUser", userId);
            // With a date, the server can answer the request conditionally; the whole response,
            // not just its body, goes to createFileContent together with the user id.
            if (ifModifiedSince != null) {
                idcRequestBuilder.header("If-Modified-Since",
                        HttpDateConverter.convertCalendarToString(ifModifiedSince));
            }
            ServiceResponse execute = idcRequestBuilder.execute();
            return documentManager.createFileContent(execute, userId);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting avatar for user {0}", e, userId);
        }
    }

    @Override
    public List<Suggestion<User>> getSuggestions(String query, int suggestionCount) {
        try {
            IdcRequestBuilder idcGET = idcGET("GET_SUGGESTIONS");
            idcGET.param("query", query);
            // Asks for matches on both full name and email; each context comes back as its own
            // result set.
            idcGET.param("contexts", "Users.dFullName,Users.dEmail");
            // A count of zero or less leaves the limit to the server.
            if (suggestionCount > 0) {
                idcGET.param("suggestionCount", suggestionCount);
            }
            DataBinder dataBinder = idcGET.executeSimple();
            // In the email result set the matched term is the email itself, while rows of the name
            // result set carry it in dEmail.
            List<Suggestion<User>> emailSuggestions =
                    parseSuggestions(dataBinder, "suggestions.Users.dEmail", "term");
            List<Suggestion<User>> nameSuggestions =
                    parseSuggestions(dataBinder, "suggestions.Users.dFullName", "dEmail");
            // Both lists are already sorted by score, and Suggestion.merge combines them with that
            // same comparator.
            return Suggestion.merge(emailSuggestions, nameSuggestions, Suggestion.SCORE_COMPARATOR);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting user suggestions", e);
        }
    }

    private List<Suggestion<User>> parseSuggestions(DataBinder dataBinder, String resultSet, String emailField) {
        // List presized to the result set's row count.
        List<Suggestion<User>> suggestions = new ArrayList<Suggestion<User>>(
                IdcUtils.getResultSetSize(dataBinder, resultSet));
        for (IdcDataObjectWrapper wrapper : IdcDataObjectWrapper.getResultSetRows(dataBinder, resultSet)) {
            // Each row's dName becomes a User tied to this client; score and proximity are read as
            // doubles.
            User userInfo = wrapper.getUserInfo("dName", syncClient);
            userInfo.setEmail(wrapper.getString(emailField));
            double score = wrapper.getDouble("score");
            double proximity = wrapper.getDouble("proximity");
            suggestions.add(new Suggestion<User>(userInfo, score, proximity));
        }
        // Sorted here so that merge receives ordered input.
        Collections.sort(suggestions, Suggestion.SCORE_COMPARATOR);
        return suggestions;
    }
}
