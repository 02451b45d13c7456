package com.oracle.mobile.android.util;

import android.content.Context;
import android.content.res.Resources;

import com.oracle.content.mobile.R;

import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * Provides utility methods for converting raw data or content into display
 * information. This may include digit formatting, localized strings, or output
 * such as date and time.
 */
public final class FormatUtil
{
  /**
   * Outputs a formatted String, using the length of bytes in a human-readable
   * format. The value is shown in the largest unit it exceeds, up to
   * Gigabytes, with at most two fraction digits; kilobyte values are rounded
   * to whole numbers.
   * 
   * @param context
   *        used for String conversion
   * @param sourceLength
   *        is the current length of the number in bytes.
   * @return output string of formatted length
   */
  public static String formatBytes(Context context, long sourceLength)
  {
    return formatBytes(context.getResources(), sourceLength);
  }

  /**
   * Outputs a formatted String, using the length of bytes in a human-readable
   * format. The value is shown in the largest unit it exceeds, up to
   * Gigabytes, with at most two fraction digits; kilobyte values are rounded
   * to whole numbers.
   * 
   * @param resources
   *        used for String conversion
   * @param sourceLength
   *        is the current length of the number in bytes.
   * @return output string of formatted length
   */
  public static String formatBytes(Resources resources, long sourceLength)
  {
    // The thresholds use strict greater-than, so exactly 1024 bytes still shows in bytes.
    double value = sourceLength;
    int units = R.string.file_size_bytes;

    if (sourceLength > FileSystemUtil.GB)
    {
      units = R.string.file_size_gb;
      value = (double) sourceLength / (double) FileSystemUtil.GB;
    }
    else if (sourceLength > FileSystemUtil.MB)
    {
      units = R.string.file_size_mb;
      value = (double) sourceLength / (double) FileSystemUtil.MB;
    }
    else if (sourceLength > FileSystemUtil.KB)
    {
      units = R.string.file_size_kb;
      // Kilobytes are rounded to whole numbers before formatting. For example, 1536 bytes gives 2
      // KB, while 1,572,864 bytes gives 1.5 MB.
      value = Math.round((double) sourceLength / (double) FileSystemUtil.KB);
    }

    // Digits and grouping follow the default locale, so 1234 bytes may read "1,234" or "1.234".
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(0);
    nf.setGroupingUsed(true);
    String valueString = nf.format(value);

    // The formatted number fills the placeholder of the unit's string resource.
    return resources.getString(units, valueString);
  }

  /**
   * Returns a DateFormat for the device, based on the device locale.
   * 
   * @param context
   *        the Android context of the application using this formatter
   * @return a DateFormat using the short date format of the device,
   *         appropriate for the locale
   */
  public static DateFormat getShortDateFormatter(Context context)
  {
    return android.text.format.DateFormat.getDateFormat(context);
  }

  /**
   * Returns a DateFormat for the device, based on the device locale.
   * 
   * @param context
   *        the Android context of the application using this formatter
   * @return a DateFormat using the time format of the device,
   *         appropriate for the locale
   */
  public static DateFormat getShortTimeFormatter(Context context)
  {
    return android.text.format.DateFormat.getTimeFormat(context);
  }

}
