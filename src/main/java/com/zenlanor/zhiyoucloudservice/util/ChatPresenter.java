/*
 * Detects the soft keyboard opening and closing from changes in the height of an activity's
 * content view. The constructor checks that the window uses adjustResize, then adds a global
 * layout listener on android.R.id.content. That listener compares each new height with the first
 * one it saw and reports to the KeyboardListener given through setKeyboardListener. The activity,
 * view and listener are all held weakly, so the caller must keep its own reference to the
 * listener; removeListener unregisters it.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class ChatPresenter {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private WeakReference<Activity> activityRef;
    private WeakReference<View> rootViewRef;
    private WeakReference<KeyboardListener> keyboardListenerRef;

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    public ChatPresenter(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        setupListener();
    }

    /**
     * 设置监听
     * @param keyboardListener
     */
    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListenerRef = new WeakReference<KeyboardListener>(keyboardListener);
    }

    /**
     * 去除监听
     */
    public void removeListener() {
        if (rootViewRef.get() != null) {
            // removeOnGlobalLayoutListener exists from API 16 on; earlier versions offer only the
            // older removeGlobalOnLayoutListener name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootViewRef.get().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                rootViewRef.get().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    //配置监听
    private void setupListener() {
        // Without adjustResize the content view does not shrink when the keyboard opens, so the
        // height comparison would never see a change; the constructor therefore fails here with
        // IllegalArgumentException.
        if (!isAdjustResize())
            throw new IllegalArgumentException(String.format(
                    "Activity %s should have windowSoftInputMode=\"adjustResize\"" +
                            "to make KeyboardWatcher working. " +
                            "You can set it in AndroidManifest.xml", activityRef.get().getClass().getSimpleName()));
        layoutListener = new KeyboardLayoutListener();
        rootViewRef = new WeakReference<View>(activityRef.get().findViewById(android.R.id.content));
        rootViewRef.get().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private boolean isAdjustResize() {
        int softInputMode = activityRef.get().getWindow().getAttributes().softInputMode;
        // softInputMode packs several flags, so the adjust mode is masked out before it is compared.
        return (softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        boolean layoutDone;
        int lastHeight;
        boolean keyboardShown;

        @Override
        public void onGlobalLayout() {
            // The first pass only records a baseline. lastHeight is never updated afterwards, so
            // every later pass compares against that first height.
            if (lastHeight == 0) {
                lastHeight = rootViewRef.get().getHeight();
                return;
            }
            if (lastHeight > rootViewRef.get().getHeight()) {
                if (keyboardListenerRef.get() != null) {
                    // layoutDone lets the very first comparison report without a state change;
                    // after that, shown is reported only when the state was hidden.
                    if (!layoutDone || !keyboardShown) {
                        keyboardShown = true;
                        // The reported height is the shrink from the baseline; for example, a
                        // 1800-pixel baseline and a 1000-pixel view give 800.
                        keyboardListenerRef.get().onKeyboardShown(lastHeight - (rootViewRef.get().getHeight()));
                    }
                }
            } else if (!layoutDone || keyboardShown) {
                keyboardShown = false;
                // The hidden callback is posted to run after the current layout pass, and it
                // rechecks the weak reference because the listener may be gone by then.
                rootViewRef.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (keyboardListenerRef.get() != null)
                            keyboardListenerRef.get().onKeyboardHidden();
                    }
                });
            }

            layoutDone = true;
        }

    }

}
