/*
 * Holds one process-wide provider of folder placeholder messages, for server unavailable, no
 * network and empty folder. A subclass registers itself through setSingleton, and instance()
 * returns null until that happens.
 */
package com.oracle.content.mobile.android.folder;

import oracle.webcenter.sync.data.Folder;

public abstract class BoilerplateStrings
{
    private static BoilerplateStrings singleton;

    protected static void setSingleton(BoilerplateStrings singleton)
    {
        BoilerplateStrings.singleton = singleton;
    }

    public static final BoilerplateStrings instance()
    {
        return singleton;
    }

    public abstract String getServerUnavailableString(Folder folder);
    public abstract String getNoNetworkString(Folder folder);
    public abstract String getNoItemsString(Folder folder, boolean canAdd);
}
