/*
 * Runs MainActivity against the local getart server that ServerCase starts. The tests check what
 * start-up reads into Constants, how the login level unlocks menu buttons, and how a wrong or
 * empty login ends. They also check that the polled waiter call raises one notification and that
 * its timer stops with the activity. Each test begins with articles loaded and the login dialog
 * showing.
 */
package com.privalio.netmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityServerTest extends ServerCase {

    @Test
    public void registeredStartReadsGroupsHallsAndArticles() {
        // Setup already waited for the article counts, so these values come from the answers to
        // the start-up requests, not from a login.
        assertEquals("http://192.168.1.2/getart.php", Constants.url_getart);
        assertEquals(11, Constants.myArka);
        assertEquals(2, Constants.allGrupetRest);
        assertEquals("Ushqim", Constants.grupetRest[1]);
        assertEquals("#CC6633", Constants.grupetRestColor[1]);
        assertEquals(2, Constants.allHapesirat);
        assertEquals("Tarraca", Constants.hapesirat[1]);
        assertEquals(2, Constants.articlesInGroup[0]);
        assertEquals(2, Constants.articlesInGroup[1]);
        assertEquals("Sallatë Shope", Constants.articleText[1][1]);
        assertEquals(104, Constants.articleID[1][1]);
        assertEquals(3.5, Constants.articleCmim[1][1], 0.001);
    }

    @Test
    public void managerUnlocksTheMenu() throws Exception {
        kyqu(MENAXHERI);
        // The login answer arrives from a network thread, so the test polls until the user ID is
        // set.
        idleUntil(() -> Constants.myUserID > 0);
        TextView user = (TextView) main.getActionBar().getCustomView().findViewById(R.id.mytextuser);
        assertEquals("Arben 1 (11)", user.getText().toString());
        // White text marks an unlocked button.
        assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.buttonmenu4)).getCurrentTextColor());
        main.findViewById(R.id.buttonmenu1).performClick();
        assertEquals(zgjedhArtikujt.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waiterUnlocksOnlyTheTables() throws Exception {
        kyqu(KAMARIERJA);
        idleUntil(() -> Constants.myUserID > 0);
        assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.buttonmenu2)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((Button) main.findViewById(R.id.buttonmenu1)).getCurrentTextColor());
        main.findViewById(R.id.buttonmenu1).performClick();
        main.findViewById(R.id.buttonmenu3).performClick();
        main.findViewById(R.id.buttonmenu4).performClick();
        // The three locked buttons start no activity, so nothing is queued before buttonmenu2 is
        // clicked.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.buttonmenu2).performClick();
        assertEquals(RestoraniTavolinat.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordToastsTheAnswerAndEmptyPasswordCloses() throws Exception {
        kyqu("gabim");
        // A password no user has gets an empty JSON array back. The app toasts that raw answer
        // followed by the parse error's text, and the user ID stays 0.
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("[]"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));
        assertEquals(0, Constants.myUserID);

        // An empty password finishes the activity at once, and kyqu's single looper pass is enough
        // to see it.
        kyqu("");
        assertTrue(main.isFinishing());
    }

    @Test
    public void waitingCallPostsOneNotification() throws Exception {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The activity's timer polls for waiter calls, and the first answer that carries a call
        // posts a notification.
        idleUntil(() -> shadowOf(nm).size() > 0);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tavolina 3 kërkon llogarinë", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 140 rounds of 50 ms give the timer about 7 more seconds of polls. The server marks a
        // call as taken when it returns it, so later polls get signal 0 and no second notification
        // appears.
        for (int i = 0; i < 140; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void closingTheAppStopsTheCallTimer() {
        // The timer is read before destroy so the test still holds it afterwards. Scheduling on a
        // cancelled java.util.Timer throws IllegalStateException, which shows the teardown
        // cancelled it.
        Timer timer = ReflectionHelpers.getField(main, "timer");
        mainController.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
