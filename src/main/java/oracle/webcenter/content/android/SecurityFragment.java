/*
 * Shows an item's security metadata in a general form and an ACL form. The factory stores the
 * resource id and a file flag as arguments, and onCreate reads them back and subscribes to the
 * scoped event bus. Each resume asks ItemCache for the item asynchronously, and the retrieval
 * event replaces the held item and fills the forms. populateSecurityFields runs both when the view
 * is created and when an item arrives, so the forms are filled by whichever happens last. Until
 * then the forms are empty.
 */
package oracle.webcenter.content.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.content.mobile.android.BaseFragment;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemsRetrievedCallback;
import com.oracle.mobile.android.ui.form.FormView;
import com.oracle.webcenter.content.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.content.android.form.ACLFormAdapter;
import oracle.webcenter.content.android.form.GeneralSecurityFormAdapter;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.SecurityMetadata;

/**
 * Fragment for displaying an item's security information
 */
public final class SecurityFragment extends BaseFragment {

    private ResourceId resourceId;
    private boolean isFile;

    private FormView generalForm;
    private FormView aclForm;

    private Item item;

    /**
     * The argument keys here must match the ones onCreate reads.
     */
    public static SecurityFragment newInstance(ResourceId id, boolean isFile) {
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.ITEM_ID", id);
        args.putBoolean("isFile", isFile);

        SecurityFragment fragment = new SecurityFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before onResume requests the item, so the retrieval event can reach
        // onItemsRetrieved.
        scopedBus.register(this);

        Bundle args = getArguments();
        resourceId = (ResourceId) args.getSerializable("oracle.wcc.intent.extra.ITEM_ID");
        isFile = args.getBoolean("isFile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_security, container, false);
        generalForm = (FormView) view.findViewById(R.id.general_security_form);
        aclForm = (FormView) view.findViewById(R.id.acl_form);
        populateSecurityFields();
        return view;
    }

    private void populateSecurityFields() {
        // Does nothing until an item with security metadata has arrived.
        if (item != null && item != null && item.getSecurityMetadata() != null) {
            final FragmentActivity activity = getActivity();
            SecurityMetadata securityMetadata = item.getSecurityMetadata();

            generalForm.setAdapter(new GeneralSecurityFormAdapter(activity, securityMetadata));
            aclForm.setAdapter(new ACLFormAdapter(activity, securityMetadata));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes 1 when the item is a file and 0 otherwise; the result comes back later as an
        // ItemsRetrievedCallback event.
        ItemCache.instance().getItemAsync(resourceId, isFile ? 1 : 0, 48);
    }

    @Subscribe
    public void onItemsRetrieved(ItemsRetrievedCallback event) {
        // The first item that updateDisplayedMetadata accepts replaces the held one; break stops
        // later items in the same event from overriding it.
        for (Item resolvedItem : event.items) {
            if (updateDisplayedMetadata(item, resolvedItem)) {
                item = resolvedItem;
                populateSecurityFields();
                break;
            }
        }
    }

}
