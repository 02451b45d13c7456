/*
 * Conversation resource built in one of two ways. One constructor takes an access URI and token.
 * The other takes post, item, creator, date and capability details. Fields the chosen constructor
 * does not take stay null. The item's ResourceId is built on first request and then reused.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;
import java.util.EnumSet;

public class Conversation extends Resource {
    private String uri;
    private String accessToken;
    private String lastPost;
    private String itemId;
    private User creator;
    private Calendar createDate;
    private User lastModifier;
    private Calendar lastModifiedDate;
    private EnumSet<CapabilityEnum> capabilities;

    private ResourceId itemResourceId;

    /**
     * Leaves capabilities null, so getCapability returns false for every capability.
     */
    public Conversation(final String serverAccountId, final String id, final String name, final String uri, final String accessToken) {
        super(serverAccountId, id, true);
        setName(name);
        this.uri = uri;
        this.accessToken = accessToken;
    }

    /**
     * This form leaves uri and accessToken null.
     */
    public Conversation(final String serverAccountId, final String id, final String name, final String lastPost, final String itemId,
            final User creator, final Calendar createDate, final User lastModifier, final Calendar lastModifiedDate,
            final EnumSet<CapabilityEnum> capabilities) {

        super(serverAccountId, id, true);
        setName(name);
        this.lastPost = lastPost;
        this.itemId = itemId;
        this.creator = creator;
        this.createDate = createDate;
        this.lastModifier = lastModifier;
        this.lastModifiedDate = lastModifiedDate;
        this.capabilities = capabilities;
    }

    public String getUri() {
        return uri;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLastPost() {
        return lastPost;
    }

    public void setLastPost(String lastPost) {
        this.lastPost = lastPost;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public Calendar getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Calendar createDate) {
        this.createDate = createDate;
    }

    public User getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(User lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Calendar getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Calendar lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Built from the server account id and item id on the first call, then cached. A later
     * setItemId does not change the cached value.
     */
    public ResourceId getItemResourceId() {
        if (itemResourceId == null) {
            itemResourceId = new ResourceId(getServerAccountId(), getItemId());
        }
        return itemResourceId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * A null capability set grants nothing.
     */
    public boolean getCapability(CapabilityEnum capability) {
        return capabilities != null && capabilities.contains(capability);
    }
}
