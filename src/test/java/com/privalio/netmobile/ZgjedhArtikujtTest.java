/*
 * Opens zgjedhArtikujt as the manager and checks its article search with the default filter "A", a
 * name search and a barcode search, each with its count-and-sum line.
 */
package com.privalio.netmobile;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ZgjedhArtikujtTest extends ServerCase {

    @Test
    public void searchesByNameAndBarcode() throws Exception {
        zgjedhArtikujt artikujt = kyquDheHap(MENAXHERI, R.id.buttonmenu1, zgjedhArtikujt.class);
        ListView lv = (ListView) artikujt.findViewById(R.id.lv1);
        TextView totali = (TextView) artikujt.findViewById(R.id.textViewTotalet);
        EditText filtri = (EditText) artikujt.findViewById(R.id.editTextFilter);
        assertEquals("A", filtri.getText().toString());
        idleUntil(() -> rows(lv) == 5);

        filtri.setText("PICA");
        artikujt.findViewById(R.id.buttonrefresh).performClick();
        idleUntil(() -> rows(lv) == 1);
        assertNotNull(shadowOf(lv).findItemContainingText("20.00 x 5.00"));
        // The single row's 20.00 × 5.00 makes the 100.00 total.
        assertEquals("Gjithsej 1: 100.00", totali.getText().toString());

        filtri.setText("5449000131805");
        artikujt.findViewById(R.id.buttonrefresh).performClick();
        // Both searches leave one row, so the wait is on the new total rather than on the row
        // count.
        idleUntil(() -> totali.getText().toString().equals("Gjithsej 1: 72.00"));
        assertNotNull(shadowOf(lv).findItemContainingText("Coca Cola 0.33"));
    }
}
