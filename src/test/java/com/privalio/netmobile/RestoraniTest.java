/*
 * Checks the waiter's table screen and the live order list against the server. It covers table
 * totals per hall, group and table choice, placing orders and switching halls. It also covers the
 * live list's timed refresh, which keeps the scroll position.
 */
package com.privalio.netmobile;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class RestoraniTest extends ServerCase {

    @Test
    public void tablesTakeOrders() throws Exception {
        RestoraniTavolinat tavolinat = kyquDheHap(KAMARIERJA, R.id.buttonmenu2, RestoraniTavolinat.class);
        ListView lvTavolinat = (ListView) tavolinat.findViewById(R.id.lvtavolinat);
        ListView lvArtikujt = (ListView) tavolinat.findViewById(R.id.lvartikujt);
        idleUntil(() -> rows(lvTavolinat) == 4);
        // tableDok is indexed from 0 by table number minus one: table 2's orders total 2.00, while
        // table 3 has none and shows "".
        assertEquals("2.00", Constants.tableDok[1]);
        assertEquals("", Constants.tableDok[2]);

        ((LinearLayout) tavolinat.findViewById(R.id.llgrupet)).getChildAt(1).performClick();
        assertEquals(1, Constants.selGroup);
        idleUntil(() -> rows(lvArtikujt) == 2);

        // no table chosen: nothing is sent
        click(lvArtikujt, "Pica Margarita", false);
        assertEquals("Zgjidhni tavolinën!", ShadowToast.getTextOfLatestToast());

        click(lvTavolinat, "Tavolina 3", false);
        assertEquals(3, Constants.tableSelected);
        click(lvArtikujt, "Pica Margarita", false);
        // One article at 5.00 on table 3 takes tableDok[2] from "" to 5.00.
        idleUntil(() -> "5.00".equals(Constants.tableDok[2]));
        assertEquals("Porosia u shtua!", ShadowToast.getTextOfLatestToast());

        ((LinearLayout) tavolinat.findViewById(R.id.llhapesirat)).getChildAt(1).performClick();
        idleUntil(() -> rows(lvTavolinat) == 3);
        // The second hall, index 1, has three tables against four in the first.
        assertEquals(1, Constants.hapesiraAktive);
    }

    @Test
    public void liveOrdersShowNewLinesAfterThreeSeconds() throws Exception {
        // The live list needs no login, so it is opened before the waiter logs in through the
        // login dialog that is still shown.
        main.findViewById(R.id.buttonporosite).performClick();
        RestoraniPorosite porosite = open(main, RestoraniPorosite.class);
        ListView lv = (ListView) porosite.findViewById(R.id.lvlive);
        idleUntil(() -> rows(lv) == 1);
        assertNotNull(shadowOf(lv).findItemContainingText("2.00 x 1.00 = 2.00"));
        assertNotNull(shadowOf(lv).findItemContainingText("Salla, 2"));

        RestoraniTavolinat tavolinat = kyquDheHap(KAMARIERJA, R.id.buttonmenu2, RestoraniTavolinat.class);
        idleUntil(() -> rows((ListView) tavolinat.findViewById(R.id.lvtavolinat)) == 4);
        click((ListView) tavolinat.findViewById(R.id.lvtavolinat), "Tavolina 4", false);
        ((LinearLayout) tavolinat.findViewById(R.id.llgrupet)).getChildAt(0).performClick();
        idleUntil(() -> rows((ListView) tavolinat.findViewById(R.id.lvartikujt)) == 2);
        for (int i = 0; i < 8; i++) {
            click((ListView) tavolinat.findViewById(R.id.lvartikujt), "Coca Cola", false);
        }
        // Eight clicks on the 1.50 article give 8 × 1.50 = 12.00 for table 4, read from
        // tableDok[3].
        idleUntil(() -> "12.00".equals(Constants.tableDok[3]));

        // The live list is only reread on its timer, so it keeps its one row until the clock moves
        // 3 seconds; then it has 1 + 8 = 9 rows.
        assertEquals(1, rows(lv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> rows(lv) == 9);
        assertNotNull(shadowOf(lv).findItemContainingText("Salla, 4"));
        assertNotNull(shadowOf(lv).findItemContainingText("1.00 x 1.50 = 1.50"));

        // the next refresh keeps the row the user scrolled to
        lv.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, lv.getFirstVisiblePosition());
        ListAdapter shown = lv.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A new adapter object shows that the next timed refresh has replaced the list, and after
        // it the first visible row is still 4.
        idleUntil(() -> lv.getAdapter() != shown);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, lv.getFirstVisiblePosition());
    }
}
