/*
 * Base class for the app's activities. onCreate locks portrait, applies the chosen language and,
 * when both isTranslucent and AppUtil allow it, makes the window translucent, then sets a light
 * status bar. Both setContentView overrides call setTitleBar, so the status-bar offset is applied
 * whenever a layout is set. Subclasses supply initView and initData, and a main-looper Handler is
 * shared through a static field.
 */
package com.bradalin.common.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soldavex.iotc.R;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.util.LocaleUtils;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * One Handler shared by every instance of every subclass, created lazily by getHandler.
     */
    private static Handler handler;


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs before any layout is inflated, so resources loaded afterwards use the updated
        // locale.
        setLanguage();
        if (isTranslucent() && AppUtil.isSupportTranslucent()) {
            AppUtil.translucent(this);
        }
        AppUtil.setStatusBarLightMode(this, true);



    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        setTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setTitleBar();
    }

    /**
     * Subclasses override this to return false, which skips both the translucent window in
     * onCreate and the padding in setTitleBar.
     */
    public boolean isTranslucent() {
        return true;
    }


    /**
     * Takes the saved user locale from LocaleUtils, or the device's first locale when none is
     * saved. It then limits that locale to English, Chinese or Japanese and writes the result into
     * the resources and back through LocaleUtils.updateLocale.
     */
    public void setLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale local = LocaleUtils.getUserLocale(this);
        if (local == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                local = getResources().getConfiguration().getLocales().get(0);
            } else {
                //noinspection deprecation
                local = getResources().getConfiguration().locale;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(local);
            } else {
                //noinspection deprecation
                configuration.locale = Locale.ENGLISH;
            }
        }
        Log.d("Language", local.getLanguage());
        // Any other language falls back. For example, a device set to "fr" with no saved choice
        // ends up with LOCALE_ENGLISH.
        if (!local.getLanguage().equals("en")
                && !local.getLanguage().equals("zh") && !local.getLanguage().equals("ja")) {
            local = LocaleUtils.LOCALE_ENGLISH;
        }

        configuration.setLocale(local);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        LocaleUtils.updateLocale(this, local);
    }

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Created on the first call with this activity's main looper and then reused, so callers in
     * other activities get the same instance.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }

        return handler;
    }

    /**
     * With true and no focused view, the input method is toggled with SHOW_FORCED; with a focused
     * view, it is shown for that view. With false, it hides only when a view has focus and
     * otherwise does nothing.
     */
    protected void showKeyboard(boolean showKeyboard) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (showKeyboard) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Generic wrapper so the caller's target type is inferred without a cast.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * Adds the status-bar height as top padding and to the current layout height of the top_rll
     * view, resetting its other paddings to 0. For example, a 48px bar with a 24px status bar
     * becomes 72px tall with content starting 24px down. Layouts without top_rll are left
     * unchanged.
     */
    public void setTitleBar() {
        if (isTranslucent() && AppUtil.isSupportTranslucent()) {
            int statusBarHeight = AppUtil.getStatusBarHeight(this);
            View top_rll = findView(R.id.top_rll);
            if (top_rll != null) {
                top_rll.setPadding(0, statusBarHeight, 0, 0);
                top_rll.getLayoutParams().height += statusBarHeight;
            }
        }
    }
}
