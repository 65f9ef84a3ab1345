/*
 * Launches MainActivity on its own, with no server, on a device ID that is not registered. It
 * checks the login dialog, the welcome toast, the notice showing the device's code, and that the
 * negative button closes the app.
 */
package com.privalio.netmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void unregisteredDeviceShowsItsCodeAndDilClosesTheApp() {
        // ServerCase sets a different, registered ID, so this one takes the unregistered path.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kyçja në aplikacion", shadowOf(login).getTitle());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mirësevini!"));
        assertTrue(((TextView) activity.findViewById(R.id.textView)).getText().toString().startsWith("Pajisja juaj nuk është e regjistruar!"));
        assertEquals("0123456789abcdef", ((EditText) activity.findViewById(R.id.editText)).getText().toString());

        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a main-looper message, so the looper must run
        // before the listener can finish the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
