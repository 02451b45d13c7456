package com.oracle.mobile.android.util;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Utility methods for navigating and manipulating Menu items.
 */
public final class MenuUtil
{
  /**
   * Sets the visible state of a Menu Item, if possible, and whether the
   * operation had the effect of changing the menu at all. If not changed, the
   * parameters provided were no-ops, and no further processing is required.
   * <p>
   * If menuItemId is not found, then no changes were made. If the MenuItem's
   * current visible state is the same as the visibility requested, then no
   * changes were made. Therefore this method returns true iff a MenuItem was
   * found and the MenuItem's visibility was changed.
   * <p>
   * This may be used to indicate when a Menu is dirty, to avoid unnecessary
   * calls to {@code invalidateOptionsMenu()}.
   * 
   * @param menu
   *        to modify
   * @param menuItemId
   *        the ID of a MenuItem in the Menu
   * @param visible
   *        to set on the MenuItem, identified by menuItemId
   * @return {@code true} if the menuItemId was found, and caused the menu to be
   *         changed
   */
  public static boolean setVisible(Menu menu, int menuItemId, boolean visible)
  {
    // A missing item counts as no change.
    MenuItem menuItem = menu.findItem(menuItemId);

    // Early exit condition: nothing changed
    if (menuItem == null || menuItem.isVisible() == visible)
    {
      return false;
    }

    menuItem.setVisible(visible);
    return true;
  }
}
