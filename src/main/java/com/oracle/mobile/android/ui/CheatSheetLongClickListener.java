package com.oracle.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

/**
 * There are two mechanisms for showing contextual titles.
 * <ul>
 *     <li>
 *         If an icon in the action bar has a {@link android.view.View#getContentDescription() content description},
 *         Android will automatically generate an overlay describing the icon.  Long press again to manually
 *         dismiss the overlay.
 *     </li>
 *     <li>
 *         If this {@link android.view.View.OnLongClickListener} is applied to a view with a content description,
 *         it will create a {@link android.widget.Toast} near the icon during its long press lifecycle.
 *     </li>
 * </ul>
 */
public final class CheatSheetLongClickListener implements View.OnLongClickListener {

    public static final CheatSheetLongClickListener INSTANCE = new CheatSheetLongClickListener();

    @Override
    public boolean onLongClick(View v) {
        final CharSequence contentDescription = v.getContentDescription();
        if (contentDescription == null || StringUtils.isEmpty(contentDescription.toString())) {
            // Returning false leaves the long press unconsumed for other handling.
            return false;
        }

        Context context = v.getContext();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Rect displayRect = new Rect();
        display.getRectSize(displayRect);
        final int[] topLeftOfWindow = new int[2];
        v.getLocationInWindow(topLeftOfWindow);
        // View bounds in window coordinates, compared directly with the display rectangle.
        Rect viewRect = new Rect(0,0,v.getWidth(),v.getHeight());
        viewRect.offsetTo(topLeftOfWindow[0],topLeftOfWindow[1]);
        int xOffset;
        int xGravity;
        // The toast is anchored toward the nearer horizontal edge. For example, with display width
        // 1080 and view centre x 900, gravity is RIGHT and xOffset is 180.
        if (viewRect.centerX() < displayRect.centerX()) {
            xOffset = viewRect.centerX();
            xGravity = Gravity.LEFT;
        } else {
            xOffset = displayRect.right - viewRect.centerX();
            xGravity = Gravity.RIGHT;
        }
        int yOffset;
        int yGravity;
        // In the upper half the toast sits below the view (offset = view bottom); in the lower
        // half it sits above it (offset = display bottom minus view top).
        if (viewRect.centerY() < displayRect.centerY()) {
            yOffset = viewRect.bottom;
            yGravity = Gravity.TOP;
        } else {
            yOffset = displayRect.bottom - viewRect.top;
            yGravity = Gravity.BOTTOM;
        }


        Toast toast = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
        int finalGravity = yGravity | xGravity;
        toast.setGravity(finalGravity, xOffset, yOffset);
        toast.show();

        // Consumes the long press so no other handling runs.
        return true;
    }

}
