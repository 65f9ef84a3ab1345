/*
 * Each run gets a new random device ID, so the app normally takes its unregistered path. The
 * launcher activity is found from the launch intent instead of being named. The screen is walked
 * and drawn only after the main looper has run.
 */
package com.privalio.netmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.security.SecureRandom;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (the host's part): an emulated phone with an ANDROID_ID of its own launches
 * MainActivity as Android's launcher does; prints what the screen shows and draws it to
 * target/netmobile-start.png. Run with: mvn test -Dtest=NetMobileStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetMobileStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // %016x prints the long as 16 zero-padded hex digits, with negatives in two's complement:
        // 255 gives 00000000000000ff and -1 gives ffffffffffffffff.
        String androidId = String.format("%016x", new SecureRandom().nextLong());
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);

        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity declared in the manifest.
        // asSubclass below throws ClassCastException if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs what the launch posted to the main looper before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        // The decor view has its size after setup's layout pass, and a zero width or height would
        // make createBitmap throw IllegalArgumentException. NATIVE graphics mode makes draw fill
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/netmobile-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/netmobile-start.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped with its whole subtree, so text inside a hidden
        // layout is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text is printed as well; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
