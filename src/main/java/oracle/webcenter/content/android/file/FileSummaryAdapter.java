package oracle.webcenter.content.android.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.content.mobile.android.image.ItemIcons;
import com.oracle.content.mobile.android.item.BaseSummaryAdapter;
import com.oracle.content.mobile.android.util.FileDetailsUtil;
import com.oracle.content.mobile.android.util.UserUtil;
import com.oracle.mobile.android.util.FormatUtil;
import com.oracle.webcenter.content.android.R;

import oracle.webcenter.sync.data.DocumentMetadata;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.form.MetadataProfile;

/**
 * Summary rows for a file, one row per Field constant. A row's position is that constant's
 * ordinal.
 */
public final class FileSummaryAdapter extends BaseSummaryAdapter {
  /**
   * Declaration order is both the display order and the row position. Reordering the constants
   * moves rows, and getView relies on the ordinal of CheckedOutBy.
   */
  private enum Field {
    Title(R.string.item_properties_label_title),
    Author(R.string.item_properties_label_author),
    CheckedOutBy(R.string.item_properties_label_checked_out_by),
    LastModified(R.string.item_properties_label_last_updated_date),
    RevLabel(R.string.item_properties_label_revision_label),
    RevNumber(R.string.item_properties_label_revision_number),
    DocStatus(R.string.item_properties_label_document_status),
    Comments(R.string.item_properties_label_comments),
    Profile(R.string.content_label_profile),
    Type(R.string.item_properties_label_document_type),
    Format(R.string.item_properties_label_file_format),
    Size(R.string.item_properties_label_file_size), ;

    /**
     * The resource id of the label of this field.
     */
    final int label;

    /**
     * Initialize the field with its label.
     * 
     * @param label
     *          The resource id of the label of this field.
     */
    Field(int label) {
      this.label = label;
    }

  }

  private final DocumentMetadata docMeta;
  private final File file;

  /**
   * Initialize the adapter.
   * 
   * @param context
   *          The current {@link android.content.Context}.
   */
  protected FileSummaryAdapter(Context context, File file) {
    super(context);

    this.file = file;
    // The document metadata is taken once, here. A null file fails at this point.
    docMeta = file.getDocumentMetadata();
  }

  private boolean showCheckedOut = true;

  /**
   * Return true if the checked out user will be shown in the summary
   * 
   * @return true for showing the checked out user, false otherwise.
   */
  public boolean isShowCheckedOut() {
    return showCheckedOut;
  }

  /**
   * Set the show checked out flag to <code>showCheckedOut</code>.
   * <p>
   * If this flag is set to true, the checked out by user will be shown in the
   * summary. Otherwise, it will be hidden.
   * 
   * @param showCheckedOut
   *          The new value for the show checked out user flag.
   */
  public void setShowCheckedOut(boolean showCheckedOut) {
    this.showCheckedOut = showCheckedOut;
  }

  @Override
  public int getCount() {
    return Field.values().length;
  }

  @Override
  public boolean isHidden(int position) {
    switch (Field.values()[position]) {
    case CheckedOutBy:
      // The checked-out row is hidden when the flag is off or when no checkout user is set.
      return !isShowCheckedOut() || null == docMeta.getdCheckoutUser();
    default:
      return false;
    }
  }

  @Override
  protected int getLabelRes(int position) {
    return Field.values()[position].label;
  }

  @Override
  public String getItem(int position) {
    switch (Field.values()[position]) {
    case CheckedOutBy:
      return UserUtil.getDisplayUsername(context.getResources(),
          docMeta.getdCheckoutUser());
    case Title:
      return docMeta.getdDocTitle();
    case Author:
      return toString(docMeta.getdDocAuthor());
    case LastModified:
      return toString(docMeta.getLastModified());
    case RevLabel:
      return file.getRevisionLabel();
    case RevNumber:
      return Integer.toString(file.getRevisionNumber());
    case DocStatus:
      String docStatus = docMeta.getdDocStatus();
      // Known status codes are shown as localized strings. An unknown code is shown as-is.
      return FileDetailsUtil.DOCUMENT_STATUS_STRINGS.containsKey(docStatus) ? getResources()
          .getString(FileDetailsUtil.DOCUMENT_STATUS_STRINGS.get(docStatus))
          : docStatus;
    case Comments:
      return file.getDescription();
    case Profile:
      MetadataProfile profile = file.getDocumentMetadata().getProfile();
      // A file without a profile shows an empty string rather than null.
      return profile != null ? profile.getLabel() : "";
    case Type:
      return docMeta.getdDocType();
    case Format:
      return file.getFormat();
    case Size:
      return FormatUtil.formatBytes(getContext(), file.getSize());
    default:
      // Only reached if a Field constant has no case above. A new constant needs a case here, or
      // getItem throws.
      throw new IllegalArgumentException();
    }
  }

  @Override
  public TextView getView(int position, ViewGroup parent,
      LayoutInflater inflater) {
    TextView text_view = super.getView(position, parent, inflater);
    // Only the checked-out row gets the status icon, drawn to the left of the text. When there is
    // no icon, the row is left unchanged.
    if (position == Field.CheckedOutBy.ordinal()) {
      ItemIcons.ImageInfo imageInfo = ItemIcons.instance().getStatusIcon(file);
      if (imageInfo != null) {
        text_view.setCompoundDrawablesWithIntrinsicBounds(
            imageInfo.imageResourceId, 0, 0, 0);
      }
    }
    return text_view;
  }
}
