/*
 * Spinner adapter over a caller-supplied list of connection profiles that shows each profile's
 * name in the text1 view of either the collapsed or the drop-down layout. Both getView paths share
 * one private binder, which reuses a convertView when one is given. getPosition maps an account id
 * back to a row index, e.g. for preselecting.
 */
package com.oracle.content.mobile.android.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.session.ConnectionProfile;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class AccountAdapter extends BaseAdapter
{
    /**
     * Both the collapsed and the drop-down layout must contain a TextView with
     * TEXT_VIEW_RESOURCE_ID, or the lookup in getView returns null and setText throws.
     */
    private static int RESOURCE = R.layout.form_simple_spinner_item;

    private static int DROP_DOWN_VIEW_RESOURCE = android.R.layout.simple_spinner_dropdown_item;

    private static int TEXT_VIEW_RESOURCE_ID = android.R.id.text1;

    private final Context context;

    private final List<ConnectionProfile> accounts;

    public AccountAdapter(Context context, List<ConnectionProfile> accounts)
    {
        this.context = context;
        // The list is stored as given, so changes the caller makes appear on the next getCount or
        // getView; this adapter issues no notifyDataSetChanged for them.
        this.accounts = accounts;
    }

    @Override
    public int getCount()
    {
        return accounts.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are the positions themselves, so they are not stable when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return accounts.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getView(position, convertView, parent, DROP_DOWN_VIEW_RESOURCE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getView(position, convertView, parent, RESOURCE);
    }

    private View getView(int position, View view, ViewGroup parent, int resource)
    {
        if (view == null)
        {
            view = LayoutInflater
                .from(context)
                .inflate(resource, parent, false);
        }

        ConnectionProfile account = (ConnectionProfile) getItem(position);

        TextView textView = (TextView) view.findViewById(TEXT_VIEW_RESOURCE_ID);
        textView.setText(account.getName());

        return view;
    }

    public int getPosition(String accountId)
    {
        for (int i = 0; i < getCount(); i++)
        {
            // Linear search; StringUtils.equals treats two nulls as equal, so a null accountId
            // matches the first profile whose account id is null.
            if (StringUtils.equals(accountId, accounts.get(i).getAccountId()))
            {
                return i;
            }
        }

        // -1 when nothing matches, including for an empty list.
        return -1;
    }

}
