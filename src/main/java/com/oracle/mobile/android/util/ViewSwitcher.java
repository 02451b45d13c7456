package com.oracle.mobile.android.util;

import android.view.View;

/**
 * Utility class for switching the visibility of a fixed set of views.
 */
public final class ViewSwitcher {

    /**
     * The caller's array is kept as passed, not copied, so later writes to that array change which
     * views are switched.
     */
    private final View[] m_views;

    /**
     * Create a new ViewSwitcher controlling the given set of views.
     * @param views
     */
    public ViewSwitcher(View... views) {
        m_views = views;
        //by default, show first layer, hide all else
        setVisibleLayer(0);
    }

    /**
     * Show the given layer.  Hides all other layers.
     * @param layerIdx
     */
    public void setVisibleLayer(int layerIdx) {
        // An index outside 0 to length - 1, such as -1, hides every view. With no views, the
        // constructor's call does nothing.
        for(int i = 0; i < m_views.length; i++) {
            m_views[i].setVisibility((i == layerIdx) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show the given view.  Hide all other views.
     * @param id
     */
    public void setVisibleView(int id) {
        for(int i = 0; i < m_views.length; i++) {
            // Every view whose id matches is shown, so duplicate ids all become visible. An id
            // matching no view hides them all.
            m_views[i].setVisibility((m_views[i].getId() == id ) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show the given views.  Hide all others.
     * @param ids
     */
    public void setVisibleViews(int[] ids) {
        for(int i = 0; i < m_views.length; i++) {
            boolean found = false;
            // An empty ids array leaves found false for every view, so all are hidden.
            for(int id : ids) {
                if(m_views[i].getId() == id) {
                    found = true;
                    break;
                }
            }
            m_views[i].setVisibility(found ? View.VISIBLE : View.GONE);
        }
    }
}
