/*
 * Lets a waiter pick a hall, then a table, then an article, and sends each article tap to the
 * server as a one-unit order. Selection lives in static Constants fields that the click listeners
 * and requests share: hall buttons set hapesiraAktive, reset tableSelected to 0 and reload tables,
 * and group buttons set selGroup and rebuild the article list. A table tap stores its number in
 * tableSelected, and shtoPorosi refuses to send while that is 0. Both network calls are Volley
 * POST requests to Constants.url_getart, queued through RequestHandler, and they differ only in
 * their form parameters.
 */
package com.privalio.netmobile;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// the waiter's tables: halls, their tables, the restaurant groups and their articles
public class RestoraniTavolinat extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restorani_tavolinat);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // DISPLAY_SHOW_CUSTOM replaces the bar's title with the custom view inflated next, whose
        // text views are filled below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_main_actionbar);

        final View v = getSupportActionBar().getCustomView();

        TextView tv = (TextView) v.findViewById(R.id.mytext);
        tv.setText("NetMobile - Tavolinat");

        TextView myusername = (TextView) v.findViewById(R.id.mytextuser);
        myusername.setText(Constants.myUsername);

        LinearLayout llhapesirat = (LinearLayout) findViewById(R.id.llhapesirat);
        for (int i = 0; i < Constants.allHapesirat; i++) {
            // The loop variable keeps changing, so each listener captures this final copy of the
            // hall index.
            final int hapesira = i;
            Button b = new Button(this);
            b.setText(Constants.hapesirat[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.hapesiraAktive = hapesira;
                    // 0 is the "no table" value that shtoPorosi checks, so after a hall change no
                    // order goes out until a table of the new hall is tapped.
                    Constants.tableSelected = 0;
                    lexoTavolinat();
                }
            });
            llhapesirat.addView(b);
        }

        LinearLayout llgrupet = (LinearLayout) findViewById(R.id.llgrupet);
        for (int i = 0; i < Constants.allGrupetRest; i++) {
            final int grupi = i;
            Button b = new Button(this);
            b.setText(Constants.grupetRest[i]);
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, which would stop onCreate here.
            b.setBackgroundColor(Color.parseColor(Constants.grupetRestColor[i]));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.selGroup = grupi;
                    shfaqArtikujt();
                }
            });
            llgrupet.addView(b);
        }

        ListView lvtavolinat = (ListView) findViewById(R.id.lvtavolinat);
        lvtavolinat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tv = (TextView) view.findViewById(R.id.textViewID);
                // The number comes from the row's ID column, filled from MY_TABLE in
                // lexoTavolinat, not from the position i; parseInt throws NumberFormatException if
                // that text is not an integer.
                Constants.tableSelected = Integer.parseInt(tv.getText().toString());
            }
        });

        ListView lvartikujt = (ListView) findViewById(R.id.lvartikujt);
        lvartikujt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tv = (TextView) view.findViewById(R.id.textViewID);
                // The article row's ID column holds articleID as text, and it is sent unchanged as
                // the shtoporosi value.
                shtoPorosi(tv.getText().toString());
            }
        });

        // The first load uses whatever hall index Constants.hapesiraAktive already holds.
        lexoTavolinat();
    }

    /**
     * Builds one row per article of the selected group from parallel arrays indexed [selGroup][k],
     * and a new adapter replaces the previous group's list.
     */
    public void shfaqArtikujt() {
        ListView lv = (ListView) findViewById(R.id.lvartikujt);
        List<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
        // Prices always show two decimals: 7 becomes "7.00" and 0.5 becomes "0.50".
        NumberFormat formatter = new DecimalFormat("#0.00");

        for (int k = 0; k < Constants.articlesInGroup[Constants.selGroup]; k++) {
            HashMap<String, String> resultsMap = new HashMap<String, String>();
            resultsMap.put("ID", Integer.toString(Constants.articleID[Constants.selGroup][k]));
            resultsMap.put("Pershkrimi", Constants.articleText[Constants.selGroup][k]);
            resultsMap.put("Cmimi", formatter.format(Constants.articleCmim[Constants.selGroup][k]));
            listItems.add(resultsMap);
        }

        lv.setAdapter(new SimpleAdapter(this, listItems, R.layout.listviewlayout,
                new String[]{"ID", "Pershkrimi", "Cmimi"},
                new int[]{R.id.textViewID, R.id.textViewName, R.id.textViewPrice}));
    }

    /**
     * Creates the adapter over an empty list up front; the response handler fills that list and
     * only then attaches the adapter.
     */
    public void lexoTavolinat() {

        final ListView lv = (ListView) findViewById(R.id.lvtavolinat);

        final List<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
        final SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.listviewlayout,
                new String[]{"ID", "Pershkrimi", "Cmimi"},
                new int[]{R.id.textViewID, R.id.textViewName, R.id.textViewPrice});

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray mArray = new JSONArray(response);
                            JSONObject object;
                            // This is set before any entry is read, so it equals the array length
                            // even if a later entry throws.
                            Constants.allTables = mArray.length();

                            for (int i = 0; i < mArray.length(); i++) {
                                object = mArray.getJSONObject(i);
                                Constants.tableDok[i] = object.getString("DOK");

                                HashMap<String, String> resultsMap = new HashMap<String, String>();
                                resultsMap.put("ID", object.getString("MY_TABLE"));
                                resultsMap.put("Pershkrimi", "Tavolina " + object.getString("MY_TABLE"));
                                // Table rows reuse the article row layout, so the price column
                                // shows DOK; for {"MY_TABLE":"4"} the row reads ID "4" and name
                                // "Tavolina 4".
                                resultsMap.put("Cmimi", Constants.tableDok[i]);
                                listItems.add(resultsMap);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                            // On a parse failure the adapter is never attached, so the list view
                            // keeps whatever it showed before.
                            return;
                        }

                        // Attached only after every row is added, so the list appears complete in
                        // a single step.
                        lv.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the hall index sent
                // is the one in Constants at that moment.
                params.put("gettavolinat", Integer.toString(Constants.hapesiraAktive));
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Guards against a missing table, then posts the order; on a JSON reply it shows its "message"
     * and reloads the tables, and on any other reply it shows the raw text with the parse error.
     */
    public void shtoPorosi(final String artikulli) {

        if (Constants.tableSelected == 0) {
            Toast.makeText(getApplicationContext(), "Zgjidhni tavolinën!", Toast.LENGTH_LONG).show();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                            // The table list is fetched again after each order reply that parses
                            // as JSON.
                            lexoTavolinat();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), response + " " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("shtoporosi", artikulli);
                params.put("tavolina", Integer.toString(Constants.tableSelected));
                params.put("hapesira", Integer.toString(Constants.hapesiraAktive));
                // Each tap sends its own request for one unit, so two taps on an article send two
                // requests.
                params.put("sasia", "1");
                params.put("userpassword", Constants.myPassword);
                params.put("arka", Integer.toString(Constants.myArka));
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }
}
