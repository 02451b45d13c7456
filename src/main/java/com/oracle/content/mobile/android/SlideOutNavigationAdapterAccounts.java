/*
 * Drawer adapter listing saved server accounts below the profile header, followed by a divider, an
 * optional add-account row and a manage-accounts row. refreshData loads the account list and the
 * last accessed account's id; until it runs the list is null and only the fixed rows show.
 * getCount, getItemViewType, getItem and getItemId all derive a row's role from its position with
 * the same layout arithmetic. getView inflates a layout for each type and binds account or admin
 * rows. The add row appears only while the number of accounts is below the max_accounts resource.
 */
package com.oracle.content.mobile.android;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.session.ConnectionProfile;
import com.oracle.content.mobile.android.session.ServerAccountManager;

import java.util.List;

public class SlideOutNavigationAdapterAccounts extends SlideOutNavigationAdapter
{
  /**
   * Numbering continues after the base types 0 and 1, since view types must run from 0 to
   * getViewTypeCount() - 1.
   */
  private static final int VIEW_TYPE_ACCOUNT_CURRENT = 2;
  private static final int VIEW_TYPE_ACCOUNT_AVAILABLE = 3;
  private static final int VIEW_TYPE_ACCOUNT_ADMIN = 4;

  public SlideOutNavigationAdapterAccounts(AthenaActivity activity)
  {
    this.activityContext = activity;
    // Upper bound used by canAddAccount; it is final, so it stays fixed for the adapter's
    // lifetime.
    this.maxAccounts = activityContext.getResources().getInteger(R.integer.max_accounts);
  }

  public static final String ADD_ACCOUNT_OPTION = "ADD_ACCOUNT_OPTION";
  public static final String MANAGE_ACCOUNT_OPTION = "MANAGE_ACCOUNT_OPTION";

  private List<ConnectionProfile> availableAccounts;
  private long currentAccountId;
  private final int maxAccounts;

  public int numAvailableAccounts()
  {
    // Treats the not-yet-loaded list as empty, so counts work before refreshData has run.
    return availableAccounts != null ? availableAccounts.size() : 0;
  }

  private boolean canAddAccount()
  {
    return numAvailableAccounts() < maxAccounts;
  }

  @Override
  public int getViewTypeCount()
  {
    //adding 3 because we have three unique views: current account, available account and account admin
    return super.getViewTypeCount() + 3;
  }


  @Override
  public int getCount()
  {
    // Example: 3 accounts with a maximum of 5 gives 2 + 3 + 2 + 1 = 8 rows: profile, divider,
    // three accounts, divider, add, manage.
    int count = getOffset() + numAvailableAccounts() + 2; // +2 for the divider and the manage accounts row

    if (canAddAccount())
    {
      ++count; // room for add account
    }

    return count;
  }

  private ConnectionProfile getAccount(int i)
  {
    // Position 2 maps to list index 0, so callers must pass only positions inside the account
    // range.
    return this.availableAccounts.get(i - getOffset());
  }

  @Override
  public boolean isEnabled(int i)
  {
    // The current account is shown but can't be selected; other accounts and the admin rows can.
    switch (getItemViewType(i))
    {
      case VIEW_TYPE_ACCOUNT_AVAILABLE:
      case VIEW_TYPE_ACCOUNT_ADMIN:
        return true;
      case VIEW_TYPE_ACCOUNT_CURRENT:
        return false;
      default:
        return super.isEnabled(i);
    }
  }

  @Override
  public int getItemViewType(int i)
  {
    // compensate for extra row when can add account
    int extraRow = 1;

    if (canAddAccount())
    {
      extraRow++;
    }

    if (i == 0)
    {
      return VIEW_TYPE_PROFILE;
    }
    if (i == 1)
    {
      return VIEW_TYPE_DIVIDER;
    }
    // Traced with 3 accounts and room to add: count is 8 and extraRow is 2, so positions 6 and 7
    // are admin, 5 is the divider and 2 to 4 are accounts. At the maximum of 5 accounts, count is
    // 9 and extraRow is 1, so only 8 is admin and 7 is the divider.
    if (i >= getCount() - extraRow && i < getCount())
    {
      return VIEW_TYPE_ACCOUNT_ADMIN;
    }
    else if (i == getCount() - extraRow - 1)
    {
      // divider between account list and admin options
      return VIEW_TYPE_DIVIDER;
    }
    else if (getAccount(i).getId() == currentAccountId)
    {
      // currentAccountId is 0 when no account was last accessed, so then only an account with id 0
      // would match.
      return VIEW_TYPE_ACCOUNT_CURRENT;
    }
    else
    {
      return VIEW_TYPE_ACCOUNT_AVAILABLE;
    }
  }

