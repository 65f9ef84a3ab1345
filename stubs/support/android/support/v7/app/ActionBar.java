/*
 * Stand-in for the Android support library's android.support.v7.app.ActionBar, which no registry
 * reachable here serves: only the members NetMobile calls, handed on to the framework's action bar.
 */
package android.support.v7.app;

import android.view.View;

/**
 * Concrete wrapper over the framework bar here; the support library's ActionBar is abstract.
 */
public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayOptions(int options) {
        actionBar.setDisplayOptions(options);
    }

    public void setCustomView(int resId) {
        actionBar.setCustomView(resId);
    }

    public View getCustomView() {
        return actionBar.getCustomView();
    }
}
