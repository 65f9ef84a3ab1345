/*
 * Each test gets a new server on a fresh database and a new MainActivity that has already loaded
 * its articles. The helpers log in through the dialog, open what main last started, count list
 * rows and click list items. Throughout, the tests drive the main looper by hand.
 */
package com.privalio.netmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import getart.GetartServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the getart.php stand-in and reaches it through the JVM's HTTP proxy setting, gives the
 * emulated phone a registered ANDROID_ID (cash desk 11) and launches MainActivity on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

    static final String MENAXHERI = "menaxher1";
    static final String KAMARIERJA = "kamariere2";

    GetartServer server;
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        server = new GetartServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "975761a588d6db4a");
        // ShadowMediaPlayer rejects data sources it has no media info for, so this lets a
        // MediaPlayer set to the default notification sound be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
        // Without zeroing, values left by an earlier start would make the wait below pass at once,
        // before this start's answers arrive.
        Constants.allGrupetRest = 0;
        Constants.allHapesirat = 0;
        Arrays.fill(Constants.articlesInGroup, 0);
        Constants.myUserID = 0;
        Constants.myUserLevel = 0;
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idleUntil(() -> Constants.articlesInGroup[0] > 0);
    }

    @After
    public void stopServer() throws Exception {
        // closingTheAppStopsTheCallTimer destroys main itself, so destroy is skipped then.
        if (!main.isDestroyed()) {
            mainController.destroy();
        }
        server.stop();
    }

    /**
     * Up to 200 rounds of running the main looper and sleeping 50 ms, about 10 seconds in all. The
     * condition is tested after each pass, and the sleep gives Volley's network threads time to
     * deliver.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Types the password into each shown dialog with the login title, whose view is the EditText,
     * then presses its positive button and runs the looper once. The server's answer still has to
     * be waited for.
     */
    void kyqu(String password) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if ("Kyçja në aplikacion".equals(shadowOf((AlertDialog) dialog).getTitle())) {
                ((EditText) shadowOf((AlertDialog) dialog).getView()).setText(password);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // logs in with password, then opens the screen that main's button starts
    <T extends Activity> T kyquDheHap(String password, int button, Class<T> type) throws InterruptedException {
        kyqu(password);
        idleUntil(() -> Constants.myUserID > 0);
        main.findViewById(button).performClick();
        return open(main, type);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's list, so each open needs its own
     * startActivity. The new activity is then taken through setup.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returning -1 when there is no adapter keeps "no list yet" apart from an empty list.
     */
    static int rows(ListView lv) {
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    // the row of lv that shows text, as its adapter makes it, handed to lv's click or long-click listener
    static void click(ListView lv, String text, boolean longPress) {
        int i = shadowOf(lv).findIndexOfItemContainingText(text);
        // The row is built with getView and no recycled view, so it need not be on screen, and the
        // position also serves as the item ID.
        View row = lv.getAdapter().getView(i, null, lv);
        if (longPress) {
            lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, i);
        } else {
            lv.performItemClick(row, i, i);
        }
    }
}
