package com.oracle.content.mobile.android;

import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.MenuItem;

import com.oracle.content.mobile.R;

/**
 * DoneDiscardActivity is an base activity that adds an additional menu item for finishing the activity with a positive (e.g., OK or Next) result.
 */
public abstract class DoneDiscardActivity extends BaseFragmentActivity
{
    /**
     * Kept separately because setDoneButtonEnabled may be called before the menu exists.
     * onCreateOptionsMenu applies the stored value.
     */
    private boolean doneEnabled = true;
    private MenuItem doneMenuItem;

    @StringRes
    protected int getDoneButtonText()
    {
        return R.string.button_ok;
    }

    /**
     * This method should be used to enable or disable the done menu item. By default, the done menu item will be enabled.
     */
    public void setDoneButtonEnabled(final boolean enabled)
    {
        this.doneEnabled = enabled;

        // Before the options menu is created there is no item to update. The stored flag is
        // applied later.
        if (this.doneMenuItem != null)
        {
            this.doneMenuItem.setEnabled(this.doneEnabled);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_done,
                                  menu);

        // menu_done must contain actionbar_done, or the next two lines fail with a
        // NullPointerException.
        this.doneMenuItem = menu.findItem(R.id.actionbar_done);
        this.doneMenuItem.setTitle(getDoneButtonText());
        this.doneMenuItem.setEnabled(this.doneEnabled);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int itemId = item.getItemId();

        boolean handled = false;

        switch (itemId)
        {
            // The home button counts as a discard and goes to onCancel rather than up navigation.
            // Both branches consume the event.
            case android.R.id.home:
                onCancel();
                handled = true;
                break;

            case R.id.actionbar_done:
                onDone();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Invoked when done menu item is selected. The default implementation will close this activity. Subclasses should override this method to perform the desired action before calling
     * super.onDone().
     */
    public void onDone()
    {
        finish();
    }

    /**
     * Invoked when the activity "home" button is selected. The default implementation will close this activity. Subclasses should override this method to perform the desired action before
     * calling super.onCancel().
     */
    protected void onCancel()
    {
        finish();
    }
}
