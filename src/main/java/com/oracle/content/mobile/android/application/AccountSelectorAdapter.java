/*
 * Backs the account picker list. Rows 0 to n-1 are the profiles from AccountDAO.getAccounts, and
 * the final row is a synthetic add-account entry. Every position query checks for that last index
 * first and otherwise reads the account list. View types separate the current account (matched by
 * numeric id against the id given at construction), the other accounts and the add row. All three
 * inflate the same layout, and a ViewHolder kept as the view tag binds the title, description and
 * icons. The list is null until refreshData runs, so the adapter then holds only the add row.
 */
package com.oracle.content.mobile.android.application;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.database.account.AccountDAO;
import com.oracle.content.mobile.android.session.ConnectionProfile;

import java.util.List;

public final class AccountSelectorAdapter extends BaseAdapter {

    /**
     * Sentinel returned by getItem for the last row; callers compare against it to detect the add
     * entry.
     */
    public static final String ADD_ACCOUNT_OPTION = "ADD_ACCOUNT_OPTION";
    private static final int VIEW_TYPE_ACCOUNT_CURRENT = 0;

    private static final int VIEW_TYPE_ACCOUNT_AVAILABLE = 1;

    private static final int VIEW_TYPE_ADD_ACCOUNT = 2;

    /**
     * Compared with ConnectionProfile.getId to choose the current-row view type; fixed for the
     * adapter's lifetime.
     */
    private final long currentAccountId;

    private final Context context;

    /**
     * Null until refreshData runs; getCount treats null as zero accounts.
     */
    private List<ConnectionProfile> accounts;

    public AccountSelectorAdapter(Context context, long currentAccountId) {
        this.context = context;
        this.currentAccountId = currentAccountId;
    }

    public void refreshData() {
        accounts = AccountDAO.getAccounts();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: three accounts give a count of 4, with position 3 as the add row; with no data
        // the count is 1.
        return ((accounts != null) ? accounts.size() : 0) + 1; // Add extra for the add option
    }

    private ConnectionProfile getAccount(int position) {

        // No bounds or null check: callers must rule out the last position first, as
        // getItemViewType, getItemId and getItem do, and getView does through the view type.
        return accounts.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three VIEW_TYPE constants 0 to 2, since ListView requires every
        // getItemViewType result to be below this count.
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getCount() - 1) {
            return VIEW_TYPE_ADD_ACCOUNT;
        }

        // Example: with current id 7, the profile whose getId is 7 gets VIEW_TYPE_ACCOUNT_CURRENT
        // (0) and every other account gets 1.
        return (getAccount(position).getId() == currentAccountId) ? VIEW_TYPE_ACCOUNT_CURRENT : VIEW_TYPE_ACCOUNT_AVAILABLE;
    }

    @Override
    public long getItemId(int position) {
        if (position == getCount() - 1) {
            // The add row reports the navigation_add_account resource id as its item id; account
            // rows use their profile id.
            return R.id.navigation_add_account;
        }
        return getAccount(position).getId();
    }

    @Override
    public Object getItem(int position) {
        if (position == getCount() - 1) {
            return ADD_ACCOUNT_OPTION;
        }

        return getAccount(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int itemViewType = getItemViewType(position);
        // A recycled view is reused as is; ListView only passes a convertView of the same view
        // type, so its tag already holds a matching ViewHolder.
        if (view == null) {
            int layoutRes = getLayoutRes(itemViewType);
            view = LayoutInflater.from(context).inflate(layoutRes, null);
            view.setTag(new ViewHolder(view));
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        if (itemViewType == VIEW_TYPE_ADD_ACCOUNT) {
            holder.setAddAccount();
        } else {
            // Both account view types bind through setAccount; the flag only toggles the
            // current-account marker.
            boolean isCurrent = itemViewType == VIEW_TYPE_ACCOUNT_CURRENT;
            holder.setAccount(getAccount(position), isCurrent);
        }

        return view;
    }

    private int getLayoutRes(int viewType) {
        // Unknown view types fall through to IllegalArgumentException; all three known types map
        // to the same row layout.
        switch (viewType) {
            case VIEW_TYPE_ACCOUNT_AVAILABLE:
            case VIEW_TYPE_ACCOUNT_CURRENT:
                return R.layout.account_selector_row;
            case VIEW_TYPE_ADD_ACCOUNT:
                return R.layout.account_selector_row;
            default:
                break;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Holds the four child views, looked up once per inflated row, so rebinding a recycled row
     * skips findViewById.
     */
    public static final class ViewHolder {
        private final TextView titleTextView;
        private final TextView descTextView;
        private final ImageView iconImageView;
        private final ImageView currentIconImageView;

        private final Context context;
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
            context = view.getContext();

            titleTextView = (TextView) view
                    .findViewById(R.id.account_switcher_row_title);
            descTextView = (TextView) view
                    .findViewById(R.id.account_switcher_row_desc);
            iconImageView = (ImageView) view
                    .findViewById(R.id.account_switcher_row_icon);
            currentIconImageView = (ImageView) view
                    .findViewById(R.id.account_switcher_row_current_icon);
        }

        public void setAccount(ConnectionProfile account, boolean current) {
            // CLOUD profiles get one icon and every other server type gets the other.
            int drawableRes = account.getServerType() == ConnectionProfile.ServerType.CLOUD ?
                R.drawable.account_type_opc_dark:
                R.drawable.account_type_wcc_dark;

            Drawable accountIcon = ContextCompat.getDrawable(context, drawableRes);

            titleTextView.setText(account.getName());
            descTextView.setText(account.getPrettyConnectionUri());
            iconImageView.setImageDrawable(accountIcon);
            // GONE rather than INVISIBLE, so non-current rows reserve no space for the marker; it
            // is set on every bind because rows are recycled.
            currentIconImageView.setVisibility(current ? View.VISIBLE : View.GONE);
        }

        public void setAddAccount() {
            titleTextView.setText(context
                    .getString(R.string.settings_add_account));
            descTextView.setText(context.getString(R.string.settings_add_account_desc));
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_account));
            // The add row never shows the current-account marker.
            currentIconImageView.setVisibility(View.GONE);
        }
    }
}
