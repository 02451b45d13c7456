package oracle.webcenter.content.android.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.form.MetadataProfile;

/**
 * Spinner adapter for {@link oracle.webcenter.sync.data.form.MetadataProfile}s. The standard profile is always
 * shown first, followed by the profiles that were set.
 */
public final class ProfilesAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 1 (the standard profile only) until setProfiles is called.
     */
    private List<MetadataProfile> profiles = Collections.emptyList();
    private final LayoutInflater layoutInflater;
    private final Context context;
    private final MetadataProfile standardProfile;

    /**
     * Initialize the adapter.
     *
     * @param context The current {@link Context}.
     * @param standardProfile The MetadataProfile to use as placeholder for the standard profile.
     */
    public ProfilesAdapter(Context context, MetadataProfile standardProfile) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.standardProfile = standardProfile;

    }

    /**
     * Sets the list of {@link oracle.webcenter.sync.data.form.MetadataProfile} to the new metadata Profile.
     *
     * @param profiles The profiles to set
     */
    public void setProfiles(List<MetadataProfile> profiles) {
        // The list is kept as given, not copied. A null list makes getCount throw. Its entries
        // appear at positions 1 to n.
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, three profiles give four rows, with position 0 being the standard profile.
        return profiles.size() + 1; // add space for standard profile
    }

    @Override
    public MetadataProfile getItem(int i) {
        if (i == 0) {
            // return standard metadata profile
            return standardProfile;
        } else {
            // Shifted by one because position 0 holds the standard profile.
            return profiles.get(i - 1);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return createViewFromResource(i, view, viewGroup, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return createViewFromResource(i, view, viewGroup, android.R.layout.simple_spinner_dropdown_item);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                              int resource) {
        MetadataProfile metadataProfile = getItem(position);
        TextView view;
        // A passed-in view is reused. Both spinner layouts are cast to TextView, so each must have
        // a TextView as its root.
        if (convertView == null) {
            view = (TextView) layoutInflater.inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }
        view.setText(metadataProfile.getLabel());
        return view;
    }
}
