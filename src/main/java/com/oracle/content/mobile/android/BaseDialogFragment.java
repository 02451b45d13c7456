package com.oracle.content.mobile.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.async.ScopedBus;
import com.oracle.mobile.android.ui.dialog.DialogLayout;

/**
 * Dialog fragment that draws its own title and buttons through DialogLayout and sends button
 * clicks to DialogInterface.onClick.
 */
public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface, DialogInterface.OnClickListener
{
   protected final ScopedBus scopedBus = new ScopedBus();
   private String title;
   private String positiveButtonText;
   private String negativeButtonText;
   private DialogLayout dialogLayout;

   public BaseDialogFragment()
   {
      // The platform title is turned off; the title is drawn by DialogLayout instead.
      setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Oracle_Dialog);
   }

   /**
    * The title and button texts must be set before the view is created, because they are applied
    * only in onViewCreated.
    */
   protected final void setTitle(String title)
   {
      this.title = title;
   }

   protected final void setTitle(int resId)
   {
      setTitle(getString(resId));
   }

   protected final void setPositiveButton(String text)
   {
      positiveButtonText = text;
   }

   protected final void setPositiveButton(int resId)
   {
      setPositiveButton(getString(resId));
   }

   protected final void setNegativeButton(String text)
   {
      negativeButtonText = text;
   }

   protected final void setNegativeButton(int resId)
   {
      setNegativeButton(getString(resId));
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      dialogLayout = new DialogLayout(view);
      dialogLayout.setTitle(title);
      // A null text leaves that button out of the layout.
      if (positiveButtonText != null)
         dialogLayout.setPositiveButton(positiveButtonText, buttonsClickListener);
      if (negativeButtonText != null)
         dialogLayout.setNegativeButton(negativeButtonText, buttonsClickListener);
   }

   protected DialogLayout getDialogLayout()
   {
      return dialogLayout;
   }

   /**
    * Cancels the dialog.
    *
    * @see DialogInterface#cancel()
    */
   @Override
   public void cancel()
   {
      // getDialog() is null until the dialog has been created.
      getDialog().cancel();
   }

   /**
    * Maps the layout's OK and Cancel buttons to BUTTON_POSITIVE and BUTTON_NEGATIVE; clicks on
    * views with any other id are ignored.
    */
   private final View.OnClickListener buttonsClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         int id = view.getId();
         if (id == R.id.oracle_button_ok)
            BaseDialogFragment.this.onClick(BaseDialogFragment.this, BUTTON_POSITIVE);
         else if (id == R.id.oracle_button_cancel)
            BaseDialogFragment.this.onClick(BaseDialogFragment.this, BUTTON_NEGATIVE);
      }
   };

   /**
    * According to implemented <code>DialogInterface</code>, default
    * implementation when buttons are clicked is dismiss dialog.
    * <p>
    * Users can also override the behaviour to don't dismiss based on the input
    * fields.
    */
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // The negative button cancels, which also fires any cancel listener; every other button only
      // dismisses.
      switch (which)
      {
         case BUTTON_NEGATIVE:
            cancel();
            break;
         default:
            dismiss();
            break;
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // The bus is paused along with the fragment and resumed in onResume.
      scopedBus.pause();
   }

   @Override
   public void onResume()
   {
      super.onResume();
      scopedBus.resume();
   }
}
