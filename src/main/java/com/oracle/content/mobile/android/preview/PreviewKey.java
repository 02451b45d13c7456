package com.oracle.content.mobile.android.preview;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Explicit class that defines exactly what component(s) must make up a cache
 * key.<br>
 * The key consists of the file resource id, the revision id and the rendition name.
 */
public final class PreviewKey
{
    /**
     * All three fields take part in equals and hashCode. equals dereferences them, so none may be
     * null.
     */
    public final ResourceId fileResourceId;
    public final String revisionId;
    public final String renditionName;
    
    public PreviewKey(ResourceId fileResourceId, String revisionId, String renditionName)
    {
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
        this.renditionName = renditionName;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        // Override since we want this to evaluate by values, not by pointers.
        if(this == o)
            return true;
        
        // Exact class comparison, so no subclass instance is ever equal to a PreviewKey.
        if(o == null || getClass() != o.getClass())
            return false;
        
        PreviewKey other = (PreviewKey) o;
        return fileResourceId.equals(other.fileResourceId) && renditionName.equals(other.renditionName) && revisionId.equals(other.revisionId);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal keys always hash equally.
        // Any field added to equals must also be appended here.
        return new HashCodeBuilder(15, 31).append(fileResourceId).append(revisionId).append(renditionName).toHashCode();
    }
}
