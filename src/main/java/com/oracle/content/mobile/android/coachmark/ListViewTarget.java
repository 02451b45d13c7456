package com.oracle.content.mobile.android.coachmark;

import android.graphics.Point;
import android.widget.ListView;

/**
 * ListViewTarget extends ViewTarget, providing an implementation to
 * specify a view in a ListView to add the coach mark relative to.
 */
public final class ListViewTarget extends ViewTarget {
    /**
     * Constructor.
     *
     * @param coachMarkText     String Text of the coach mark.
     * @param listView          ListView ListView to display the coach mark.
     * @param rowNumber         int Row number within the list.
     * @param coachMarkLocation CoachMarkLocationEnum Location where the coach mark will be placed
     *                          relative to the View.
     */
    public ListViewTarget(final String coachMarkText, final ListView listView, final int rowNumber,
                          final CoachMarkLocationEnum coachMarkLocation) {
        // The ListView is stored as the target for now. initRow replaces it with a row view the
        // first time it is measured.
        super(coachMarkText, listView, coachMarkLocation);
        this.rowNumber = rowNumber;
    }

    @Override
    public Point getPoint() {

        // The row is resolved lazily, on the first call to any of these three getters, not at
        // construction.
        initRow();
        return super.getPoint();
    }

    @Override
    public int getWidth() {

        initRow();
        return super.getWidth();
    }

    @Override
    public int getHeight() {

        initRow();
        return super.getHeight();
    }

    /**
     * Initialise the local View to the row specified, or the first row if the
     * list has fewer items than the row number.
     */
    private void initRow() {

        if (!rowInitialised && targetView != null) {
            final ListView listView = (ListView) targetView;
            final int count = listView.getAdapter().getCount();
            // getChildAt indexes the rows currently laid out, not adapter positions, so the first
            // visible position is subtracted. Falls back to
            // row 0 when the adapter count is not above rowNumber: a count of 3 with rowNumber 5
            // picks row 0. A row that is not laid out gives null, and the getters then return
            // zeros.
            targetView = listView.getChildAt(((count > rowNumber) ? rowNumber : 0)
                    - listView.getFirstVisiblePosition());
            // Resolved only once, so later calls keep this row view even if the list scrolls.
            rowInitialised = true;
        }
    }

    /**
     * Row number within the list.
     */
    private int rowNumber;

    /**
     * Row has had local view set.
     */
    private boolean rowInitialised = false;
}
