/*
 * Drawer adapter that lists the caller's navigation items between the profile header and an
 * app-logo row at the bottom. Each position maps to a view type: items of DIVIDER type reuse the
 * base divider type and ADMIN items get their own type. The item whose id equals the active id
 * passed to the constructor is drawn with the active layout. getView inflates a layout for each
 * type and binds text and icon for item rows; the header is bound through setUpProfileView.
 */
package com.oracle.content.mobile.android;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.content.mobile.R;

import java.util.List;

public class SlideOutNavigationAdapterNavItems extends SlideOutNavigationAdapter
{
  private final List<SlideOutNavigationItem> navigationItems;
  /**
   * Fixed at construction, so marking a different item active needs a new adapter.
   */
  private final int activeItemId;

  /**
   * Count supplied by the caller and reported to screen readers; it isn't derived from
   * navigationItems.
   */
  private final int numItems;

  private static final int VIEW_TYPE_NORMAL = 2;
  private static final int VIEW_TYPE_ACTIVE = 3;
  private static final int VIEW_TYPE_LOGO = 4;
  private static final int VIEW_TYPE_ADMIN = 5;

  public SlideOutNavigationAdapterNavItems(AthenaActivity activity,
                                           List<SlideOutNavigationItem> navItems,
                                           int initialActiveItem, int numItems)
  {
    this.activityContext = activity;
    navigationItems = navItems;
    activeItemId = initialActiveItem;
    this.numItems = numItems;
  }

  @Override
  public int getViewTypeCount()
  {
    // Base types 0 and 1 plus the four types 2 to 5 declared here, six in all.
    return super.getViewTypeCount() + 4;
  }


  // +1 for the app logo at the bottom
  @Override
  public int getCount()
  {
    // Example: 5 items give 2 + 5 + 1 = 8 rows, with the logo at position 7.
    return getOffset() + this.navigationItems.size() + 1;
  }

  private SlideOutNavigationItem getNavigationItem(int i)
  {
    // Valid only for positions 2 to getCount() - 2.
    return this.navigationItems.get(i - getOffset());
  }

  @Override
  public boolean isEnabled(int position)
  {
    switch (getItemViewType(position))
    {
      case VIEW_TYPE_NORMAL:
        // A normal item whose id is the divider id is shown but can't be clicked.
        return getNavigationItem(position).getId() != R.id.navigation_divider;
      case VIEW_TYPE_ADMIN:
        return true;
      // The active item and the logo can't be selected.
      case VIEW_TYPE_ACTIVE:
      case VIEW_TYPE_LOGO:
        return false;
      default:
        return super.isEnabled(position);
    }
  }

  @Override
  public int getItemViewType(int i)
  {
    if (i == 0)
    {
      return VIEW_TYPE_PROFILE;
    }
    if (i == 1)
    {
      return VIEW_TYPE_DIVIDER;
    }
    if (i == getCount() - 1)
    {
      return VIEW_TYPE_LOGO;
    }

    // The order of checks matters: an item typed DIVIDER or ADMIN keeps that type even when its id
    // is the active id.
    SlideOutNavigationItem navItem = this.getNavigationItem(i);
    if (navItem.getNavItemType() == SlideOutNavigationItem.NavItemType.DIVIDER)
    {
      return VIEW_TYPE_DIVIDER;
    }
    else if (navItem.getNavItemType() == SlideOutNavigationItem.NavItemType.ADMIN)
    {
      return VIEW_TYPE_ADMIN;
    }
    else if (navItem.getId() == activeItemId)
    {
      return VIEW_TYPE_ACTIVE;
    }
    else
    {
      return VIEW_TYPE_NORMAL;
    }
  }

  @Override
  public Object getItem(int i)
  {
    if (i == 0)
    {
      return this.currentUser;
    }
    if (i == 1)
    {
      return DIVIDER;
    }
    if (i == getCount() - 1)
    {
      return null; // logo
    }
    return getNavigationItem(i);
  }

  @Override
  public long getItemId(int i)
  {
    // Mirrors getItem: header, divider and logo return resource ids, and every other row returns
    // the item's own id.
    return i == 0 ? R.id.slideout_menu_profile_name :
            i == 1 ? R.id.navigation_divider :
                    i == getCount() - 1 ? R.id.slideout_menu_logo :
                            getNavigationItem(i).getId();
  }

  protected int getLayoutRes(int viewType)
  {
    switch (viewType)
    {
      case VIEW_TYPE_NORMAL:
        return R.layout.slideout_menu_row;
      case VIEW_TYPE_ACTIVE:
        return R.layout.slideout_menu_row_active;
      case VIEW_TYPE_LOGO:
        return R.layout.slideout_menu_logo;
      case VIEW_TYPE_ADMIN:
        return R.layout.slideout_menu_row_admin;
      default:
        return super.getLayoutRes(viewType);
    }
  }

  @Override
  public View getView(int position, View row, ViewGroup parent)
  {
    Resources res = activityContext.getResources();

    int type = getItemViewType(position);
    if (row == null)
    {
      LayoutInflater inflater = LayoutInflater.from(activityContext);
      row = inflater.inflate(getLayoutRes(type), null);
    }

    // Divider and logo rows keep their inflated content and are not bound.
    switch (type)
    {
      case VIEW_TYPE_ACTIVE:
      case VIEW_TYPE_NORMAL:
      case VIEW_TYPE_ADMIN:
        SlideOutNavigationItem navItem = getNavigationItem(position);
        Drawable drawable = ContextCompat.getDrawable(activityContext, navItem.getIconResourceId());
        TextView tv = (TextView) row;
        tv.setText(navItem.getTextResourceId());
        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        break;
      case SlideOutNavigationAdapter.VIEW_TYPE_PROFILE:
        // Passing true makes the header show the view-accounts icon.
        setUpProfileView(row, res, true);
        break;
    }

    return row;
  }

  public int getScreenReaderNumItems()
  {
    return this.numItems;
  }
}
