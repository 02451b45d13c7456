/*
 * Immutable description of one drawer entry: its id, the Intent to launch, its label and icon
 * resource ids, and whether it is a navigation link, an admin action or a divider.
 * SlideOutNavigationAdapterNavItems reads these fields to pick each row's view type and to bind
 * its text and icon.
 */
package com.oracle.content.mobile.android;

import android.content.Intent;

public final class SlideOutNavigationItem
{
  private final int id;
  private final Intent intent;
  private final int label;
  private final int icon;
  private final NavItemType navItemType;
  public enum NavItemType
  {
    NAVIGATION,
    ADMIN,
    DIVIDER
  }


  public SlideOutNavigationItem(int id, Intent navIntent, int labelRes, int iconRes, NavItemType type)
  {
    this.id = id;
    this.intent = navIntent;
    this.label = labelRes;
    this.icon = iconRes;
    this.navItemType = type;
  }

  public int getId()
  {
    return id;
  }

  public NavItemType getNavItemType()
  {
    return this.navItemType;
  }

  public int getIconResourceId()
  {
    return icon;
  }

  public int getTextResourceId()
  {
    return label;
  }

  public Intent getIntent() {
    return intent;
  }

}
