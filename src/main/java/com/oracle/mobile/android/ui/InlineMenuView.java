package com.oracle.mobile.android.ui;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Shows a menu inside a screen's layout instead of the action bar. Its children, one per visible
 * menu item, are created by the InlineMenuPresenter bound to it.
 */
public final class InlineMenuView extends LinearLayout implements MenuView {

    public InlineMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(MenuBuilder menu) {
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }
}
