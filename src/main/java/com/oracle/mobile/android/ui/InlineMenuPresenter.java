package com.oracle.mobile.android.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.view.menu.MenuView;
import android.support.v7.view.menu.SubMenuBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Presents a menu in an InlineMenuView: one borderless button per visible item, with the item's
 * id, icon and title. A click performs the item through the menu, so it reaches the menu's
 * callback.
 */
public final class InlineMenuPresenter implements MenuPresenter {

    private final InlineMenuView menuView;
    private MenuBuilder menu;
    private Callback callback;

    public InlineMenuPresenter(InlineMenuView menuView) {
        this.menuView = menuView;
    }

    /**
     * MenuBuilder.addMenuPresenter calls only this, so the buttons are built here. Each later call
     * (a new menu) replaces the buttons of the previous menu.
     */
    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        updateMenuView(true);
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        return menuView;
    }

    /**
     * Called by the menu whenever its items change; the buttons are rebuilt from the visible items.
     */
    @Override
    public void updateMenuView(boolean cleared) {
        menuView.removeAllViews();
        for (final MenuItemImpl item : menu.getVisibleItems()) {
            final Button button = new Button(menuView.getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setId(item.getItemId());
            button.setText(item.getTitle());
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performItemAction(item, InlineMenuPresenter.this, 0);
                }
            });
            menuView.addView(button);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }
}
