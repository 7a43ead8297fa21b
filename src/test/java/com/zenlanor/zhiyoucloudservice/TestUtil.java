package com.zenlanor.zhiyoucloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.yanzhenjie.permission.PermissionActivity;

import com.zenlanor.zhiyoucloudservice.activity.LoginActivity;
import com.zenlanor.zhiyoucloudservice.activity.MainActivity;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared test helpers: wait for the app's answers, sign in through LoginActivity, follow and read its screens. */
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
        forgetActivities();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Forgets the tracked screens (a sign-in then starts a new main screen instead of returning to a running one). */
    public static void forgetActivities() {
        for (Activity a = ActivityUtils.getTopActivity(); a != null; a = ActivityUtils.getTopActivity()) {
            ActivityUtils.TRACKER.onActivityDestroyed(a);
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

    /** Signs in on a new start of the app (no screen of an earlier sign-in is running) and builds the MainActivity started. */
    public static MainActivity loginToMain(String username, String password) {
        return mainController(username, password).get();
    }

    /** As loginToMain, but the screen's controller, to recreate it as a rotation does. */
    public static ActivityController<MainActivity> mainController(String username, String password) {
        forgetActivities();
        LoginActivity login = loginAs(username, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) throw new AssertionError("sign-in as " + username + " did not start MainActivity: " + ShadowToast.getTextOfLatestToast());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(300);
        return main;
    }

    /** Taps a tab of the main screen; returns its fragment. */
    public static Fragment tab(MainActivity main, int tab, Class<?> type) {
        main.findViewById(tab).performClick();
        idle(300);
        return fragment(main, type);
    }

    /** The first fragment of that type in the screen, or null. */
    public static Fragment fragment(FragmentActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** Taps the view with this id and builds the screen of that type it starts. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return next(from, type);
    }

    /** Builds the next screen `from` starts, which must be of that type, its intent passed through a Parcel as Android passes it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** As next, but the screen's controller, to recreate it as a rotation does. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent launch = parcel(started(from, type));
        ActivityController<T> screen = Robolectric.buildActivity(type, launch);
        // the screen reads its own copy, so what it changes in the extras' objects stays out of the launch intent,
        // which a recreation hands over again, as Android does
        screen.get().setIntent(parcel(launch));
        screen.setup();
        idle(200);
        return screen;
    }

    /** Waits until `from` starts an activity (a permission request in between is skipped) and asserts it is of that type. */
    public static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && next[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (type == PermissionActivity.class || !PermissionActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        }, 5000);
        assertNotNull(type.getSimpleName() + " was not started", next[0]);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), data == null ? null : parcel(data));
        idle(100);
    }

    private static Intent parcel(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(AgentInfo.class.getClassLoader());
        return copy;
    }

    /** The row at position, scrolled to and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * The next request whose URL holds part gets answer instead of the server's: an IOException is thrown as a failed
     * connection, a String is the body of a 200 answer. Later requests reach the server again.
     */
    public static void answerOnce(String part, Object answer) {
        AtomicBoolean used = new AtomicBoolean();
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().toString().contains(part) || used.getAndSet(true)) return chain.proceed(chain.request());
            if (answer instanceof IOException) throw (IOException) answer;
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), (String) answer)).build();
        }).build());
    }

    public static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }
}
