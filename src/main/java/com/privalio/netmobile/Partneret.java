/*
 * Shows a list of partners fetched from the server, each with a balance of incoming amount minus
 * outgoing amount minus payments, and a grand total beneath the list. onCreate sets up the custom
 * action bar and the filter box. It then calls refreshListView once at start and again whenever
 * the keyboard's Done action fires in the filter. refreshListView posts the filter text through
 * the shared RequestHandler queue, and its response listener builds the rows and the total before
 * attaching a fresh adapter to the list. A progress dialog covers each load and is closed on
 * success, on a parse failure or on a network error.
 */
package com.privalio.netmobile;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class Partneret extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partneret);
        // Portrait is fixed, so rotating the device does not recreate the activity and does not
        // rerun the load in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Showing only the custom view replaces the default title; the inflated layout is then
        // fetched so its title and user fields can be filled.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_main_actionbar);

        final View v = getSupportActionBar().getCustomView();

        TextView tv = (TextView) v.findViewById(R.id.mytext);
        tv.setText("NetMobile - Partnerët");

        TextView myusername = (TextView) v.findViewById(R.id.mytextuser);
        myusername.setText(Constants.myUsername);

        final EditText et = (EditText)findViewById(R.id.editTextFilter);
        // Moves the cursor to the end of any text the filter box already holds.
        et.setSelection(et.getText().length());

        TextView tvtotalet = (TextView) findViewById(R.id.textViewTotalet);
        // The total label stays empty until the first successful response fills it.
        tvtotalet.setText("");

        // Loads the list once at start with whatever the filter holds; refreshListView ignores its
        // view argument.
        refreshListView(null);

        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setLongClickable(true);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The description view holds the row's ID column, per the adapter mapping in
                // refreshListView; returning true consumes the long press.
                TextView tv = (TextView) view.findViewById(R.id.textViewDescription);
                String mypos = tv.getText().toString();

                return true;
            }
        });

        EditText edittext = (EditText)findViewById(R.id.editTextFilter);
        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittext.setImeActionLabel("Kërko", EditorInfo.IME_ACTION_DONE);
        edittext.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action triggers a reload; any other action returns false
                        // so the system handles it as usual.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            refreshListView(null);
                            return true;
                        }
                        return false;
                    }
                });

        // et is found by the same id as edittext above, so this registration takes the place of
        // the earlier listener; both reload on Done.
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.setImeActionLabel("Kërko", EditorInfo.IME_ACTION_DONE);
        et.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            refreshListView(null);
                            return true;
                        }
                        return false;
                    }
                });
    }

    public void refreshListView(View view){

        final ListView lv = (ListView) findViewById(R.id.lv);

        // Each call creates its own dialog, and that request's listeners close only the dialog
        // created for it.
        final ProgressDialog progressDialog = new ProgressDialog(Partneret.this);
        progressDialog.setMessage("Duke lexuar shenimet nga serveri... ");
        progressDialog.show();

        //the list of hashmaps holding each row's data
        List< HashMap<String, String> > listItems = new ArrayList< HashMap<String, String> >();
        // The adapter wraps listItems by reference while it is still empty, so the rows added
        // later in onResponse show up once the adapter is set on the list. Keys map in order: NO
        // to the ID view, Pershkrimi to the name view, ID to the description view, and Cmimi to
        // the price view.
        final SimpleAdapter adapter = new SimpleAdapter(Partneret.this, listItems, R.layout.listviewpartneret,
                new String[]{"NO","Pershkrimi", "ID", "Cmimi"},
                new int[]{R.id.textViewID, R.id.textViewName,R.id.textViewDescription,R.id.textViewPrice});

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing closes the dialog even when the body is not
                        // valid JSON.
                        progressDialog.dismiss();

                        double mytotal = 0;
                        //the array object to recieve json array response from server
                        JSONArray mArray;
                        JSONObject object;

                        // A body that is not a JSON array, or a row missing EMRI, ID, VL_INMETAT,
                        // VL_OMETAT or VL_PAGESAT, throws JSONException and leaves the shown list
                        // unchanged.
                        try {
                            //initializing the array using the json array response
                            mArray = new JSONArray(response);

                            //traversing through all the object
                            for (int i=0; i<mArray.length(); i++) {

                                //getting the current json object
                                object = mArray.getJSONObject(i);

                                //creating a hashmap to store the current object's values
                                HashMap<String, String> resultsMap = new HashMap< String, String>();
                                // Row numbers count up from 1 in server order.
                                resultsMap.put("NO", Integer.toString(i+1));
                                resultsMap.put("Pershkrimi", object.getString("EMRI"));
                                resultsMap.put("ID", object.getString("ID"));

                                // A value that is present but not numeric counts as 0 instead of
                                // failing the row.
                                double vl_in = 0.0;
                                try {
                                    vl_in = Double.parseDouble(object.getString("VL_INMETAT"));
                                } catch (NumberFormatException e) {
                                    // not a valid double, keep 0
                                }

                                double vl_out = 0.0;
                                try {
                                    vl_out = Double.parseDouble(object.getString("VL_OMETAT"));
                                } catch (NumberFormatException e) {
                                    // not a valid double, keep 0
                                }

                                double vl_pag = 0.0;
                                try {
                                    vl_pag = Double.parseDouble(object.getString("VL_PAGESAT"));
                                } catch (NumberFormatException e) {
                                    // not a valid double, keep 0
                                }

                                // The balance is incoming minus outgoing minus payments, shown
                                // with two decimals and no grouping: 100, 30 and 20 give 50.00,
                                // while 10, 25 and 0 give -15.00.
                                NumberFormat formatter = new DecimalFormat("#0.00");
                                resultsMap.put("Cmimi", formatter.format(vl_in - vl_out - vl_pag));
                                // The total adds the unrounded balances, so it can differ by a
                                // cent from the sum of the displayed two-decimal values.
                                mytotal = mytotal + vl_in - vl_out - vl_pag;

                                //adding the hashmap to the list
                                listItems.add(resultsMap);
                            }

                            TextView tvtotalet = (TextView) findViewById(R.id.textViewTotalet);
                            NumberFormat formatter = new DecimalFormat("#0.00");
                            // Shows the row count and the summed balance; for example, three rows
                            // summing to 1234.5 show "Gjithsej 3: 1234.50".
                            tvtotalet.setText("Gjithsej " + Integer.toString(mArray.length()) + ": " + formatter.format(mytotal));

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            // The exception text goes to a toast, and the return skips setAdapter,
                            // so the previously shown rows stay.
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }

                        //displaying the list to the screen
                        lv.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Hide the progress dialog
                        progressDialog.hide();

                        // On a network failure the list and the total keep their previous content.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                // The filter text is read when Volley builds the request body, not at the moment
                // refreshListView was called.
                final EditText et = (EditText)findViewById(R.id.editTextFilter);

                params.put("lexopart", et.getText().toString());
                // Constants.filterPartner is sent as filterPartner together with the typed text
                // under lexopart.
                params.put("filterPartner", Constants.filterPartner);

                return params;
            }
        };

        //adding the string request to request queue
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }
}
