/*
 * Stand-in for the Android support library's android.support.v7.app.AppCompatActivity, which no
 * registry reachable here serves: a plain framework Activity whose support action bar is the
 * framework's own (the app's theme has one).
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
