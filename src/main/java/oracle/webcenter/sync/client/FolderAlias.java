/*
 * Symbolic folder identifiers beginning with '@' for the home, cloud home, sync home,
 * shared-with-me and trash folders.
 */
package oracle.webcenter.sync.client;

public final class FolderAlias
{
    public static final String USER_HOME = "@me";
    public static final String CLOUD_HOME = "@cloudHome";
    public static final String SYNC_HOME = "@syncHome";
    public static final String SHARED_WITH_ME = "@sharedWithMe";
    public static final String TRASH = "@trash";
}
