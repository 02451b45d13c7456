package com.oracle.content.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.session.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        Application app = RuntimeEnvironment.getApplication();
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
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean booted;
    private static final Map<String, Service> SERVICES = new HashMap<>();

    /** Hands each intent given to startService to its running service, as the system does. */
    public static void deliverStartedServices() {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            SERVICES.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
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
