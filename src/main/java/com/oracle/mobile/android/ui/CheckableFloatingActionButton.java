package com.oracle.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * A floating action button with a checked state. Clicks do not toggle it; its owner calls
 * toggle() or setChecked(). The drawables see the state as state_checked.
 */
public final class CheckableFloatingActionButton extends FloatingActionButton implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableFloatingActionButton fab, boolean checked);
    }

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * The listener is told only when the state really changes.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
