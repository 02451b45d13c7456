package com.oracle.mobile.android.util;

import com.oracle.content.mobile.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An enumeration across file types for the operations performed by this demo,
 * serving to connect extensions with specific file types, display colors, and
 * icons.
 */
public enum FileType
{
  /** A file type for the TEXT type */
  TEXT(R.color.file_txt, R.drawable.file_txt),
  /** The DOC file type */
  DOC(R.color.file_doc, R.drawable.file_doc),
  /** An XLS type file */
  SPREADSHEET(R.color.file_xls, R.drawable.file_xls),
  /** A PowerPoint Presentation file type */
  PRESENTATION(R.color.file_ppt, R.drawable.file_ppt),
  /** A Portable Document File */
  PDF(R.color.file_pdf, R.drawable.file_pdf),
  /** A generic Image type */
  IMAGE(R.color.file_img, R.drawable.file_img),
  /** A generic movie */
  VIDEO(R.color.file_mov, R.drawable.file_mov),
  /** A generic audio file */
  MUSIC(R.color.file_mov, R.drawable.file_mp3),
  /** A HTML file */
  WEB(R.color.file_html, R.drawable.file_html),
  /** A Compressed file archive */
  ZIP(R.color.file_zip, R.drawable.file_zip),
  /** Some other file type */
  UNKNOWN(R.color.file_others, R.drawable.file_others_medium);

  /**
   * All keys are stored in upper case, so lookups must upper-case too.
   */
  private static final Map<String, FileType> fileTypes = new HashMap<String, FileType>(50);
  static
  {
    // Web pages
    fileTypes.put("HTML", WEB);
    fileTypes.put("HTM", WEB);
    fileTypes.put("XHTML", WEB);

    // MS Word Document
    fileTypes.put("DOC", DOC);
    fileTypes.put("DOCX", DOC);
    fileTypes.put("DOCM", DOC);
    fileTypes.put("DOT", DOC);
    fileTypes.put("DOTX", DOC);

    // Text File
    fileTypes.put("TXT", TEXT);
    fileTypes.put("TEXT", TEXT);
    fileTypes.put("RTF", TEXT);
    fileTypes.put("RTFD", TEXT);
    fileTypes.put("LIST", TEXT);
    fileTypes.put("LOG", TEXT);

    // MS Excel File
    fileTypes.put("XLS", SPREADSHEET);
    fileTypes.put("XLSX", SPREADSHEET);
    fileTypes.put("XLSM", SPREADSHEET);
    fileTypes.put("XLM", SPREADSHEET);
    fileTypes.put("XLT", SPREADSHEET);
    fileTypes.put("XLTX", SPREADSHEET);

    // MS Powerpoint Presentation
    fileTypes.put("PPT", PRESENTATION);
    fileTypes.put("PPTX", PRESENTATION);
    fileTypes.put("POT", PRESENTATION);
    fileTypes.put("POTX", PRESENTATION);

    // Open Office Writer, Document, Presentations
    fileTypes.put("ODT", TEXT);
    fileTypes.put("FODT", TEXT);
    fileTypes.put("OTT", TEXT);
    fileTypes.put("ODS", SPREADSHEET);
    fileTypes.put("FODS", SPREADSHEET);
    fileTypes.put("OTS", SPREADSHEET);
    fileTypes.put("ODP", PRESENTATION);
    fileTypes.put("FODP", PRESENTATION);
    fileTypes.put("OTP", PRESENTATION);
    fileTypes.put("ODG", IMAGE);
    fileTypes.put("FODG", IMAGE);

    // Apple iWork files
    fileTypes.put("PAGES", TEXT);
    fileTypes.put("NUMBERS", SPREADSHEET);
    fileTypes.put("KEY", PRESENTATION);
    fileTypes.put("KEYNOTE", PRESENTATION);

    // PDF Documents
    fileTypes.put("PDF", PDF);

    // Image Files
    fileTypes.put("PNG", IMAGE);
    fileTypes.put("JPG", IMAGE);
    fileTypes.put("JPE", IMAGE);
    fileTypes.put("JPEG", IMAGE);
    fileTypes.put("JIF", IMAGE);
    fileTypes.put("JFIF", IMAGE);
    fileTypes.put("JFI", IMAGE);
    fileTypes.put("GIF", IMAGE);
    fileTypes.put("PSD", IMAGE);
    fileTypes.put("BMP", IMAGE);
    fileTypes.put("TIF", IMAGE);
    fileTypes.put("TIFF", IMAGE);
    fileTypes.put("QIF", IMAGE);
    fileTypes.put("QTI", IMAGE);
    fileTypes.put("QTIF", IMAGE);
    fileTypes.put("EXIF", IMAGE);
    fileTypes.put("IMG", IMAGE);
    fileTypes.put("RAW", IMAGE);
    fileTypes.put("PIC", IMAGE);
    fileTypes.put("PX", IMAGE);
    fileTypes.put("SVG", IMAGE);

    // Video
    addExtensions(FileType.VIDEO, "3g2", "3gp", "asf", "asx", "avi", "flv", "m4v", "mov", "mp4", "mpg", "mpeg", "rm",
                  "swf", "vob", "wmv", "divx");

    // MUSIC uses the same color resource as VIDEO, with its own icon.
    addExtensions(FileType.MUSIC, // MP3
                  "mp3");

    addExtensions(FileType.MUSIC, // AAC
                  "aac");

    addExtensions(FileType.MUSIC, // Ogg
                  "ogg");

    addExtensions(FileType.MUSIC, // WAV
                  "wav");

    // Zip
    addExtensions(FileType.ZIP, "zip");
  }