  @Override
  public Object getItem(int i)
  {
    switch (getItemViewType(i))
    {
      case SlideOutNavigationAdapter.VIEW_TYPE_PROFILE:
        return currentUser;
      case SlideOutNavigationAdapter.VIEW_TYPE_DIVIDER:
        return DIVIDER;
      case VIEW_TYPE_ACCOUNT_ADMIN:
        // The last row is always manage, so the admin row before it can only be add.
        return i == getCount() - 1 ? MANAGE_ACCOUNT_OPTION : ADD_ACCOUNT_OPTION;
      case VIEW_TYPE_ACCOUNT_AVAILABLE:
      case VIEW_TYPE_ACCOUNT_CURRENT:
        return getAccount(i);

      default:
        return null;
    }
  }

  @Override
  public long getItemId(int i)
  {
    switch (getItemViewType(i))
    {
      case SlideOutNavigationAdapter.VIEW_TYPE_PROFILE:
        // Account rows return the stored account id. Other rows return resource ids, which
        // setupAccountAdminRow compares to tell the add row from the manage row.
        return R.id.slideout_menu_profile_section;
      case SlideOutNavigationAdapter.VIEW_TYPE_DIVIDER:
        return R.id.navigation_divider;
      case VIEW_TYPE_ACCOUNT_ADMIN:
        return i == getCount() - 1 ? R.id.navigation_manage_accounts : R.id.navigation_add_account;
      case VIEW_TYPE_ACCOUNT_AVAILABLE:
      case VIEW_TYPE_ACCOUNT_CURRENT:
        return getAccount(i).getId();
      default:
        return -1;
    }
  }

  protected int getLayoutRes(int viewType)
  {
    switch (viewType)
    {
      case VIEW_TYPE_ACCOUNT_AVAILABLE:
        return R.layout.slideout_menu_account_available;
      case VIEW_TYPE_ACCOUNT_ADMIN:
        return R.layout.slideout_menu_row_admin;
      case VIEW_TYPE_ACCOUNT_CURRENT:
        return R.layout.slideout_menu_account_current;
      default:
        return super.getLayoutRes(viewType);
    }
  }

  @Override
  public View getView(int position, View row, ViewGroup parent)
  {
    Resources res = activityContext.getResources();
    int viewType = getItemViewType(position);

    // A non-null row was inflated for this same view type, because the list recycles rows by
    // getItemViewType, so it only needs binding.
    if (row == null)
    {
      LayoutInflater inflater = LayoutInflater.from(activityContext);
      row = inflater.inflate(getLayoutRes(viewType), null);
    }

    // Divider rows need no binding.
    switch (viewType)
    {
      case VIEW_TYPE_ACCOUNT_AVAILABLE:
      case VIEW_TYPE_ACCOUNT_CURRENT:
        setUpAccountView(position, row);
        break;
      case VIEW_TYPE_ACCOUNT_ADMIN:
        setupAccountAdminRow(position, row);
        break;
      case SlideOutNavigationAdapter.VIEW_TYPE_PROFILE:
        setUpProfileView(row, res, false);
        break;
    }

    return row;
  }

  private void setUpAccountView(int position, View row)
  {
    ConnectionProfile account = getAccount(position);
    LinearLayout linearLayout = (LinearLayout) row;
    ImageView accountType = (ImageView) linearLayout.findViewById(R.id.account_icon);
    TextView accountName = (TextView) linearLayout.findViewById(R.id.account_name);
    TextView accountUrl = (TextView) linearLayout.findViewById(R.id.account_url);

    accountName.setText(account.getName());
    accountUrl.setText(account.getPrettyConnectionUri());

    int resId = R.drawable.account_type_wcc;
    // Cloud accounts get their own icon; every other server type uses the default one.
    if (account.getServerType() == ConnectionProfile.ServerType.CLOUD)
    {
      resId = R.drawable.account_type_opc;
    }

    Drawable iconType = ContextCompat.getDrawable(activityContext, resId);
    accountType.setImageDrawable(iconType);
  }

  private void setupAccountAdminRow(int position, View row)
  {
    long id = getItemId(position);

    // getItemId, not the position itself, decides between the add and manage icon and label.
    int resId = (id == R.id.navigation_add_account) ? R.drawable.navigation_add_account : R.drawable.navigation_settings;
    Drawable leftDrawable = ContextCompat.getDrawable(activityContext, resId);

    resId = (id == R.id.navigation_add_account) ? R.string.navigation_drawer_add_account : R.string.navigation_drawer_manage_accounts;

    TextView tv = (TextView) row;
    tv.setText(resId);
    tv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
  }

  @Override
  public void refreshData()
  {
    // Reloads both inputs of the row layout before notifying, so the list recomputes counts and
    // types from fresh data.
    this.availableAccounts = AccountDAO.getAccounts();
    ConnectionProfile currentAccount = ServerAccountManager.getLastAccessedAccount();
    // 0 stands for no last accessed account.
    this.currentAccountId = currentAccount != null ? currentAccount.getId() : 0;
    super.refreshData();
  }
}
