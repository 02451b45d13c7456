/*
 * Shows a modal progress dialog for a download started by downloadFileAndExecuteSendOrOpenAction,
 * and on success launches the prepared file intent. The dialog is bound to DownloadService between
 * attach and detach, and it listens on the event bus between resume and pause. Progress and
 * completion events are filtered by task id. Each time the service connects or the dialog resumes,
 * the service is asked to re-send progress for the task. Cancelling stops the download, while the
 * positive button moves it to the background.
 */
package com.oracle.content.mobile.android.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.BaseDialogFragment;
import com.oracle.mobile.android.async.BusProvider;
import com.oracle.mobile.android.async.ResultType;
import com.oracle.mobile.android.util.FormatUtil;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

public final class DownloadProgressDialog extends BaseDialogFragment implements
        android.content.DialogInterface.OnClickListener {

    /**
     * Fraction digits are limited to 0 in the constructor, so 0.456 is shown as "46%".
     */
    private final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView sizeText;
    private Intent fileIntent;
    private File fileItem;
    /**
     * Stays -1 until onCreate reads the arguments, and it is also -1 if the argument is missing.
     */
    private int taskId = -1;
    private DownloadService service;
    /**
     * service is non-null only between connection and disconnection, and the progress and
     * completion handlers check for that.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            DownloadService.LocalBinder localBinder = (DownloadService.LocalBinder)binder;
            service = localBinder.getService();
            // Asks for the task's current progress at once, so the views need not wait for the
            // next update.
            service.requestProgressUpdate(taskId);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * The context must be a FragmentActivity, or the cast fails. The download is started first to
     * obtain its task id, and the file, the file intent and the id travel in fragment arguments,
     * which are kept when the fragment is recreated.
     */
    static void downloadFileAndExecuteSendOrOpenAction(
            Context context, File file, boolean overwriteExisting, Intent fileIntent,
            RequestContext requestContext) {

        FragmentActivity activity = (FragmentActivity)context;
        int taskId = DownloadService.startDownload(activity, file, true, overwriteExisting,
                requestContext);
        Bundle bundle = new Bundle();
        bundle.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", file);
        bundle.putParcelable(Intent.EXTRA_INTENT, fileIntent);
        bundle.putInt("athena.intent.file.download.task.id", taskId);

        DownloadProgressDialog dialog = new DownloadProgressDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "download.progress.dialog");
    }

    public DownloadProgressDialog() {
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = new Intent(activity, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
        // onDetach unbinds it.
        activity.bindService(intent, serviceConnection,
                Activity.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        getActivity().unbindService(serviceConnection);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        fileIntent = bundle.getParcelable(Intent.EXTRA_INTENT);
        fileItem = (File) bundle.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        taskId = bundle.getInt("athena.intent.file.download.task.id", -1);
        // The arguments must contain a non-null file intent, and its EXTRA_TITLE becomes the
        // dialog title.
        setTitle(fileIntent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only touches outside are blocked; the back key still cancels and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.progress_dialog, container, false);
        TextView message = (TextView)view.findViewById(R.id.message);
        message.setText(getString(R.string.downloading_title, fileItem.getName()));
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        percentText = (TextView)view.findViewById(R.id.progress_percent);
        sizeText = (TextView)view.findViewById(R.id.progress_number);
        // Starts from zero progress against the item's size; if that size is 0 or less the bar is
        // left as the layout defines it.
        onProgressUpdate(0, fileItem.getSize());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while paused are not delivered, which is why progress is requested again
        // when the service is already bound.
        BusProvider.eventBus().register(this);
        if (service != null) {
            service.requestProgressUpdate(taskId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.eventBus().unregister(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also cancels the download, not just the view.
        DownloadService.cancel(getActivity(), taskId);
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the positive button is handled; the download continues in the service after the
        // dialog closes.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DownloadService.moveToBackground(getActivity(), taskId);
            dismiss();
        }
    }

    @Subscribe
    public void onProgressUpdate(DownloadEvents.DownloadProgressEvent event) {

        // The bus carries events for every download, so events for other tasks are dropped here.
        if (taskId != event.task.getId()) {
            return;
        }

        onProgressUpdate(event.task.getBytesRead(), event.task.getTotalBytes());
    }

    private void onProgressUpdate(long bytesRead, long totalBytes) {

        // An unknown or zero total is ignored, which also prevents a division by zero in the
        // percentage below.
        if (totalBytes <= 0) {
            return;
        }

        Activity activity = getActivity();
        progressBar.setIndeterminate(false);
        int shift = progressShift(totalBytes);
        progressBar.setMax((int)(totalBytes >> shift));
        progressBar.setProgress((int)(bytesRead >> shift));
        String size = getString(R.string.downloading_text,
                FormatUtil.formatBytes(activity, bytesRead), FormatUtil.formatBytes(
                activity, totalBytes));
        sizeText.setText(size);
        // For example, 512 of 2048 bytes gives 0.25, shown as "25%".
        percentText.setText(percentFormat.format(((double)bytesRead)/totalBytes));
    }

    /**
     * The right shift that brings a byte count of up to totalBytes into an int progress range.
     */
    static int progressShift(long totalBytes) {
        int shift = 0;
        // Example: 5,000,000,000 bytes is still above Integer.MAX_VALUE after one shift
        // (2,500,000,000) but not after two (1,250,000,000), so the result is 2. Totals up to
        // Integer.MAX_VALUE give 0.
        while ((totalBytes >> shift) > Integer.MAX_VALUE) {
            shift++;
        }
        return shift;
    }

    @Subscribe
    public void onDownloadComplete(DownloadEvents.DownloadCompleteEvent event) {

        if (taskId != event.task.getId()) {
            return;
        }

        // Completion is handled only while bound; otherwise the event is dropped and the dialog
        // stays open.
        if (service != null) {
            dismiss();
            // Unregistering here mirrors what the notification callback does when the download
            // finishes in the background.
            service.unregisterTask(event.task);
            if (event.result == ResultType.SUCCESS) {
                DownloadedFileIntentUtils.startFileActionActivity(getActivity(), fileIntent);
            }
            else {
                int errorStringId = DownloadUtil.getErrorMessage(event.result);
                Toast.makeText(getActivity(), errorStringId, Toast.LENGTH_LONG).show();
            }
        }
    }
}