  private final int color; // Screen Color
  private final int icon;

  FileType(int color, int icon)
  {
    this.color = color;
    this.icon = icon;
  }

  public int getIcon()
  {
    return icon;
  }

  public int getColor()
  {
    return color;
  }

  /**
   * Makes the extension to type mapping
   * 
   * @param type
   *        to make
   * @param extensions
   */
  private static void addExtensions(FileType type, String... extensions)
  {
    for (String ext : extensions)
    {
      // Locale.US keeps case conversion independent of the device locale. Under some locales, "i"
      // would otherwise upper-case to a different letter.
      fileTypes.put(ext.toUpperCase(Locale.US), type);
    }
  }

  /**
   * Returns a FileType for a known FileType. If extension is not found,
   * returns UNKNOWN.
   * 
   * @param extension
   *        that we want to verify belongs to a known file type.
   * @return the FileType found for the extension or UNKNOWN if cannot be found
   */
  public static FileType getTypeForExtension(final String extension)
  {
    if (extension == null)
    {
      return UNKNOWN;
    }

    // Lookups are case-insensitive. For example, "pdf", "Pdf" and "PDF" all map to PDF.
    final String ext = extension.toUpperCase(Locale.US);
    FileType type = fileTypes.get(ext);
    if (type == null)
    {
      type = UNKNOWN;
    }
    return type;
  }

  /**
   * Returns a FileType for a known content type, parsing the extension from the
   * fileName value. UNKNOWN if not matched.
   * 
   * @param fileName
   *        to check for known extension
   * @return FileType if the fileName has a known extension, otherwise UNKNOWN.
   */
  public static FileType getTypeForFileName(final String fileName)
  {
    if (fileName == null)
    {
      return UNKNOWN;
    }

    // A name with no usable extension comes back whole and is then looked up as if it were one.
    // "report.final.docx" gives DOCX and so DOC, while "pdf" gives PDF and "README" gives UNKNOWN.
    final String parsedExtension = parseFileExtension(fileName);
    return getTypeForExtension(parsedExtension);
  }

  /**
   * Parses the file extension from the name, if found, and returns in in CAPS,
   * otherwise returns the original fileName value.
   * 
   * @param fileName
   *        to parse
   * @return the fileExtension, if found, or the fileName if no extension,
   *         otherwise empty string if fileName == null
   */
  public static String parseFileExtension(final String fileName)
  {
    if (fileName == null)
    {
      return "";
    }

    final int lastIndex = fileName.lastIndexOf('.');
    // A name with no dot, only a leading dot (".profile") or a trailing dot ("name.") is returned
    // unchanged and not upper-cased.
    if (lastIndex <= 0 || lastIndex + 1 >= fileName.length())
    {
      return fileName;
    }

    return fileName.substring(lastIndex + 1).toUpperCase(Locale.US);
  }
}
