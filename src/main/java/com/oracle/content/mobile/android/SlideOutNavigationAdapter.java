/*
 * Base list adapter for a slide-out drawer whose first two rows are a profile header and a
 * divider. Subclasses append their own rows after getOffset() and add view types numbered from 2
 * up. setCurrentUser and refreshData redraw the list through notifyDataSetChanged.
 * setUpProfileView fills the header from currentUser and the last accessed account. Only the
 * profile row is enabled by default, so subclasses override isEnabled for their own clickable rows
 * and defer to it for these two types.
 */
package com.oracle.content.mobile.android;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.image.AvatarHandler;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.ServerAccountManager;

import oracle.webcenter.sync.data.User;

public abstract class SlideOutNavigationAdapter extends BaseAdapter
{
  protected static final int VIEW_TYPE_PROFILE = 0;
  protected static final int VIEW_TYPE_DIVIDER = 1;

  protected AthenaActivity activityContext;
  protected User currentUser = null;

  /**
   * Redraws only when the user reference changes, or when force is set so a caller can refresh the
   * same user object after its fields change.
   */
  public void setCurrentUser(User user, boolean force)
  {
    if (currentUser != user)
    {
      currentUser = user;
      notifyDataSetChanged();
    }
    else if (force)
    {
      notifyDataSetChanged();
    }
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }

  @Override
  public boolean isEnabled(int i)
  {
    // Dividers, and any other type a subclass passes up to here, are not clickable.
    return getItemViewType(i) == VIEW_TYPE_PROFILE;
  }

  @Override
  public int getViewTypeCount()
  {
    // Covers types 0 and 1; subclasses add their own count on top so that recycled rows are
    // matched by type.
    return 2;
  }

  @Override
  public boolean hasStableIds()
  {
    return false;
  }

  public static final String DIVIDER = "DIVIDER";

  protected int getLayoutRes(int type)
  {
    switch (type)
    {
      case VIEW_TYPE_DIVIDER:
        return R.layout.form_divider;

      case VIEW_TYPE_PROFILE:
        return R.layout.slideout_menu_profile;

      default:
        // Unknown types fail at once instead of inflating a wrong layout.
        throw new IllegalArgumentException();
    }
  }

  protected void setUpProfileView(View row, Resources res, boolean isCancelable)
  {
    LinearLayout linearLayout = (LinearLayout) row;
    TextView name = (TextView) linearLayout.findViewById(R.id.slideout_menu_profile_name);
    ImageView avatar = (ImageView) linearLayout.findViewById(R.id.slideout_menu_profile_avatar);
    TextView accountName = (TextView) linearLayout.findViewById(R.id.slideout_menu_account_name);
    ImageView viewAccounts = (ImageView) linearLayout.findViewById(R.id.slideout_menu_profile_view_accounts);
    ImageView hideAccounts = (ImageView) linearLayout.findViewById(R.id.slideout_menu_profile_hide_accounts);

    // A recycled row may still show another user's data, so both branches set every field. This
    // includes clearing the avatar click listener when no one is signed in.
    if (currentUser != null)
    {
      name.setText(currentUser.getName());
      name.setContentDescription(res.getString(R.string.screen_reader_username_content_desc, currentUser.getName()));

      ConnectionProfile currentAccount = ServerAccountManager.getLastAccessedAccount();

      accountName.setText(currentAccount.getName());

      // set avatar
      AvatarHandler avatarHandler = ContentApplication.appCtx().getAvatarHandler();
      Drawable usrAvatar = avatarHandler != null ? avatarHandler.downloadAvatar(ContentApplication.appCtx(), currentUser) : null;
      avatar.setImageDrawable(usrAvatar);

      avatar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          AvatarHandler handler = ContentApplication.appCtx().getAvatarHandler();
          if (handler != null)
          {
            // The avatar handler is fetched again at click time instead of reusing the one used
            // for drawing.
            handler.showAvatarUploadDialog(activityContext, activityContext.getAccountId());
          }
        }
      });
    }
    else
    {
      ConnectionProfile currentAccount = ServerAccountManager.getLastAccessedAccount();

      name.setText(R.string.navigation_drawer_not_connected);
      avatar.setImageDrawable(null);
      avatar.setOnClickListener(null);
      accountName.setText(currentAccount.getName());
    }

    // The navigation list passes true and the accounts list passes false, so the header shows the
    // view-accounts icon in the first and the hide-accounts icon in the second.
    if (isCancelable)
    {
      viewAccounts.setVisibility(View.VISIBLE);
      hideAccounts.setVisibility(View.GONE);
    }
    else
    {
      viewAccounts.setVisibility(View.GONE);
      hideAccounts.setVisibility(View.VISIBLE);
    }
  }

  public void refreshData()
  {
    notifyDataSetChanged();
  }

  protected int getOffset()
  {
    // Rows 0 and 1 are the profile header and its divider, so subclass data begins at position 2.
    return 2;
  }
}
