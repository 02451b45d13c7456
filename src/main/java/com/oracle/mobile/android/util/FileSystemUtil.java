package com.oracle.mobile.android.util;

import android.content.Context;
import android.os.Environment;

import com.oracle.mobile.android.log.LogUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

/**
 * Provides utility methods for manipulating the file system.
 */
public final class FileSystemUtil
{
  private final static String INTERNAL_LOG_DIR = "logs";
  private final static String CACHED_IMAGE_DIR = "images";

  /**
   * These are binary units: MB is 1,048,576 and GB is 1,073,741,824. Both still fit in an int.
   */
  public static final int KB = 1024;
  public static final int MB = KB * KB;
  public static final int GB = KB * MB;

  private final static Logger LOG = LogUtil.getLogger(FileSystemUtil.class);
  
  private FileSystemUtil()
  {
  }
  
  /**
   * Creates the sub-directory of the parent directory. If the sub-directory
   * exists, it is returned without being modified.
   * 
   * @param parent
   *        the directory containing the new sub-directory
   * @param directoryName
   *        the name of the sub-directory to create
   * @return the directory
   */
  public static File getSubDirectory(File parent, String directoryName)
  {
    File subdir = new File(parent, directoryName);

    // mkdir() creates only the last path level, so the parent must already exist. If creation
    // fails, the failure is logged and the File is still returned.
    if (!subdir.exists() && !subdir.mkdir())
    {
      LOG.log(Level.WARNING, "Unable to create directory ''{0}''", subdir.getAbsolutePath());
    }

    return subdir;
  }

  /**
   * Logs the storage configuration of this device, at fine log level. This may
   * be memory or external storage locations, depending on the device
   * configuration and availability. This output is not buffered or efficient,
   * expected to be disabled outside of debugging scenarios.
   * 
   * @param context
   *        for accessing file system properties
   */
  public static void logStorageConfig(Context context)
  {
    // The early return matters beyond speed. Several getters below create directories as a side
    // effect, and that happens only when fine logging is on.
    if (!LOG.isLoggable(Level.FINE))
    {
      // Quick return if logging not enabled.
      return;
    }

    StringBuilder sb = new StringBuilder("Device Storage Configuration (global)...");
    sb.append("\n-       Data Root: ").append(Environment.getDataDirectory());
    sb.append("\n-       Internal Application Data: ").append(getInternalApplicationDirectory(context));
    sb.append("\n-       Application Logs: ").append(getLogDirectory(context));
    sb.append("\n-       Internal Cache: ").append(getCacheDirectory(context));
    sb.append("\n-       Internal Image Cache: ").append(getCachedImageDirectory(context));
    sb.append("\n-       External Root: ").append(Environment.getExternalStorageDirectory());
    sb.append("\n-       External Public: ").append(getPublicDirectory());
    sb.append("\n-       External Application Data: ").append(getExternalApplicationDirectory(context));
    LOG.log(Level.FINE, sb.toString());
  }

  /**
   * Returns the cache directory for the application: a private directory
   * accessed only by the application, and created before return if it does not
   * exist.
   * 
   * @param context
   *        the Android context for my cache directory
   * @return the internal-storage cache directory for the {@code Context}
   */
  final public static File getCacheDirectory(Context context)
  {
    File internalCacheDir = context.getCacheDir();

    // Only the directory itself is created. A failure is logged, not thrown, and callers still
    // receive the File.
    if (!internalCacheDir.exists() && !internalCacheDir.mkdir())
    {
      LOG.log(Level.WARNING, "Unable to create the internal cache directory ''{0}''", internalCacheDir);
    }

    return internalCacheDir;
  }

  /**
   * Returns a handle to the cache directory for cached images for the
   * application: a private directory accessed only by the application, and
   * created before return if it does not exist.
   * 
   * @param context
   *        the android context of the application
   * @return the directory used for the image cache
   */
  public static File getCachedImageDirectory(Context context)
  {
    // The cache directory is ensured first so that the single-level mkdir below has a parent to
    // create into.
    File internalCacheDir = FileSystemUtil.getCacheDirectory(context);

    File internalImageCache = new File(internalCacheDir, CACHED_IMAGE_DIR);

    if (!internalImageCache.exists() && !internalImageCache.mkdir())
    {
      LOG.log(Level.WARNING, "Unable to create the image cache directory ''{0}''", internalImageCache);
    }
    return internalImageCache;
  }

