package com.zenlanor.zhiyoucloudservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, run by the README's start command (not part of `mvn test`): Robolectric creates the
 * Application from the manifest, then the launcher activity is started from its launch intent, as Android does.
 * Prints the texts of the first screen and saves it as target/start.png; with -Dsignin=name/password/domain it
 * signs in on that screen first and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("Started " + cls.getSimpleName() + " against " + System.getProperty("zycs.host", "the default host"));
        String signIn = System.getProperty("signin"); // name/password/domain: typed in and sent, as a user would
        if (signIn != null) {
            String[] fields = signIn.split("/");
            int[] ids = {R.id.et_username_input, R.id.et_password, R.id.et_ip};
            for (int i = 0; i < ids.length; i++) ((TextView) activity.findViewById(ids[i])).setText(fields[i]);
            activity.findViewById(R.id.btn_sign_in).performClick();
            Activity login = activity;
            TestUtil.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 10000);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            TestUtil.idle(1000);
            System.out.println("Sign-in as " + fields[0] + " leads to " + activity.getClass().getSimpleName()
                    + (ShadowToast.getLatestToast() != null ? ", toast " + ShadowToast.getTextOfLatestToast() : ""));
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
