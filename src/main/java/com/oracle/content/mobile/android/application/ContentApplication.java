/*
 * Serves as the process-wide Application base that the rest of the app reaches through from(...)
 * or appCtx(), while subclasses supply keys, version data, adapters, caches and the intent
 * generator. The constructor stores the single instance in a static field and turns on StrictMode
 * in debug builds. onCreate then registers the notification channels, relaxes StrictMode, seeds
 * the default crypto key, starts diagnostics, logging and list management, and builds the
 * recent-files cache on a background thread. Memory-pressure callbacks are forwarded as
 * TrimMemoryEvent posts on the shared event bus.
 */
package com.oracle.content.mobile.android.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AthenaActivity;
import com.oracle.content.mobile.android.SlideOutNavigationAdapterNavItems;
import com.oracle.content.mobile.android.application.cert.ContentTrustManager;
import com.oracle.content.mobile.android.file.FileDiskCache;
import com.oracle.content.mobile.android.image.AvatarHandler;
import com.oracle.content.mobile.android.item.ItemActions;
import com.oracle.content.mobile.android.item.ItemCache;
import com.oracle.content.mobile.android.item.ItemDetailsPagerAdapter;
import com.oracle.content.mobile.android.item.ItemListManager;
import com.oracle.content.mobile.android.item.ItemViewHolder;
import com.oracle.content.mobile.api.SyncClientManager;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ImageDownloader;
import com.oracle.mobile.android.async.TrimMemoryEvent;
import com.oracle.mobile.android.log.Diagnostics;
import com.oracle.mobile.android.log.LogUtil;
import com.oracle.mobile.android.util.Crypto;

import java.util.Locale;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang.ArrayUtils;

/**
 * Abstract ContentApplication that provides implementation for common behavior, but requires
 * concrete subclasses to implement abstract methods, get/set functions, etc.
 */
public abstract class ContentApplication extends Application {
  private final static Logger LOG = LogUtil.getLogger(ContentApplication.class);
  private static String DOCUMENT_ID = "Documents";
  /**
   * There is one entry, the documents channel, whose id and display name are the same string;
   * getChannelID returns that string.
   */
  private static final Channel[] m_channels = {new Channel(DOCUMENT_ID, DOCUMENT_ID)};
  private static boolean m_channelsInitialized = false;


  public enum ChannelType {
    DOCUMENTS(1);

    final int index;

    private ChannelType(int index) {
        this.index = index;
    }
  }

  public static String getChannelID() {
    return DOCUMENT_ID;
  }

  /**
   * Describes a notification channel for onCreate to register; importance is fixed to
   * IMPORTANCE_LOW for every instance, so only id and name vary.
   */
  public static final class Channel {
    public Channel(String id, String name) {
      this.importance = NotificationManager.IMPORTANCE_LOW;
      this.id = id;
      this.name = name;
    }

    final String id;
    final String name;
    final int importance;
  }

  /**
   * Casts the activity's Application, so it throws ClassCastException if the running application
   * is not a ContentApplication subclass.
   */
  public static ContentApplication from(Activity activity) {
    return (ContentApplication)activity.getApplication();
  }

  /**
   * Goes through getApplicationContext, so an activity, service or any other Context resolves to
   * the same application instance.
   */
  public static ContentApplication from(Context context) {
    return (ContentApplication)context.getApplicationContext();
  }

  private FileDiskCache recentFilesCache;

  /**
   * Runs before onCreate; isDebugBuild is called here before subclass constructor bodies run, so
   * its implementations must not rely on subclass fields.
   */
  protected ContentApplication(boolean isCloud) {
    super();
    this.isCloud = isCloud;
    application = this;

    if (isDebugBuild()) {
      StrictMode.enableDefaults();
    }
  }

  private final boolean isCloud;

