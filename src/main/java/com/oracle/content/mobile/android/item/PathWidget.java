package com.oracle.content.mobile.android.item;

import android.content.Context;
import android.content.Intent;
import android.support.v4.text.BidiFormatter;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;
import com.oracle.content.mobile.android.application.IntentGenerator;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;

import org.apache.commons.lang.StringUtils;

/**
 * Helper component to generate a breadcrumb-like list of folder links representing the path to the root of a file system.
 *
 */
public final class PathWidget
    extends Button
    implements PopupMenu.OnMenuItemClickListener
{
    /**
     * The popup is anchored to this button and built once; setPath clears and refills its menu.
     */
    private final PopupMenu popupMenu;

    private List<Folder> path;
    private RequestContext requestContext;

    /**
     * Constructor
     */
    public PathWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        popupMenu = new PopupMenu(context, this);
        popupMenu.setOnMenuItemClickListener(this);
    }

    /**
     * Constructor
     */
    public PathWidget(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    /**
     * Constructor
     */
    public PathWidget(Context context)
    {
        this(context, null);
    }

    /**
     * Generate the path to the root of the filesystem.
     *
     * @param path    Contains the folder list defining a specific path (the order of the path should give the root of the
     *                filesystem as the first element of the list. Each sibling hierarchy in the filesystem is represented
     *                in its own path).
     */
    public void setPath(List<Folder> path, RequestContext requestContext)
    {
        this.path = path;
        this.requestContext = requestContext;

        // Build the menu
        Menu menu = popupMenu.getMenu();
        // The menu is cleared before the empty check, so an empty path leaves no stale entries.
        menu.clear();

        if (path == null || path.isEmpty())
        {
            // Hide the button if we have no path
            setText("");
            setContentDescription("");
            setVisibility(View.GONE);
            return;
        }

        int sizeOfPath = path.size();

        StringBuilder buttonTextBuilder = new StringBuilder(50);
        StringBuilder accessibleTextBuilder = new StringBuilder(50);

        // Each menu item id is its index in path. onMenuItemClick uses that id to look up the
        // folder, so the list must not change unless setPath is called again.
        for (int i=0; i<sizeOfPath; i++)
        {
            Folder folder = path.get(i);
            String folderName = folder.getName();
            if (i == 0)
            {
                // Recognize the root cloud home folder
                folderName = getRootName(folderName);
            }
            // Only the button text is bidi-wrapped; the menu entries and the content description
            // use the raw name.
            String bidiSafeFolderName = BidiFormatter.getInstance().unicodeWrap(folderName);

            // Append to the display text the folder name, followed by the separator
            buttonTextBuilder.append(bidiSafeFolderName).append(" > ");

            // Add the menu item
            menu.add(Menu.NONE, i, Menu.NONE, folderName);

            accessibleTextBuilder.append(folderName).append(", ");
        }

        // Update text on the button anchor
        setText(buttonTextBuilder.toString());

        // stripEnd removes any trailing commas and spaces, so "A, B, " becomes "A, B".
        setContentDescription(StringUtils.stripEnd(accessibleTextBuilder.toString(), ", "));

        // Show the button
        setVisibility(View.VISIBLE);
    }

    /**
     * The first folder is matched by name, while onMenuItemClick matches cloud home by id.
     */
    private String getRootName(String selfName)
    {
        // Recognize the cloud home ID, let any other name pass through
        return StringUtils.equals(selfName, "@cloudHome") ?
               getResources().getString(R.string.all_files) :
               selfName;
    }

    /**
     * super.performClick keeps the normal click handling, then the popup opens; the click always
     * counts as handled.
     */
    @Override
    public boolean performClick()
    {
        // Wrap the call to our menu popup
        super.performClick();

        popupMenu.show();

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Find our sibling in the list being displayed
        Folder sibling = this.path.get(item.getItemId());

        Intent intent;

        // Cloud home gets the default startup intent; every other folder opens its children by
        // resource id.
        if (StringUtils.equals(sibling.getId(), "@cloudHome"))
        {
            // This is the cloud home folder
            intent = IntentGenerator.buildDefaultStartupIntent(ContentApplication.appCtx(), false);
        }
        else
        {
            // This is a normal folder
            intent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(getContext(), sibling.getResourceId(), requestContext);
        }

        // Start the activity
        getContext().startActivity(intent);

        return true;
    }
}
