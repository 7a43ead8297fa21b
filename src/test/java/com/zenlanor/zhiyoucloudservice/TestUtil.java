package com.zenlanor.zhiyoucloudservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zenlanor.zhiyoucloudservice.activity.LoginActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test helpers: wait for the app's answers, sign in through LoginActivity. */
public final class TestUtil {
    public static final String DOMAIN = "demo";

    private TestUtil() {
    }

    /**
     * Each test is a new start of the app, but Robolectric keeps static state between the tests of a sandbox:
     * forget the activities of earlier tests (ActivityUtils) and their EventBus subscribers, as a new process would.
     * Called by TestServer before each test's Application is created.
     */
    static void freshProcess() {
        try {
            Field activities = ActivityUtils.class.getDeclaredField("activities");
            activities.setAccessible(true);
            ((List<?>) activities.get(null)).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper (running the delivered callbacks) until cond holds or timeoutMs passes; returns cond. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
    }

    /** Lets the app run for ms (answers arrive, callbacks run). */
    public static void idle(long ms) {
        waitFor(() -> false, ms);
    }

    /**
     * Starts LoginActivity as the launcher does, fills username, password and domain, taps sign in and waits
     * until the screen finishes (signed in) or a toast shows (refused). Returns the login screen.
     */
    public static LoginActivity loginAs(String username, String password) {
        TestServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username_input)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((EditText) login.findViewById(R.id.et_ip)).setText(DOMAIN);
        ShadowToast.reset();
        login.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 10000);
        return login;
    }

    /** Signs in and builds the MainActivity that the login screen started. */
    public static MainActivity loginToMain(String username, String password) {
        LoginActivity login = loginAs(username, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) throw new AssertionError("sign-in as " + username + " did not start MainActivity: " + ShadowToast.getTextOfLatestToast());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(300);
        return main;
    }
}