  @Override
  public void onTerminate() {
    super.onTerminate();
    SyncClientManager.shutdown();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Each entry in m_channels is registered with the system notification manager; creating a
    // channel whose id already exists does not add a second channel.
    if (!m_channelsInitialized) {
      NotificationManager notificationManager = null;
      notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

      for(Channel channel : m_channels) {
        NotificationChannel uploadChannel = new NotificationChannel(channel.id, channel.name, channel.importance);
        notificationManager.createNotificationChannel(uploadChannel);
      }
    }

    // Relax StrictMode so that disk access on the main thread during startup is allowed
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    // The VmPolicy built with no detections replaces the one that enableDefaults set in the
    // constructor, and the two allow calls lift the disk read and write checks for the calling
    // main thread.
    StrictMode.allowThreadDiskReads();
    StrictMode.allowThreadDiskWrites();

    initDefaultCryptoKey(getContentResolver());

    Diagnostics.initDiagnostics(this);

    LogUtil.initializeLogging(this);

    ItemListManager.init();

    // The cache is created off the main thread, so recentFilesCache stays null until this task has
    // run.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        recentFilesCache = new FileDiskCache("RecentFiles", FILE_CACHE_MAX_SIZE);
        return null;
      }
    }.execute();

    ImageDownloader.init();
    ContentTrustManager.init();
  }

  private static final long FILE_CACHE_MAX_SIZE = 1024 * 64; // 64KB

  protected abstract byte[] getApplicationSpecificKey();

  /**
   * The key material is the ANDROID_ID string's bytes followed by the subclass's
   * application-specific bytes, joined by ArrayUtils.addAll; for example a 16-character ANDROID_ID
   * and an 8-byte app key give 24 bytes. Once a default key exists, later calls return without
   * change.
   */
  public void initDefaultCryptoKey(final ContentResolver contentResolver) {
    // Protect against multiple initialize crypto
    if(Crypto.hasDefaultKey()) {
      return;
    }
    byte[] appSpecificKey = getApplicationSpecificKey();
    Crypto.initializeDefaultKey(ArrayUtils.addAll(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).getBytes(), appSpecificKey));
  }

  /**
   * Builds the string once and caches it in userAgent, so later locale changes are not reflected
   * while the process lives. Format is productTag/versionName/gradleBuildName (Android release;
   * model/build id; locale), with productTag chosen by isCloud.
   */
  public final String getBuildStringForUserAgent() {
    if (userAgent == null) {
      String productTag = isCloud ? "com.oracle.documents.android" : "com.oracle.webcenter.content.android";

      String versionName = getVersionName();
      String gradleBuildName = getString(R.string.gradle_build_name);
      StringBuilder buf = new StringBuilder();
      buf.append(productTag).append('/').append(versionName).append('/').append(gradleBuildName);
      buf.append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append('/').append(Build.ID)
         .append("; ").append(Locale.getDefault()).append(")");
      userAgent = buf.toString();
      LOG.info("User agent: " + userAgent);
    }
    return userAgent;
  }

  public final String getApplicationName() {
    return getString(R.string.application_name);
  }

  private String userAgent;

  public void openPrivacyPolicy(Activity currentActivity) {
    IntentGenerator.openOraclePrivacyPolicy(currentActivity);
  }

  /**
   * @return true if this is the cloud application, otherwise false
   */
  public final boolean isCloud() {
    return isCloud;
  }

  /**
   * @return the title bar NavigationAdapter for this app
   */
  public abstract SlideOutNavigationAdapterNavItems getNavigationAdapter(AthenaActivity activity, int hierarchyViewId);

  /**
   * @return the ItemViewHolder for the given layout view of the page
   */
  public ItemViewHolder getItemViewHolder(View view) { return ItemViewHolder.from(view); }

  /**
   * @return the VersionName of the application
   */
  public abstract String getVersionName();

  /**
   * @return the VersionCode of the application
   */
  public abstract int getVersionCode();

  /**
   * @return true if this build is a debug build, otherwise false
   */
  public abstract boolean isDebugBuild();

  /**
   * @return the ItemDetailsPagerAdapter for the requested item
   */
  public abstract ItemDetailsPagerAdapter createItemDetailsPagerAdapter(FragmentActivity activity,
                                                                        FragmentManager fm,
                                                                        Item item,
                                                                        RequestContext requestContext);

  /**
   * @return The ItemActions that are appropriate for this application
   */
  public abstract ItemActions getItemActions();

  /**
   * @return the intent generator
   */
  public abstract IntentGenerator getIntentGenerator();

  /**
   * @return the item cache
   */
  public abstract ItemCache getItemCache();

  /**
   * @return the AvatarHandler appropriate for this App, or null if this application doesn't display avatars
   */
  public AvatarHandler getAvatarHandler() { return null; }

  /**
   * @return the TaskManager appropriate for this App
   */
  public abstract TaskManager getTaskManager();

  /**
   * Returns null until the background task started in onCreate has assigned the cache.
   */
  public final FileDiskCache getRecentFilesCache() {
    return recentFilesCache;
  }

  @Override
  public void onTrimMemory(int level) {
    BusProvider.eventBus().post(new TrimMemoryEvent(level));
  }

  /**
   * Maps onLowMemory onto the same TrimMemoryEvent with TRIM_MEMORY_RUNNING_LOW, so bus
   * subscribers handle both callbacks with one event type.
   */
  @Override
  public void onLowMemory() {
    BusProvider.eventBus().post(new TrimMemoryEvent(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW));
  }

  /**
   * Set by the constructor; null only before any ContentApplication instance exists.
   */
  private static ContentApplication application;
  /**
   * T is inferred from the assignment at the call site, and a wrong choice throws
   * ClassCastException there rather than inside this method.
   */
  public static <T extends ContentApplication> T appCtx() {
    // unchecked cast: only use this if you know that this is the right type
    //noinspection unchecked
    return (T)application;
  }
}
