/*
 * Helpers for list views whose rows contain their own click targets. The shared listeners are
 * attached to views inside a row; each finds the enclosing AdapterView or AbsListView through
 * ViewUtil.getParentOfType and replays the event at that row's position as an item click, an item
 * long-click or a checked-state toggle. The static methods read and clear the list's checked state
 * and collect checked items by position, following the list's current choice mode.
 */
package com.oracle.content.mobile.android.util;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.oracle.mobile.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public final class ListViewUtil {
    /**
     * Resolves the clicked child's row position and calls performItemClick with that position and
     * its adapter ID, so the list's item-click listener handles it like a normal row click.
     */
    final public static View.OnClickListener forwardToAdapterViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdapterView adapterView = ViewUtil.getParentOfType(v, AdapterView.class);
            int position = adapterView.getPositionForView(v);
            adapterView.performItemClick(v, position, adapterView.getItemIdAtPosition(position));
        }
    };
    final public static View.OnLongClickListener forwardToAdapterViewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Stays false when the AdapterView has no item long-click listener, so the long click
            // is reported as unconsumed.
            boolean handled = false;
            AdapterView adapterView = ViewUtil.getParentOfType(v, AdapterView.class);
            AdapterView.OnItemLongClickListener longClickListener = adapterView.getOnItemLongClickListener();
            if (longClickListener != null) {
                int position = adapterView.getPositionForView(v);
                handled = longClickListener.onItemLongClick(adapterView, v, position, adapterView.getItemIdAtPosition(position));
            }
            return handled;
        }
    };
    final public static View.OnClickListener checkItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the checked state of the row that holds v, going through the list's own
            // choice-mode handling.
            AbsListView listView = ViewUtil.getParentOfType(v, AbsListView.class);
            int position = listView.getPositionForView(v);
            listView.setItemChecked(position, !listView.isItemChecked(position));
        }
    };

    /**
     * Only single and multiple choice modes are handled; in any other mode the checked state is
     * left as it is.
     */
    public static void clearCheckedItems(AbsListView listView) {
        if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
            int checkedItem = listView.getCheckedItemPosition();
            if (checkedItem != AbsListView.INVALID_POSITION) {
                listView.setItemChecked(checkedItem, false);
            }
        }
        else if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
            // The array can hold positions whose value is already false; setting every key to
            // false covers those as well.
            SparseBooleanArray checkItems = listView.getCheckedItemPositions();
            for (int i = 0; i < checkItems.size(); ++i) {
                listView.setItemChecked(checkItems.keyAt(i), false);
            }
        }
    }

    public static boolean hasCheckedItems(AbsListView listView) {
        return listView.getCheckedItemCount() > 0;
    }

    public static boolean hasMultipleCheckedItems(AbsListView listView) {
        return listView.getCheckedItemCount() > 1;
    }

    public static <T> List<T> getCheckedItems(AbsListView listView) {
        List<T> checkedItems = new ArrayList<T>();
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); ++i) {
            // Entries that are present but false are skipped, and so are rows whose item is null.
            // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller.
            if (checkedItemPositions.valueAt(i)) {
                T item = (T) listView.getItemAtPosition(checkedItemPositions.keyAt(i));
                if (item != null) {
                    checkedItems.add(item);
                }
            }
        }
        return checkedItems;
    }

    public static Object getFirstCheckedItem(AbsListView listView) {
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        // SparseBooleanArray keeps its keys in ascending order, so this returns the item at the
        // lowest checked position, or null when no entry is true.
        for (int i = 0; i < checkedItemPositions.size(); ++i) {
            if (checkedItemPositions.valueAt(i)) {
                return listView.getItemAtPosition(checkedItemPositions.keyAt(i));
            }
        }
        return null;
    }
}
