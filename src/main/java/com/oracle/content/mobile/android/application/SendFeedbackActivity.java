/*
 * Feedback screen that lets the user type a description, optionally add device details and zipped
 * log files, and hand the result to a send-mail chooser. onCreate resolves the zip target
 * directory, loads the text template into a static shared by every instance, inflates the layout
 * and routes both buttons to onClick. The send button runs launchMail, which fills the template's
 * ${...} tokens and wraps the text in an ACTION_SEND intent from buildIntentForFeedback. When the
 * logs box is checked, it also attaches a zip that createLogZipFile builds from the .log files in
 * the private logs directory. The cancel button just finishes the activity.
 */
package com.oracle.content.mobile.android.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oracle.content.mobile.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SendFeedbackActivity extends AppCompatActivity implements Button.OnClickListener {
    /**
     * Each token is regex-quoted because replaceFirst treats its first argument as a pattern,
     * where "$", "{" and "}" would otherwise be parsed as regex syntax; only the first occurrence
     * of each token in the template is replaced.
     */
    private final static String TOKEN_APPLICATION = Pattern.quote("${application}");
    private final static String TOKEN_DEVICE = Pattern.quote("${device}");
    private final static String TOKEN_BUILD_ID = Pattern.quote("${build_id}");
    private final static String TOKEN_BUILD_TYPE = Pattern.quote("${build_type}");
    private final static String TOKEN_MANUFACTURER = Pattern.quote("${manufacturer}");
    private final static String TOKEN_MODEL = Pattern.quote("${model}");
    private final static String TOKEN_PRODUCT = Pattern.quote("${product}");
    private final static String TOKEN_SDK_VERSION = Pattern.quote("${sdk_version}");
    private final static String TOKEN_SDK_MINOR = Pattern.quote("${sdk_minor}");
    private final static String TOKEN_RELEASE = Pattern.quote("${release}");
    private final static String TOKEN_BOARD = Pattern.quote("${board}");
    private final static String TOKEN_BRAND = Pattern.quote("${brand}");
    private final static String TOKEN_TOTAL_HEAP = Pattern.quote("${total_heap}");
    private final static String TOKEN_PROCESS_MEMORY = Pattern.quote("${process_memory}");
    private final static String TOKEN_PROCESS_SHARED_MEMORY = Pattern.quote("${process_shared_memory}");
    private final static String TOKEN_AVAILABLE_MEMORY = Pattern.quote("${available_memory}");
    private final static String TOKEN_DESCRIPTION = Pattern.quote("${description}");
    /**
     * Cached per process, so the asset is read once and reused by later instances; it stays null
     * when reading fails, and the null check in onCreate then retries on the next launch.
     */
    private static String s_sTemplate = null;

    static void log(String msg) {
        System.out.println("[feedback]" + msg);
    }

    /**
     * 2 << 15 is 65536, so this is 65535 (0xFFFF); it masks the chooser request code to its low 16
     * bits, because FragmentActivity-based activities reject request codes that use the upper
     * bits, which resource ids do.
     */
    static int LOWER_BITS = (2 << 15)-1;

    private CheckBox      m_logsCheckbox;
    /**
     * Target directory for the log zip, set in onCreate; null when there is no external cache, in
     * which case File.createTempFile falls back to the default temporary-file directory.
     */
    private File          zippedLogsDirectory = null;
    private Button        m_sendButton = null;
    private Button        m_cancelButton = null;
    private EditText      m_descriptionText = null;

    protected void onCreate(Bundle savedInstanceState) {
        zippedLogsDirectory = getExternalTempDirectory();
        log("zippedLogsDirectory=" + zippedLogsDirectory);

        super.onCreate(savedInstanceState);
        if (s_sTemplate == null) {
            s_sTemplate = getAssetAsString("feedback_template.txt");
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View body = inflater.inflate(R.layout.feedback, null);
        setContentView(body);

        setTitle(R.string.send_feedback_title);
        m_sendButton = (Button) body.findViewById(R.id.feedback_send_button);
        m_cancelButton = (Button) body.findViewById(R.id.feedback_cancel_button);
        m_logsCheckbox = (CheckBox) body.findViewById(R.id.feedback_logs_checkbox);
        m_descriptionText = (EditText) body.findViewById(R.id.feedback_description);

        m_sendButton.setOnClickListener(this);
        m_cancelButton.setOnClickListener(this);
    }

    private String getAssetAsString(String filename) {
        AssetManager assets = getAssets();

        // Read the whole asset as a single UTF-8 string
        try (InputStream inputStream = assets.open(filename)) {
            // The "\A" delimiter matches only at the start of input, so next() returns the entire
            // stream as one token; an empty asset makes next() throw, which the catch turns into a
            // null result.
            String contents = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
            return contents;
        } catch (Exception e) {
            log("Error reading file:" + e);
        }
        // Reached on any failure, including a missing asset, so callers get null rather than an
        // exception.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; clicks from any other
        // view are ignored.
        if (v.getId() == R.id.feedback_send_button) {
            launchMail();
        } else if (v.getId() == R.id.feedback_cancel_button) {
            finish();
        }
    }

    private void launchMail() {
        // substitute  info into email template
        String bodyText = s_sTemplate.replaceFirst(TOKEN_APPLICATION, getApplicationContext().getString(R.string.gradle_build_name));
        // The user's text goes through quoteReplacement so a typed "$" or "\" is inserted
        // literally; for example "cost $5" stays "cost $5" instead of being read as a group
        // reference.
        bodyText = bodyText.replaceFirst(TOKEN_DESCRIPTION, Matcher.quoteReplacement(m_descriptionText.getText().toString()));

        boolean addLogs = m_logsCheckbox.isChecked();

        // Device and memory tokens are filled only when the logs box is checked; otherwise they
        // remain in the body as literal ${...} text.
        if (addLogs) {
            bodyText = bodyText.replaceFirst(TOKEN_BOARD, Build.BOARD);
            bodyText = bodyText.replaceFirst(TOKEN_BRAND, Build.BRAND);
            bodyText = bodyText.replaceFirst(TOKEN_DEVICE, Build.DEVICE);
            bodyText = bodyText.replaceFirst(TOKEN_MODEL, Build.MODEL);
            bodyText = bodyText.replaceFirst(TOKEN_PRODUCT, Build.PRODUCT);
            bodyText = bodyText.replaceFirst(TOKEN_MANUFACTURER, Build.MANUFACTURER);
            bodyText = bodyText.replaceFirst(TOKEN_RELEASE, Build.VERSION.RELEASE);
            bodyText = bodyText.replaceFirst(TOKEN_SDK_VERSION, "" + Build.VERSION.SDK_INT);
            bodyText = bodyText.replaceFirst(TOKEN_SDK_MINOR, Build.VERSION.INCREMENTAL);
            bodyText = bodyText.replaceFirst(TOKEN_BUILD_ID, Build.ID);
            bodyText = bodyText.replaceFirst(TOKEN_BUILD_TYPE, Build.TYPE);

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // getMemoryClass is the per-app heap limit in megabytes, while availMem is system-wide
            // free memory in bytes.
            bodyText = bodyText.replaceFirst(TOKEN_TOTAL_HEAP, "" + activityManager.getMemoryClass());
            bodyText = bodyText.replaceFirst(TOKEN_AVAILABLE_MEMORY, "" + memoryInfo.availMem);

            int pid = android.os.Process.myPid();
            // Exactly one pid is passed in, so the returned array has one entry, read at index 0
            // below; the dirty totals it reports are in kilobytes.
            Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});

            bodyText = bodyText.replaceFirst(TOKEN_PROCESS_MEMORY, "" + memInfo[0].getTotalPrivateDirty());
            bodyText = bodyText.replaceFirst(TOKEN_PROCESS_SHARED_MEMORY, "" + memInfo[0].getTotalSharedDirty());
        }

        // put the string into the Intent
        Intent intent = buildIntentForFeedback(bodyText);

        // load the logs
        if (addLogs) {
            File logsFile;
            try {
                // A null result means there were no .log files, and an IOException is only logged;
                // either way the mail still goes out, just without an attachment.
                logsFile = createLogZipFile();
                if (logsFile != null) {
                    Uri uri = Uri.fromFile(logsFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            } catch (IOException e) {
                log("Error zipping files:" + e.getMessage());
            }
        }

        // Launch chooser
        startActivityForResult(Intent.createChooser(intent, getBaseContext().getString(R.string.feedback_send_mail)),
            R.id.intent_code_send_email & LOWER_BITS);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose subject comes from a string resource and whose
     * recipient list is a single empty string; launchMail adds the optional attachment afterwards.
     */
    public Intent buildIntentForFeedback(String body) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.send_feedback_subject));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("text/plain");
        return intent;
    }

    final public File getLogDirectory() {
        Context appCtx = getApplicationContext();
        // Mode 0 is MODE_PRIVATE; getDir creates the "logs" directory if it is absent, and this is
        // the directory createLogZipFile scans.
        return appCtx.getDir("logs", 0);
    }

    /**
     * Returns the "temp" subdirectory of the external cache, creating it when missing; a failed
     * mkdir or an exception is only logged and the File is still returned, while a missing
     * external cache yields null.
     */
    public File getExternalTempDirectory() {
        Context appCtx = getApplicationContext();
        File extdir = appCtx.getExternalCacheDir();
        File tempdir = null;
        if ((extdir != null) && extdir.exists()) {
            try {
                tempdir = new File(extdir, "temp");
                if(!tempdir.exists()) {
                    appCtx.getExternalFilesDir(null);
                    if (!tempdir.mkdir()) {
                        log("[File System] Unable to create directory" + tempdir);
                    }
                }
            } catch (Exception e) {
                log(MessageFormat.format("[File System] Unable to create directory ''{0}''", tempdir));
            }
            return tempdir;
        }
        return null;
    }

    public File createLogZipFile() throws IOException {
        FileInputStream fileToZip = null;
        File logDirectory = getLogDirectory();
        File[] logs = logDirectory.listFiles(new AcceptLogFileFilter());
        // No matching logs means no zip is made, and launchMail skips the attachment on this null.
        if (logs.length == 0) {
            return null;
        }
        ZipEntry zipEntry;

        // createTempFile picks a unique name that starts with "logs" and ends in ".zip", so
        // earlier feedback zips are never overwritten.
        File zippedLogsFile = File.createTempFile("logs", ".zip", zippedLogsDirectory);
        FileOutputStream fileOutputStream = new FileOutputStream(zippedLogsFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
        byte[] buffer = new byte[8096];
        int read = 0;

        try {
            for (File logfile : logs) {
                // Entries are named by the bare file name, so the archive is flat.
                zipEntry = new ZipEntry(logfile.getName());
                zipOutputStream.putNextEntry(zipEntry);
                try {
                    fileToZip = new FileInputStream(logfile);
                    // read returns -1 at end of file, which ends the copy loop for this entry.
                    while ((read = fileToZip.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, read);
                    }
                    zipOutputStream.closeEntry();
                } finally {
                    fileToZip.close();
                }
            }
        } finally {
            // Closing the zip stream writes the archive's central directory and closes the
            // underlying file stream as well.
            zipOutputStream.close();
        }
        return zippedLogsFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selects log files by name: a null path is rejected, and a name qualifies only if it ends in
     * ".log"; the match is case-sensitive, so "app.log" is kept and "app.LOG" is not.
     */
    private static final class AcceptLogFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (pathname == null) {
                return false;
            }
            String path = pathname.getName();
            return path.endsWith(".log");
        }
    }
}
