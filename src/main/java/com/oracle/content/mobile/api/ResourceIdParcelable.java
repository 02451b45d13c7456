/*
 * Wraps a ResourceId so it can be written to and rebuilt from an Android Parcel, using its two
 * strings: serverAccountId and id. The static helpers write it as a nested Parcelable and read it
 * back the same way.
 */
package com.oracle.content.mobile.api;

import android.os.Parcel;
import android.os.Parcelable;

import oracle.webcenter.sync.data.ResourceId;

/**
 * Parcelable representation of {@link ResourceId} that allows to preserve it between Activity restarts and to pass ResourceId between Activities.
 */
public final class ResourceIdParcelable implements Parcelable {
    // Boilerplate Parcelable code
    public static final Creator<ResourceIdParcelable> CREATOR = new Creator<ResourceIdParcelable>() {
        @Override
        public ResourceIdParcelable createFromParcel(Parcel source) {
            return new ResourceIdParcelable(source);
        }

        @Override
        public ResourceIdParcelable[] newArray(int size) {
            return new ResourceIdParcelable[size];
        }
    };

    public final ResourceId resourceId;

    public ResourceIdParcelable(ResourceId resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The read order must match writeToParcel: serverAccountId first, then id. Swapping them would
     * silently exchange the two fields.
     */
    private ResourceIdParcelable(Parcel source) {
        resourceId = new ResourceId(source.readString(), source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId.serverAccountId);
        dest.writeString(resourceId.id);
    }

    /**
     * @see Parcel#readParcelable(ClassLoader)
     */
    public static ResourceId readResourceId(Parcel source) {
        // This class's own class loader is passed so that readParcelable can locate CREATOR.
        final ResourceIdParcelable p = source.readParcelable(ResourceIdParcelable.class.getClassLoader());
        return p.resourceId;
    }

    /**
     * @see Parcel#writeParcelable(Parcelable, int)
     */
    public static void writeResourceId(Parcel dest, ResourceId resourceId) {
        final ResourceIdParcelable p = new ResourceIdParcelable(resourceId);
        // Uses flag 0, the same flags value that describeContents reports.
        dest.writeParcelable(p, 0);
    }
}
