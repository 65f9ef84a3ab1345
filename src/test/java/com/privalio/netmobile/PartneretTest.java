/*
 * Logs in as manager and opens Partneret from main's third menu button, then checks the partner
 * list, the count-and-sum line and a name filter. It then opens the same activity from the fourth
 * button for the employee list.
 */
package com.privalio.netmobile;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PartneretTest extends ServerCase {

    @Test
    public void partnersAndEmployeesWithTheirBalances() throws Exception {
        Partneret partneret = kyquDheHap(MENAXHERI, R.id.buttonmenu3, Partneret.class);
        ListView lv = (ListView) partneret.findViewById(R.id.lv);
        TextView totali = (TextView) partneret.findViewById(R.id.textViewTotalet);
        idleUntil(() -> rows(lv) == 2);
        assertNotNull(shadowOf(lv).findItemContainingText("500.00"));
        assertEquals("Gjithsej 2: 800.00", totali.getText().toString());

        ((EditText) partneret.findViewById(R.id.editTextFilter)).setText("beta");
        // The filter is sent only on refresh. The server matches it case-insensitively anywhere in
        // the name, so "beta" leaves one of the two partners.
        partneret.findViewById(R.id.buttonrefresh).performClick();
        idleUntil(() -> rows(lv) == 1);
        assertEquals("Gjithsej 1: 300.00", totali.getText().toString());

        // Main stays alive after the first open, so this click starts a second Partneret, which
        // lists employees.
        main.findViewById(R.id.buttonmenu4).performClick();
        Partneret punetoret = open(main, Partneret.class);
        ListView lvp = (ListView) punetoret.findViewById(R.id.lv);
        idleUntil(() -> rows(lvp) == 1);
        assertNotNull(shadowOf(lvp).findItemContainingText("Gzim Krasniqi"));
        assertEquals("Gjithsej 1: 150.00", ((TextView) punetoret.findViewById(R.id.textViewTotalet)).getText().toString());
    }
}
