package com.oracle.mobile.android.util;

import android.app.PendingIntent;
import android.content.DialogInterface;

/**
 * Listener for a button on a dialog, used to send a PendingIntent on a button press. If the button is canceled or dismissed,
 * the Intent is ignored, otherwise the PendingIntent provided is sent. If the PendingIntent is canceled at the time of send, an
 * Exception is ignored.
 */
public class GenericIntentConfirmationListener implements DialogInterface.OnClickListener
{
  private final PendingIntent intent;

  /**
   * Creates a Listener for a dialog button. What button this listener applies to is not known, but if the button indicates the dialog should be
   * closed with intent as a result (e.g. confirming a post confirmation or the OK button for general confirmation) setting this listener will
   * result in the PendingIntent being sent.
   * 
   * @param intent the intent to be sent when the button is pressed
   */
  public GenericIntentConfirmationListener(PendingIntent intent)
  {
    this.intent = intent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Only the positive button sends the intent. Other buttons just close the dialog.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      try
      {
        this.intent.send();
      }
      catch (PendingIntent.CanceledException e)
      {
        // We were cancelled, and ignore this now anyway
      }
    }

    // The dialog is cancelled on every button, including after a successful send, so cancel
    // listeners always fire.
    dialog.cancel();
  }
}
