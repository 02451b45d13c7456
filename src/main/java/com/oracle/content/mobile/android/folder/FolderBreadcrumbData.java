/*
 * Adapts a list of folders, ordered as a path, to the breadcrumb control: one crumb per folder,
 * labelled with its name, under a fixed root icon.
 */
package com.oracle.content.mobile.android.folder;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.ui.BreadcrumbControl;

import java.util.List;

import oracle.webcenter.sync.data.Folder;

/**
 * Implementation of BreadcrumbData for a 'breadcrumb trail' of descendant Folders.
 */
public final class FolderBreadcrumbData implements BreadcrumbControl.BreadcrumbData<Folder>
{
    private final List<Folder>  m_path;

    public FolderBreadcrumbData( List<Folder> path )
    {
        // Keeps the caller's list by reference, so later changes to it show in the breadcrumbs.
        m_path = path;
    }

    @Override
    public int size()
    {
        return m_path.size();
    }

    @Override
    public int getRootIcon()
    {
        return R.drawable.ic_breadcrumbs_root;
    }

    @Override
    public String getLabelAt( int index )
    {
        // Indexes run from 0 to size() - 1, as with List.get.
        return getItemAt(index).getName();
    }

    @Override
    public Folder getItemAt( int index )
    {
        return m_path.get(index);
    }

}
