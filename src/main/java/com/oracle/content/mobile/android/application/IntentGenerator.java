/*
 * Builds the intents and pending intents the app uses to open folders, previews, item details,
 * login, the home screen, browser pages and media pickers, and to navigate up. Folder and file
 * screens get a data URI from ActionUri.buildUri made of a kind ("folder" or "fileview"), the
 * server account id, the item id and an optional public link id taken from the RequestContext. The
 * RequestContext also travels as the EXTRA_REQUEST_CONTEXT extra. Subclasses supply the account
 * settings and browse intents, and the instance in use is the one the running ContentApplication
 * returns from getIntentGenerator.
 */
package com.oracle.content.mobile.android.application;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;
import com.oracle.content.mobile.android.preview.PreviewActivity;
import com.oracle.content.mobile.android.session.LoginActivity;
import com.oracle.content.mobile.android.upload.PendingIntentFlag;
import com.oracle.mobile.android.util.FileSystemUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public abstract class IntentGenerator {

  /**
   * Resolves through the static application instance, so it needs no Context but does need the
   * ContentApplication to have been constructed.
   */
  public static IntentGenerator intentGenerator() {
    return from(ContentApplication.appCtx());
  }

  private static IntentGenerator from(final Context context) {
    return ContentApplication.from(context).getIntentGenerator();
  }

  // Random request codes keep pending intents from overwriting each other.
  private static final Random random = new Random();

  /**
   * Any int, negative included, can be returned, and earlier codes are not tracked, so two calls
   * can rarely return the same value.
   */
  public static int uniqueRequestCode() { return random.nextInt(); }

  public abstract Intent buildAccountSettingsActivity(Context context);

  /**
   * id must be non-null; a null requestContext gives a URI without a public link id and a null
   * request-context extra.
   */
  public Intent buildFolderChildrenIntent(Context context, ResourceId id, RequestContext requestContext)
  {
    Intent intent = new Intent(context, FolderChildrenActivity.class);

    String publicLinkId = requestContext != null ? requestContext.publicLinkId : null;
    intent.setData(ActionUri.buildUri("folder", id.serverAccountId, id.id, publicLinkId));
    intent.putExtra(IIntentCode.EXTRA_REQUEST_CONTEXT, requestContext);
    return intent;
  }

  public Intent buildFolderChildrenIntent(
      final Context context,
      final Folder folder,
      final ArrayList<Folder> path,
      final RequestContext requestContext)
  {
    Intent intent = buildFolderChildrenIntent(context, folder.getResolvedResourceId(), requestContext);

    // include the path only if the folder is not a shortcut
    if (!folder.isShortcut()) {
      intent.putExtra(IIntentCode.EXTRA_FOLDER_PATH, path);
    }

    return intent;
  }

  public static Intent buildPreviewIntent(
      final Context context,
      final File file,
      final RequestContext requestContext)
  {
    Validate.notNull(file, "Cannot build item details intent, item is null");
    return buildPreviewIntent(context, file.getResolvedResourceId(), null, requestContext);
  }

  public static Intent buildPreviewIntent(
      final Context context,
      final ResourceId resourceId,
      final String filePath,
      final RequestContext requestContext)
  {
    Validate.notNull(resourceId, "Cannot build item preview intent, id is null");
    final Intent intent = new Intent(context, PreviewActivity.class);

    String publicLinkId = requestContext != null ? requestContext.publicLinkId : null;
    // stripToNull turns null, empty and whitespace-only paths into null, so for example "  "
    // builds the URI without a path; any other path is passed as given, unstripped.
    if (StringUtils.stripToNull(filePath) != null) {
      intent.setData(ActionUri.buildUri("fileview", resourceId.serverAccountId, resourceId.id, publicLinkId, filePath));
    } else {
      intent.setData(ActionUri.buildUri("fileview", resourceId.serverAccountId, resourceId.id, publicLinkId));
    }
    intent.putExtra(IIntentCode.EXTRA_REQUEST_CONTEXT, requestContext);

    return intent;
  }

  /**
   * The item goes in as Serializable, as the details screens read it back.
   */
  public static Intent buildBaseItemDetailIntent(
      final Class activityClass,
      final Context context,
      final Item item,
      final String publicLinkId)
  {
    Validate.notNull(item, "Cannot build item details intent, item is null");
    Intent intent = new Intent(context, activityClass);
    // The cast throws ClassCastException if the Item implementation is not Serializable.
    intent.putExtra(IIntentCode.EXTRA_CONTENT_ITEM, (Serializable) item);

    // Files map to the "fileview" kind and everything else to "folder", both keyed by the item's
    // resolved id.
    intent.setData(
        ActionUri.buildUri(
            item.isFile() ? "fileview" : "folder",
            item.getServerAccountId(),
            item.getResolvedId(),
            publicLinkId));

    return intent;
  }

  public Intent buildItemDetailIntent(final Context context, final Item item, final RequestContext requestContext, int initialTabId) {
    String publicLinkId = requestContext != null ? requestContext.publicLinkId : null;
    Intent intent = buildBaseItemDetailIntent(ItemDetailsActivity.class, context, item, publicLinkId);
    intent.putExtra(IIntentCode.EXTRA_REQUEST_CONTEXT, requestContext);
    // Only a positive tab id is stored; the three-argument overload passes -1, so its intents
    // carry no initial tab extra.
    if (initialTabId > 0)
      intent.putExtra(IIntentCode.EXTRA_PROPERTIES_INITIAL_TAB_ID, initialTabId);

    return intent;
  }

  public Intent buildItemDetailIntent(final Context context, final Item item, final RequestContext requestContext) {
    return buildItemDetailIntent(context, item, requestContext, -1);
  }

  protected Intent buildDownloadedFileItemDetailIntent(
      final Context context,
      Item item)
  {
    // don't use the public link for a downloaded file
    return buildItemDetailIntent(context, item, null);
  }

  public PendingIntent buildPendingDownloadFileDetailIntent(final Context context, final Item item)
  {
    return buildPendingFileDetailIntent(
        buildDownloadedFileItemDetailIntent(context, item),
        context);
  }

  public PendingIntent buildPendingUploadFileDetailIntent(final Context context, final Item item) {
    return buildPendingFileDetailIntent(
        // don't use the public link for an uploaded file
        buildItemDetailIntent(context, item, null),
        context);
  }

  private PendingIntent buildPendingFileDetailIntent(final Intent itemIntent, final Context context) {
    // setFlags replaces any flags on the intent; NEW_TASK with CLEAR_TASK makes the details screen
    // start a fresh task with nothing beneath it.
    itemIntent.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);

    // Each pending intent gets a random request code, so a later download or upload notification
    // does not replace the item held by an earlier one; FLAG_ONE_SHOT is requested so each can
    // fire once.
    return PendingIntent.getActivity(
        context,
        uniqueRequestCode(),
        itemIntent,
        PendingIntentFlag.get(PendingIntent.FLAG_ONE_SHOT));
  }

  public static Intent buildGalleryImageIntent()
  {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setType("image/*");
    return intent;
  }

  public static Intent buildChooseContentIntent(final boolean allowMultiple) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("*/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    if (allowMultiple)
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    return intent;
  }

  public static java.io.File newImageCaptureTmpFile()
  {
    // The name has one-second resolution, so captures in the same second map to the same file.
    String date = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
    String fileName = "picture " + date + ".jpg";

    // mkdir creates only the last directory level and its result is ignored, so an existing
    // directory is fine; no file is created here, only the File object.
    java.io.File dir = FileSystemUtil.getPublicDirectory();
    //noinspection ResultOfMethodCallIgnored
    dir.mkdir();

    return new java.io.File(dir, fileName);
  }

  public static Intent buildImageCaptureIntent(final java.io.File captureImageUri)
  {
    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // EXTRA_OUTPUT tells the camera app to write the full image to this file rather than return a
    // thumbnail in the result.
    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureImageUri));
    imageCaptureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    return imageCaptureIntent;
  }

  /**
   * MAIN with CATEGORY_HOME opens the launcher as if Home were pressed; NEW_TASK lets it start
   * from any Context.
   */
  public static Intent buildHomeSimulationIntent()
  {
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return startMain;
  }

  /**
   * When extras is non-null it replaces every extra on the intent.
   */
  public static void invokeLogin(Activity context, boolean forResult, Bundle extras)
  {
    Intent intent = new Intent(context, LoginActivity.class);
    if (extras != null)
      intent.replaceExtras(extras);

    // In the result branch the ACTION_EXECUTE_LOGIN action is set and the answer comes back to the
    // caller's onActivityResult under REQUEST_LOGIN_RESULT; otherwise the current task is cleared
    // and the login screen starts alone in a new one.
    if (forResult) {
      intent.setAction(IIntentCode.ACTION_EXECUTE_LOGIN);
      context.startActivityForResult(intent, LoginActivity.REQUEST_LOGIN_RESULT);
    }
    else {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      context.startActivity(intent);
    }
  }

  public static void invokeLogin(Activity context, boolean forResult)
  {
    invokeLogin(context, forResult, null);
  }

  public static Intent buildDefaultStartupIntent(final ContentApplication app, final boolean forResult)
  {
    final Intent defaultIntent = app.getIntentGenerator().buildBrowseIntent(app);
    // setFlags replaces any flags buildBrowseIntent set, leaving only CLEAR_TASK.
    defaultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    return defaultIntent;
  }

  public abstract Intent buildBrowseIntent(Context context);

  private static void openUrlInBrowser(Context context, int resource) {
    String url = context.getString(resource);
    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    browserIntent.setData(Uri.parse(url));
    context.startActivity(browserIntent);
  }

  public static void openHelp(Context context) {
    openUrlInBrowser(context, R.string.athena_help_url);
  }

  public static void openOraclePrivacyPolicy(Context context) {
    openUrlInBrowser(context, R.string.athena_privacy_url);
  }

  // navigates up to the given intent, rebuilding the back stack when needed
  public static void doNavigateUp(Activity activity, Intent upIntent) {
    // In both branches the current activity finishes, so it does not stay above its parent.
    if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
      // This activity is NOT part of this app's task, so create a new task
      // when navigating up, with a synthesized back stack.
      TaskStackBuilder.create(activity)
          // Add the parent to the back stack
          .addNextIntent(upIntent)
          // Navigate up to the closest parent
          .startActivities();
      activity.finish();
    } else {
      // This activity is part of this app's task, so simply
      // navigate up to the logical parent activity.
      upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // The CLEAR_TOP flag added above brings an existing parent instance forward and closes
      // activities above it instead of stacking a second copy.
      activity.startActivity(upIntent);
      activity.finish();
    }
  }
}
