/*
 * Lets the user look up articles by a filter text and pick one. The filter can be prefilled from
 * the starting intent, typed, or filled by a scan. refreshListView posts the filter to the server
 * and lists each returned row as its ID, name, barcodes and quantity × price. It also shows the
 * row count and the sum of quantity times price. Long-pressing a row returns that row's ID to the
 * caller under "barkodi" and closes the activity.
 */
package com.privalio.netmobile;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class zgjedhArtikujt extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zgjedh_artikujt);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_main_actionbar);

        View v = getSupportActionBar().getCustomView();

        TextView textView = (TextView)v.findViewById(R.id.mytext);
        textView.setText("NetMobile - Artik/stoqet");

        TextView myusername = (TextView)v.findViewById(R.id.mytextuser);
        myusername.setText(Constants.myUsername);

        TextView tvtotalet = (TextView) findViewById(R.id.textViewTotalet);
        tvtotalet.setText("");

        Bundle extras = this.getIntent().getExtras();
        EditText et = (EditText) findViewById(R.id.editTextFilter);

        if (extras != null)
        {
            et.setText(extras.getString("barkodi"));
        }

        // Places the cursor after any prefilled text so typing appends to it.
        et.setSelection(et.getText().length());

        // Initial load; the search sends whatever the filter holds, which may be an empty string.
        refreshListView(null);


        final ListView lv = (ListView)findViewById(R.id.lv1);

        lv.setLongClickable(true);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
                                           long id) {
                // Reads the ID from the row's own view, which the adapter fills from the "ID" key,
                // rather than using pos or id.
                TextView tv = (TextView) view.findViewById(R.id.textViewID);
                String mypos = tv.getText().toString();

                Intent intent=new Intent();
                intent.putExtra("barkodi",mypos);
                // The caller receives the chosen ID under the same "barkodi" key this activity
                // accepts as input.
                setResult(RESULT_OK,intent);
                finish();

                // Returning true consumes the long press.
                return true;
            }

        });


        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.setImeActionLabel("Kërko", EditorInfo.IME_ACTION_DONE);

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key, relabelled above, starts a search; other actions return false
                // and keep their default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    refreshListView(null);
                    return true;
                }
                return false;
            }
        }); 
        
    }

    /**
     * Takes a View so it can act as a click handler; request code 0 is what onActivityResult
     * checks for.
     */
    public void scan (View view) {
        Intent intent=new Intent(getApplicationContext(),ScanActivity.class);
        intent.putExtra("barkodi", "empty");
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the scan request (code 0) are handled; a cancelled scan leaves the
        // filter and list unchanged.
        if (requestCode == 0)
        {
            if(resultCode == RESULT_OK) {
                String codeScanned = data.getStringExtra("barkodi");
                EditText et = (EditText) findViewById(R.id.editTextFilter);
                et.setText(codeScanned);
                // The scanned code replaces the filter, the cursor goes to its end, and the list
                // reloads for it at once.
                et.setSelection(codeScanned.length());
                
                refreshListView(null);
            }
        }
    }
    
    
    
    /**
     * Builds a new list and adapter on each call and attaches the adapter only after a successful
     * parse, so a failed request leaves the previous rows on screen.
     */
    public void refreshListView(View view) {
        final ListView lv = (ListView) findViewById(R.id.lv1);

        final List<HashMap<String, String>> listItems = new ArrayList<>();
        final SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.listviewlayout,
                new String[]{"ID", "Pershkrimi", "Barkodi", "Cmimi"},
                new int[]{R.id.textViewID, R.id.textViewName, R.id.textViewDescription, R.id.textViewPrice});

        // Stays visible until either the response or the error callback runs.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Duke lexuar shenimet nga serveri... ");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        
                        try {
                            JSONArray mArray = new JSONArray(response);
                            
                            // Row count for the summary line, taken before any row is parsed.
                            int total = mArray.length();
                            
                            double mytotal = 0;

                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject object = mArray.getJSONObject(i);
                                HashMap<String,String> resultsMap = new HashMap<>();
                                resultsMap.put("ID",object.getString("ID"));
                                resultsMap.put("Pershkrimi",object.getString("EMRI"));
                                // Both barcodes share one column, separated by three spaces.
                                resultsMap.put("Barkodi",object.getString("BARCODE")+"   "+object.getString("BARCODE2"));
                                double sasiadouble=0;
                                // Non-numeric SASIA falls back to 0, so the row shows 0.00 and
                                // adds nothing to the total. A missing key instead throws
                                // JSONException, which aborts the whole list.
                                try {
                                    sasiadouble=Double.parseDouble(object.getString("SASIA"));
                                } catch(NumberFormatException nfe) {
                                }


                                double cmimidouble=0;
                                try {
                                    cmimidouble=Double.parseDouble(object.getString("CMIMI_META"));
                                } catch(NumberFormatException nfe) {
                                }

                                // "#0.00" keeps exactly two decimals and at least one integer
                                // digit. For example, quantity 3 and price 2.5 give "3.00 x 2.50"
                                // and add 7.5 to the total.
                                NumberFormat formatter = new DecimalFormat("#0.00");

                                resultsMap.put("Cmimi",formatter.format(sasiadouble)+" x "+formatter.format(cmimidouble));
                                mytotal=mytotal+sasiadouble*cmimidouble;
                                
                                listItems.add(resultsMap);

                            }
                            
                            TextView tvtotalet = (TextView) findViewById(R.id.textViewTotalet);
                            
                            NumberFormat formatter = new DecimalFormat("#0.00");
                            
                            // With two rows worth 7.5 and 1.0, this reads "Gjithsej 2: 8.50".
                            tvtotalet.setText("Gjithsej "+ Integer.toString(total) + ": " + formatter.format(mytotal));
                            
                            // Setting the adapter after the loop shows all rows together.
                            lv.setAdapter(adapter);

                        } catch (JSONException e) {
                            // On malformed JSON the exception text is shown as a toast and no new
                            // adapter is set.
                            progressDialog.dismiss();
 
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failures show the Volley message as a toast, and the
                        // list keeps its previous rows.
                        progressDialog.hide();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }){

            // Volley calls this when building the POST body, so the filter is read at send time,
            // not when refreshListView was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                EditText et = (EditText) findViewById(R.id.editTextFilter);

                params.put("search",et.getText().toString());
                // The stored password accompanies every search request.
                params.put("userpassword", Constants.myPassword);

                return params;
            }

        };

        // Queues the request on the shared handler's queue; Volley delivers both callbacks on the
        // main thread, which lets them touch views directly.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

}
