package oracle.webcenter.sync.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.List;

import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Suggestion;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.NotModifiedException;

public interface UserService {
    /**
     * Takes the update time of a cached avatar, and declares NotModifiedException.
     */
    FileContent getAvatar(String id, Calendar cachedAvatarUpdateTime) throws NotModifiedException;

    /**
     * Declares FileNotFoundException for the given file.
     */
    void setAvatar(File file) throws FileNotFoundException;

    /**
     * @return the {@link User} instance representing the current user(i.e. the user who has authenticated this session)
     */
    @ServerInteraction(mode=ServerInteraction.Mode.LOCAL)
    User getCurrentUser();

    List<Suggestion<User>> getSuggestions(String query, int maxResults);

    /**
     * @return an instance of the user profile data representing the currently logged in user
     */
    UserInfo getCurrentUserProfile();

    /**
     * Marked LOCAL, like getCurrentUser.
     */
    @ServerInteraction(mode=ServerInteraction.Mode.LOCAL)
    boolean isCurrentUser(User user);
}
