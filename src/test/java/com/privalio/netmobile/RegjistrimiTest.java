/*
 * Drives Regjistrimi as the manager through listing, adding and deleting the user's entries with
 * the running total. It also fills the article field from a search in zgjedhArtikujt.
 */
package com.privalio.netmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegjistrimiTest extends ServerCase {

    @Test
    public void entriesAreListedAddedAndDeleted() throws Exception {
        Regjistrimi regjistrimi = kyquDheHap(MENAXHERI, R.id.buttonregjistrimi, Regjistrimi.class);
        ListView lv = (ListView) regjistrimi.findViewById(R.id.listView);
        TextView totali = (TextView) regjistrimi.findViewById(R.id.textViewTotalet);
        // The total line reads "Gjithsej <rows>: <sum>", and the two existing entries add up to
        // 20.00.
        idleUntil(() -> rows(lv) == 2);
        assertEquals("Gjithsej 2: 20.00", totali.getText().toString());

        EditText artikulli = (EditText) regjistrimi.findViewById(R.id.editText);
        EditText sasia = (EditText) regjistrimi.findViewById(R.id.editSasia);
        artikulli.setText("102");
        sasia.setText("3");
        regjistrimi.findViewById(R.id.buttonshto).performClick();
        idleUntil(() -> rows(lv) == 3);
        // Article 102 is the one deleted below by name and costs 1.50, so 3 units add 4.50: 20.00
        // + 4.50 = 24.50.
        assertEquals("Gjithsej 3: 24.50", totali.getText().toString());
        assertEquals("Artikulli u shtua!", ShadowToast.getTextOfLatestToast());
        assertEquals("", artikulli.getText().toString());

        // an empty quantity sends nothing
        int toasts = ShadowToast.shownToastCount();
        artikulli.setText("102");
        regjistrimi.findViewById(R.id.buttonshto).performClick();
        // An unchanged toast count shows no server answer came back, and the article field keeps
        // its text.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("102", artikulli.getText().toString());

        // A long press asks for confirmation, and its positive button deletes the entry, bringing
        // the total back to 20.00.
        click(lv, "Coca Cola", true);
        AlertDialog konfirmimi = ShadowAlertDialog.getLatestAlertDialog();
        konfirmimi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows(lv) == 2);
        assertEquals("Shënimi u fshi!", ShadowToast.getTextOfLatestToast());
        assertEquals("Gjithsej 2: 20.00", totali.getText().toString());
    }

    @Test
    public void searchOpensArticlesAndTakesBackTheChosenId() throws Exception {
        Regjistrimi regjistrimi = kyquDheHap(MENAXHERI, R.id.buttonregjistrimi, Regjistrimi.class);
        EditText artikulli = (EditText) regjistrimi.findViewById(R.id.editText);

        artikulli.setText("P");
        regjistrimi.findViewById(R.id.buttonkerko).performClick();
        // A one-letter text starts no search. The four-letter one below does, and passes it as the
        // barkodi extra.
        assertNull(shadowOf(regjistrimi).getNextStartedActivity());

        artikulli.setText("Pica");
        regjistrimi.findViewById(R.id.buttonkerko).performClick();
        // peek leaves the intent in place so open() can still take it with getNextStartedActivity.
        Intent kerkimi = shadowOf(regjistrimi).peekNextStartedActivity();
        assertEquals("Pica", kerkimi.getStringExtra("barkodi"));
        zgjedhArtikujt artikujt = open(regjistrimi, zgjedhArtikujt.class);
        ListView lv = (ListView) artikujt.findViewById(R.id.lv1);
        idleUntil(() -> rows(lv) == 1);
        click(lv, "Pica Margarita", true);

        // Robolectric does not route a finished activity's result back by itself, so the result is
        // handed to Regjistrimi together with the request intent; the chosen article's ID, 103,
        // then replaces the search text.
        shadowOf(regjistrimi).receiveResult(kerkimi, shadowOf(artikujt).getResultCode(), shadowOf(artikujt).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(artikujt).getResultCode());
        assertEquals("103", artikulli.getText().toString());
    }
}