  /**
   * Returns the public download directory on the shared/external storage. It is
   * not necessarily removable and some devices do not have this, use
   * {@link #getExternalApplicationDirectory(Context)} for a more deterministic
   * result using the Context.
   * <p>
   * A shortcut for {@link Environment#getExternalStoragePublicDirectory(String)
   * Environment.getExternalStoragePublicDirectory()} but always using the
   * Download Directory type.
   * 
   * @return a handle to the device public download directory
   * @see Environment#getExternalStoragePublicDirectory(String)
   * @see #getExternalApplicationDirectory(Context)
   */
  @SuppressWarnings("deprecation")
  final public static File getPublicDirectory()
  {
    // This is always the shared Downloads directory, not one private to the application.
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
  }

  /**
   * Returns the internal storage directory for this application.
   * 
   * @param context
   *        for the application for which to return the directory
   * @return the internal data location for this applicaiton
   */
  final public static File getInternalApplicationDirectory(Context context)
  {
    return context.getFilesDir();
  }

  /**
   * Returns the data storage directory for this application.
   * 
   * @param context
   *        the android context of the application for which to get the
   *        directory
   * @return the external storage directory associated with this application
   */
  final public static File getExternalApplicationDirectory(Context context)
  {
    // A null type selects the root of the application's external files area. It is null when
    // shared storage is not available.
    return context.getExternalFilesDir(null);
  }

  /**
   * Returns a handle to the private application directory where Android Logs
   * should be found, known as {@code INTERNAL_LOG_DIR}, created if it does not
   * exist.
   * 
   * @param context
   *        the android context for the application
   * @return a handle to the store location for device write-able logs
   */
  final public static File getLogDirectory(Context context)
  {
    /*
     * Log files are not accessed outside of the application
     * for which they are generated, in the general case, so private
     * directories are applied.
     */
    return context.getDir(INTERNAL_LOG_DIR, Context.MODE_PRIVATE);
  }

  /**
   * Returns the size in bytes of all the files in the specified directory. This
   * is the same as calling {@code #getFolderSize(File d, boolean)} with the
   * recurse flag set to true.
   * 
   * @param d
   *        the directory for which to get size
   * @return the size in bytes of the files in the directory
   */
  public static long getFolderSize(File d)
  {
    return getFolderSize(d, true);
  }

  /**
   * Returns the size in bytes of all the files in the specified directory, with
   * optional recursion into sub-directories.
   * 
   * @param d
   *        the directory for which to calculate size
   * @param recurse
   *        {@code true} if sub-directories of {@code d} should also be
   *        calculated, {@code false} otherwise
   * @return the size in bytes of the files in the directory
   */
  public static long getFolderSize(File d, boolean recurse)
  {
    long result = 0;

    // A null or missing directory yields 0 rather than an error.
    if (d != null && d.exists())
    {
      // listFiles() returns null when d is not a readable directory
      File[] files = d.listFiles();
      if (files != null)
      {
        for (File f : files)
        {
          if (f.isDirectory())
          {
            if (recurse)
            {
              // Nested directories are always walked fully, because the one-argument overload
              // passes recurse as true.
              result += getFolderSize(f);
            }
          }
          else
          {
            // Only regular file lengths are summed. Directory entries themselves add nothing.
            result += f.length();
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns the extension of the file name as a String beginning with a
   * &quot;.&quot; character, or null if no extension is found.
   * 
   * @param fileName
   *        the name of the file from which to parse the extension
   * @return the extension, if the file name has one
   */
  public static String getExtension(String fileName)
  {
    // indexOfExtension returns -1 when there is no extension, or for a null name. In that case
    // null is returned.
    int index = FilenameUtils.indexOfExtension(fileName);

    String result = null;

    if (index != -1)
    {
      // The result keeps the dot and only the last extension. For example, "a.tar.gz" gives ".gz".
      result = fileName.substring(index);
    }

    return result;
  }
}
