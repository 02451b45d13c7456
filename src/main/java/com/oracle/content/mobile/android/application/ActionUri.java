package com.oracle.content.mobile.android.application;

import android.net.Uri;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class ActionUri {

    public static final String URI_PUBLIC_LINK_PATH_SEGMENT = "link";

    public static final String TYPE_ACCOUNT = "account";
    public static final String TYPE_FILE = "fileview";

    public static final String TYPE_FOLDER = "folder";

    private static final String URI_VERSION_PATH_SEGMENT = "version";

    public final String type;

    public final String accountId;

    public final String id;

    public final String publicLinkId;

    public final String revisionId;

    public ActionUri(final String type, final String accountId,
                     final String id, final String publicLinkId, final String revisionId) {
        this.type = type;
        this.accountId = accountId;
        this.id = id;
        this.publicLinkId = publicLinkId;
        this.revisionId = revisionId;
    }

    public ActionUri(Uri uri) {
        List<String> paths = uri.getPathSegments();

        // Example: the path /fileview/a1/f9 gives type fileview, accountId a1 and id f9 with no
        // link or revision; /account alone leaves accountId and id null.
        if (paths.size() < 1) {
            throw new IllegalArgumentException("Invalid action url");
        }

        type = paths.get(0);
        accountId = paths.size() > 1 ? paths.get(1) : null;
        id = paths.size() > 2 ? paths.get(2) : null;

        // Segments 4 and 5 are read only when there are at least five; a lone fourth segment is
        // ignored.
        if (paths.size() > 4) {
            if (StringUtils.equals(paths.get(3), URI_PUBLIC_LINK_PATH_SEGMENT)) {
                publicLinkId = paths.get(4);
                revisionId = null;
            } else if (StringUtils.equals(paths.get(3), URI_VERSION_PATH_SEGMENT)) {
                revisionId = paths.get(4);

                // Example: /fileview/a1/f9/version/3/link/p2 gives revisionId 3 and publicLinkId
                // p2; with exactly six segments the trailing one is ignored and publicLinkId is
                // null.
                if (paths.size() > 6) {
                    if (!StringUtils.equals(paths.get(5), URI_PUBLIC_LINK_PATH_SEGMENT)) {
                        throw new IllegalArgumentException("Invalid action url: invalid 6th path,  " + uri.toString());
                    }
                    publicLinkId = paths.get(6);
                } else {
                    publicLinkId = null;
                }
            } else {
                // When a fifth segment follows, any fourth segment other than link or version is
                // rejected.
                throw new IllegalArgumentException("Invalid action url: invalid 4th path, " + uri.toString());
            }
        } else {
            publicLinkId = null;
            revisionId = null;
        }

    }

    public static Uri buildUri(String type, String accountId,
                               String id, final String publicLinkId) {
        // Same as the five-argument form with no revision.
        return buildUri(type, accountId, id, publicLinkId, null);
    }

    public static Uri buildUri(String type, String accountId,
                               String id, final String publicLinkId, final String revisionId) {
        ActionUri actionUri = new ActionUri(type, accountId, id, publicLinkId, revisionId);
        return actionUri.buildUri();
    }

    public static Uri buildAccountUri(final String accountId) {
        ActionUri actionUri = new ActionUri(TYPE_ACCOUNT, accountId, null, null, null);
        return actionUri.buildUri();
    }

    public Uri buildUri() {
        String packageName = ContentApplication.appCtx().getPackageName();

        // content scheme with the running application's package name as authority; the parser
        // reads only the path, not these parts.
        Uri.Builder uriBuilder = new Uri.Builder().scheme("content").authority(packageName);

        // accountId is always appended, so the parser finds it as the second segment; id, when
        // present, becomes the third.
        uriBuilder.appendPath(type).appendPath(accountId);

        if (id != null) {
            uriBuilder.appendPath(id);
        }

        // The revision is written before the link to match the parser; in the reverse order the
        // parser would take the link and lose the revision.
        if (revisionId != null) {
            uriBuilder.appendPath(URI_VERSION_PATH_SEGMENT).appendPath(revisionId);
        }

        if (publicLinkId != null) {
            uriBuilder.appendPath(URI_PUBLIC_LINK_PATH_SEGMENT).appendPath(publicLinkId);
        }

        return uriBuilder.build();
    }

}
