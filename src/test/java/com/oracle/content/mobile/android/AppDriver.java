package com.oracle.content.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;
import com.oracle.content.mobile.android.item.ItemDetailsActivity;
import com.oracle.content.mobile.android.session.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import oracle.webcenter.sync.data.Item;

/**
 * Drives the app as a user does, under Robolectric: starts the launcher, taps, types, waits for
 * the app's background work, follows started activities and reads what a screen shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static View find(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    public static boolean shown(Activity activity, int id) {
        View view = find(activity, id);
        return view != null && view.isShown();
    }

    public static void click(Activity activity, int id) {
        find(activity, id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) find(activity, id)).setText(text);
    }

    /** Starts the launcher, accepts the EULA and signs in; returns the login activity. */
    public static Activity signIn(String serverUrl, String user, String password) {
        Activity login = start(LoginActivity.class, null);
        waitFor("the EULA", () -> shown(login, R.id.oracle_button_ok) && shown(login, R.id.eula_webview));
        click(login, R.id.oracle_button_ok);
        waitFor("the sign-in form", () -> shown(login, R.id.account_settings_server_edittext));
        type(login, R.id.account_settings_server_edittext, serverUrl);
        type(login, R.id.account_settings_username_edittext, user);
        type(login, R.id.account_settings_password_edittext, password);
        click(login, R.id.oracle_button_ok);
        if (shown(login, R.id.account_settings_error_textview)) {
            click(login, R.id.oracle_button_ok); // "uses http ... Tap Sign In again to use it anyway"
        }
        return login;
    }

    /**
     * What the device does before an app's first activity: the test classes load the application
     * lazily, so these come first.
     */
    private static void boot() {
        // A device has an ANDROID_ID (the app's key derives from it) and a default handler for
        // uncaught exceptions (the app chains to it).
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // and an AndroidKeyStore, which holds the key that guards the offline files' key
        java.security.Security.addProvider(new standin.device.AndroidKeyStore());
        // A screen that is tapped is in touch mode: views that aren't focusable in touch mode
        // (lists, buttons) don't take the focus when the focused view goes away.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Application app = RuntimeEnvironment.getApplication();
        // and an app that opens and sends files of any type
        installApp("standin.viewer", Intent.ACTION_VIEW);
        installApp("standin.viewer", Intent.ACTION_SEND);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES);
            // bindService hands out the binder of the running service
            for (ServiceInfo service : info.services) {
                Intent intent = new Intent().setClassName(app, service.name);
                Service running = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent).create().get();
                SERVICES.put(service.name, running);
                IBinder binder = running.onBind(intent);
                Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            }
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity of the app, booting the app first if it isn't running. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (!booted) {
            booted = true;
            boot();
        }
        // A device destroys each activity that finished (before the next one shows).
        for (ActivityController<?> running : new ArrayList<>(RUNNING)) {
            if (running.get().isFinishing()) {
                RUNNING.remove(running);
                running.pause().stop().destroy();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        RUNNING.add(controller);
        return controller.get();
    }

    private static final List<ActivityController<?>> RUNNING = new ArrayList<>();

    /** The user leaves the app from this activity (Home): it is paused and stopped. */
    public static void leave(Activity activity) {
        controller(activity).pause().stop();
    }

    /** The user comes back to this activity after leaving(). */
    public static void comeBack(Activity activity) {
        controller(activity).restart().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<?> controller(Activity activity) {
        return RUNNING.stream().filter(c -> c.get() == activity).findFirst().orElseThrow();
    }
    private static boolean booted;
    private static final Map<String, Service> SERVICES = new HashMap<>();

    /** Installs another app on the device whose activity handles action (category DEFAULT) for any type. */
    public static void installApp(String pkg, String action) {
        org.robolectric.shadows.ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
            packages.addIntentFilterForActivity(activity, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Hands each intent given to startService to its running service, as the system does. */
    public static void deliverStartedServices() {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service service = SERVICES.get(intent.getComponent().getClassName());
            // Robolectric lists each bindService intent with the started ones; the app binds with a
            // bare intent (no action, no extras) and never starts a service that binds that way.
            if (intent.getAction() == null && intent.getExtras() == null && service.onBind(intent) != null) {
                continue;
            }
            service.onStartCommand(intent, 0, 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the activity that the given one starts, and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor("a started " + type.getSimpleName(), () -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return start(type, next[0]);
    }

    /** Taps the folder named name in the screen's list; returns the folder screen it opens. */
    public static FolderChildrenActivity folder(Activity activity, String name) {
        tap(activity, android.R.id.list, name);
        return follow(activity, FolderChildrenActivity.class);
    }

    /** Taps the info button of the listed item named name (the screen's list); returns the details screen it opens. */
    public static ItemDetailsActivity details(Activity activity, String name) {
        ListView list = (ListView) find(activity, android.R.id.list);
        View[] row = new View[1];
        waitFor("a row " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                if (item instanceof Item && ((Item) item).getName().equals(name)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        row[0].findViewById(R.id.item_list_row_details).performClick();
        return follow(activity, ItemDetailsActivity.class);
    }

    /** Taps the details screen's tab titled title. */
    public static void tab(ItemDetailsActivity details, String title) {
        TabLayout tabs = details.getTabLayout();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The dialog on screen (the latest one shown). */
    public static Dialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the navigation drawer's item navId (e.g. R.id.navigation_favorites). */
    public static void navigate(Activity activity, int navId) {
        AdapterView<?> nav = (AdapterView<?>) find(activity, R.id.slideout_menu_list);
        for (int i = 0; i < nav.getCount(); i++) {
            if (nav.getItemAtPosition(i) instanceof SlideOutNavigationItem item && item.getId() == navId) {
                nav.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + navId);
    }

    /** Long-presses the row of the screen's list named name (see names), as a finger does; returns the action mode it starts. */
    public static ActionMode longPress(Activity activity, String name) {
        AbsListView list = (AbsListView) find(activity, android.R.id.list);
        waitFor("a row " + name, () -> names(activity).contains(name));
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name(row).equals(name)) {
                ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress", ClassParameter.from(View.class, row),
                        ClassParameter.from(int.class, i), ClassParameter.from(long.class, list.getItemIdAtPosition(i)));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return ReflectionHelpers.getField(list, "mChoiceActionMode");
            }
        }
        throw new AssertionError("no row " + name + " in " + screen(activity));
    }

    /** Taps the row of the screen's list named name (see names), once it is listed: a folder opens, a file previews. */
    public static void open(Activity activity, String name) {
        waitFor("a row " + name, () -> names(activity).contains(name));
        tap(activity, android.R.id.list, name);
    }

    /** The text of each row of the list listId (as screen() shows them). */
    public static List<String> rows(Activity activity, int listId) {
        AdapterView<?> list = (AdapterView<?>) find(activity, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Taps the row of the list listId named name (an item's name, else its first text: a preference's title, an account's name...). */
    public static void tap(Activity activity, int listId, String name) {
        AdapterView<?> list = (AdapterView<?>) find(activity, listId);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name(row).equals(name)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(activity, listId));
    }

    /** The screen's title and the text of each row of its list (android.R.id.list). */
    public static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        CharSequence title = activity.getTitle();
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (bar != null && bar.getTitle() != null) {
            title = bar.getTitle() + (bar.getSubtitle() != null ? " - " + bar.getSubtitle() : "");
        }
        lines.add("[" + activity.getClass().getSimpleName() + "] " + title);
        View list = find(activity, android.R.id.list);
        if (list instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) list).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                lines.add("  " + text(adapter.getView(i, null, (ViewGroup) list)));
            }
        }
        return lines;
    }

    /** The names of the items the screen's list shows (a file's with its version, e.g. "readme.txt v2"). */
    public static List<String> names(Activity activity) {
        AdapterView<?> list = (AdapterView<?>) find(activity, android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            String name = name(list.getAdapter().getView(i, null, list));
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /** An item row's name, or else its first text. */
    private static String name(View row) {
        View name = row.findViewById(R.id.item_list_row_name);
        return name instanceof TextView ? ((TextView) name).getText().toString() : text(row).split(" \\| ")[0];
    }

    /** Taps the screen's refresh menu and waits for its spinner to stop (the list is fetched again). */
    public static void refresh(Activity activity) {
        android.support.v4.widget.SwipeRefreshLayout spinner = (android.support.v4.widget.SwipeRefreshLayout) find(activity, R.id.swipe_refresh_layout);
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_refresh);
        if (!spinner.isRefreshing()) {
            throw new AssertionError("no refresh started");
        }
        waitFor("the refresh", () -> !spinner.isRefreshing());
    }

    /** The visible texts in a view, joined with " | ". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
