/*
 * Adapter that shows a field's list of values in spinners and auto-complete views, with an
 * optional leading "no selection" row, and filters entries by label. offset shifts list positions
 * past that row: getValue maps a position to an entry, getItem returns the entry's raw value and
 * getItemPosition maps a value back to a position. The filter swaps the values list that getCount
 * and getValue read.
 */
package oracle.webcenter.content.android.form;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.oracle.webcenter.content.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.webcenter.sync.data.form.Field;
import oracle.webcenter.sync.data.form.ListOfValues;
import oracle.webcenter.sync.data.form.ListOfValues.Value;

import org.apache.commons.lang.ObjectUtils;

public final class LOVAdapter extends BaseAdapter implements Filterable {

    private final Context context;

    private final ListOfValues listOfValues;

    /**
     * Starts as the full list and is replaced by each filter result.
     */
    private List<Value> values;

    private final int offset;

    private LOVFilter filter;

    public LOVAdapter(Context context, Field field) {
        this.context = context;

        listOfValues = field.getListOfValues();
        values = listOfValues.getValues();

        // The blank row exists only for an optional field whose list allows no ad-hoc values.
        // Example: optional field with 3 values gives count 4, and position 2 maps to
        // values.get(1).
        offset = !field.isRequired() && !listOfValues.isAllowAdHocValue() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return values.size() + offset;
    }

    private Value getValue(int position) {
        if(position==0 && offset==1) {
            return null;
        }
        return values.get(position - offset);
    }

    /**
     * Linear scan using the null-safe ObjectUtils.equals, so a null value matches the blank row at
     * 0. It searches the current list, which may be filtered. A value with no match logs a warning
     * and falls back to position 0.
     */
    public int getItemPosition(Object value) {
        for(int i =0; i < getCount();i++) {
            if(ObjectUtils.equals(getItem(i), value)) {
                return i;
            }
        }
        Log.w("WCCProfiles", "Value does not map to any LOV entry");
        return 0;
    }

    @Override
    public Object getItem(int position) {
        final Value selectedValue = getValue(position);
        return selectedValue == null ? null : selectedValue.getValue();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses convertView when given; the layout's root must be a TextView.
     */
    private View getView(int position, View view, ViewGroup viewGroup, int layoutResId) {
        if(view == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
        }
        final TextView textView = (TextView)view;
        final Value value = getValue(position);
        if(value!=null) {
            textView.setText(value.getLabel());
        } else {
            textView.setText(R.string.content_meta_value_no_selection);
        }
        return view;

    }

    @Override
    public Filter getFilter() {
        if(filter==null) {
            filter = new LOVFilter();
        }
        return filter;
    }

    private final class LOVFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final FilterResults filterResults = new FilterResults();
            final List<Value> newFilteredValues;
            // A null or empty constraint restores the full list.
            if(charSequence == null || charSequence.length() == 0) {
                newFilteredValues = listOfValues.getValues();
            } else {
                // Case-insensitive substring match in the default locale: "ap" keeps both "Apple"
                // and "Grape".
                final String constraint = charSequence.toString().toLowerCase(Locale.getDefault());
                newFilteredValues = new ArrayList<Value>();
                for(Value value : listOfValues.getValues()) {
                    if(value.getLabel().toLowerCase(Locale.getDefault()).contains(constraint)) {
                        newFilteredValues.add(value);
                    }
                }
            }
            filterResults.values = newFilteredValues;
            filterResults.count = newFilteredValues.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Later positions index into the filtered list, with the blank row still in front. An
            // empty result invalidates the data set rather than only signalling a change.
            values = (List<Value>)filterResults.values;
            if(filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
