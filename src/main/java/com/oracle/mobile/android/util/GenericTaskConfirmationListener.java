package com.oracle.mobile.android.util;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Listener for a button on a dialog, used to trigger a generic AsynchTask. If the dialog is not dismissed, the task is ignored, otherwise the
 * task provided is executed using the Executor provided on construction or the {@code AsyncTask.SERIAL_EXECUTOR}, if not provided.
 */
public class GenericTaskConfirmationListener implements DialogInterface.OnClickListener
{
  private final AsyncTask<Void, ?, ?> task;
  private final Executor executor;

  /**
   * Creates a Listener for a dialog button. What button this listener applies to is not known, but if the button indicates the dialog should be
   * closed with intent as a result (e.g. confirming a post confirmation or the OK button for general confirmation) setting this listener will
   * result in the task being executed in the supplied executor.
   * 
   * @param task the task to be executed when the button is pressed
   * @param executor where {@code task} will be executed
   */
  public GenericTaskConfirmationListener(AsyncTask<Void, ?, ?> task, Executor executor)
  {
    this.task = task;
    this.executor = executor;
  }

  /**
   * Creates a Listener for a dialog button. What button this listener applies to is not known, but if the button indicates the dialog should be
   * closed with intent as a result (e.g. confirming a post confirmation or the OK button for general confirmation) setting this listener will
   * result in the task being executed in the {@code AsyncTask.SERIAL_EXECUTOR}.
   * 
   * @param task the task to be executed when the button is pressed
   */
  public GenericTaskConfirmationListener(AsyncTask<Void, ?, ?> task)
  {
    // By default, tasks from all such listeners run one at a time in submission order.
    this(task, AsyncTask.SERIAL_EXECUTOR);
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      if (task != null)
      {
        // An AsyncTask instance can execute only once, so this listener supports a single positive
        // click.
        task.executeOnExecutor(executor, new Void[0]);
      }
      // dismiss() is used after running the task so that cancel listeners fire only for
      // non-positive buttons.
      dialog.dismiss();
    }
    else
    {
      dialog.cancel();
    }
  }
}
