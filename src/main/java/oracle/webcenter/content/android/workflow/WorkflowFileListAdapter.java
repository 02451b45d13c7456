/*
 * Adapts the shared item list rows for workflow files by swapping in a workflow-specific row body
 * and view holder.
 */
package oracle.webcenter.content.android.workflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.item.ItemListAdapter;
import com.oracle.content.mobile.android.item.ItemListManager;

/**
 * Workflow Implementation of {@link ItemListAdapter}.
 */
public class WorkflowFileListAdapter extends ItemListAdapter {
  public WorkflowFileListAdapter(Context context, ItemListManager manager) {
    super(context, manager, null);
  }

  @Override
  protected WorkflowFileViewHolder getItemViewHolder(View resultView) {
    return WorkflowFileViewHolder.from(resultView);
  }

  @Override
  protected View inflateView(ViewGroup parent) {
    // The base row is inflated first and its stub is then filled from this app's workflow layout;
    // the stub and linear layout ids come from the shared library's R class, and the layout comes
    // from this app's R class.
    View resultView = super.inflateView(parent);

    // replace the row stub with the workflow row data layout
    ViewStub stub = (ViewStub) resultView.findViewById(R.id.item_list_row_stub);
    stub.setLayoutResource(com.oracle.webcenter.content.android.R.layout.wf_list_row_data);
    stub.inflate();

    // top-align the row content
    LinearLayout linearLayout = (LinearLayout) resultView.findViewById(R.id.item_list_row_linear_layout);
    // Only the linear layout's gravity changes, so the rest of the base row stays as the
    // superclass inflated it.
    linearLayout.setGravity(Gravity.TOP);

    return resultView;
  }
}
