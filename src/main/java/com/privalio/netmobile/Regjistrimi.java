/*
 * Lets the user register article quantities with the server and see the current lines with their
 * value total. The article code is typed, returned from a scan screen or chosen on a search
 * screen, and onActivityResult writes the returned code into the article field. shto checks the
 * article and quantity, posts them, and on a JSON reply clears the fields and calls
 * refreshListView. A long press on a row asks for confirmation and then calls deleteRecord, which
 * also reloads on success. Each network call shows its own progress dialog and reports server or
 * parse messages as toasts.
 */
package com.privalio.netmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class Regjistrimi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regjistrimi);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_main_actionbar);

        final View v = getSupportActionBar().getCustomView();

        TextView tv = (TextView) v.findViewById(R.id.mytext);
        tv.setText("NetMobile - Regjistrimi");

        TextView myusername = (TextView) v.findViewById(R.id.mytextuser);
        myusername.setText(Constants.myUsername);

        // Clears the total, the label, the article field and the quantity field before the first
        // load fills the list.
        TextView tvtotalet = (TextView) findViewById(R.id.textViewTotalet);
        tvtotalet.setText("");

        TextView tv1 = (TextView) findViewById(R.id.textView);
        tv1.setText("");

        EditText et1 = (EditText) findViewById(R.id.editText);
        et1.setText("");

        EditText es1 = (EditText) findViewById(R.id.editSasia);
        es1.setText("");

        // The first load is only queued here; its response arrives asynchronously after onCreate
        // returns and after the listeners below are attached.
        refreshListView();

        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setLongClickable(true);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The description view carries the row's ID1 value from refreshListView, which
                // becomes the key passed to deleteRecord.
                TextView tv = (TextView) view.findViewById(R.id.textViewDescription);
                // Declared final so the dialog's click listener can capture it.
                final String mypos = tv.getText().toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(Regjistrimi.this);

                builder.setTitle("Konfirmoni fshirjen");
                builder.setMessage("A jeni te sigurte?");

                // Only the positive button sends the delete request; the negative one closes the
                // dialog without a request.
                builder.setPositiveButton("PO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        deleteRecord(mypos);

                        dialog.dismiss();
                    }

                });

                builder.setNegativeButton("JO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                // Returning true consumes the long press whether or not the user confirms.
                return true;
            }
        });

        EditText edittext = (EditText)findViewById(R.id.editText);
        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittext.setImeActionLabel("Kërko", EditorInfo.IME_ACTION_DONE);
        edittext.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done on the article field opens the search screen through kerko; it does
                        // not add the line.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                kerko(null);
                            return true;
                        }
                    return false;
                }
            });


    }

    /**
     * Fields that do not parse become 0 and then fail the positive check. For example, article
     * "abc" or an empty quantity sends nothing and shows no message, while article "12" with
     * quantity "2.5" passes.
     */
    public void shto(View view){
        final EditText artikulli = (EditText) findViewById(R.id.editText);
        final EditText sasia = (EditText) findViewById(R.id.editSasia);

        int artikulliint = 0;
        try {
            // The article code must be a whole number; "12.0" does not parse and is treated as 0.
            artikulliint = Integer.parseInt(artikulli.getText().toString());
        } catch (NumberFormatException e) {
            // not a valid int, keep 0
        }

        double sasiaint = 0.0;
        try {
            sasiaint = Double.parseDouble(sasia.getText().toString());
        } catch (NumberFormatException e) {
            // not a valid double, keep 0
        }

        // Both values must be strictly positive; zero or negative input is rejected without a
        // message.
        if (sasiaint > 0.0 && artikulliint > 0) {
            // The toast shows the parsed values, for example "sasia: 2.5", before the request is
            // sent.
            Toast.makeText(getApplicationContext(), "Artikulli: " + artikulliint + ", sasia: " + sasiaint, Toast.LENGTH_LONG).show();

            final ProgressDialog progressDialog = new ProgressDialog(Regjistrimi.this);
            progressDialog.setMessage("Duke shtuar shenimet ne server... ");
            progressDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_addarticle,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();

                        try {
                            // The reply must be a JSON object with a message field; anything else
                            // goes to the catch, which shows the raw response with the error.
                            JSONObject object = new JSONObject(response);

                            Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                            // Fields are cleared and the list reloaded only after a valid JSON
                            // reply, so a failed add leaves the input in place for another try.
                            artikulli.setText("");
                            sasia.setText("");
                            refreshListView();

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            // Showing the raw response next to the exception puts a non-JSON
                            // server reply on screen.
                            Toast.makeText(getApplicationContext(), response + " " + e.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Hide the progress dialog
                            progressDialog.hide();

                            // After a network error the input fields keep what was typed.
                            Toast.makeText(getApplicationContext(), error.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
            ){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    // The raw field text is sent, not the parsed numbers checked above, and it is
                    // read only when Volley builds the body.
                    params.put("artikulli", artikulli.getText().toString());
                    params.put("sasia", sasia.getText().toString());
                    params.put("userpassword", Constants.myPassword);
                    return params;
                }
            };

            //adding the string request to request queue
            RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            }
        }

        /**
         * Sends the row key under deleterecord to Constants.url_getart. On a JSON object reply it
         * shows the message and reloads the list; any other reply only shows the parse error and
         * the list is not reloaded.
         */
        public void deleteRecord(final String whichrecord) {

            final ProgressDialog progressDialog = new ProgressDialog(Regjistrimi.this);
            progressDialog.setMessage("Duke fshier shenimin nga serveri... ");
            progressDialog.show();

            //the Request Object of StringRequest Type
            //in this object, we are going to use the constructors
            //that takes integer method, string url, and listeners
            //for handling the response or error

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    //hiding the progressbar after completion
                    progressDialog.dismiss();

                    try {
                        JSONObject object = new JSONObject(response);
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_LONG).show();

                        // Reloading shows the server's current rows instead of removing the row
                        // locally.
                        refreshListView();

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Hide the progress dialog
                    progressDialog.hide();

                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("deleterecord", whichrecord);

                    return params;

                }
            };

            //adding the string request to request queue
            RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        }

        /**
         * Fetches the lines, numbers them in descending order, shows each as quantity x price and
         * sums the products into the total label. The adapter is attached only after every row has
         * parsed.
         */
        public void refreshListView() {

            final ListView lv = (ListView) findViewById(R.id.listView);

            final ProgressDialog progressDialog = new ProgressDialog(Regjistrimi.this);
            progressDialog.setMessage("Duke lexuar shenimet nga serveri... ");
            progressDialog.show();

            //the list of hashmaps holding each row's data
            List< HashMap<String, String> > listItems = new ArrayList< HashMap<String, String> >();
            // Keys map in order: NO to the ID view, Pershkrimi to the name view, ID to the
            // description view that the long-press handler reads, and Cmimi to the price view.
            final SimpleAdapter adapter = new SimpleAdapter(Regjistrimi.this, listItems, R.layout.listviewlayoutmainactivity,
            new String[]{"NO","Pershkrimi", "ID", "Cmimi"},
            new int[]{R.id.textViewID, R.id.textViewName,R.id.textViewDescription,R.id.textViewPrice});

            //creating a string request to send request to the url
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                progressDialog.dismiss();

                double mytotal = 0;
                //the array object to recieve json array response from server
                JSONArray mArray;
                JSONObject object;

                try {
                    //initializing the array using the json array response
                    mArray = new JSONArray(response);

                    //traversing through all the object
                    for (int i=0; i<mArray.length(); i++) {

                        //getting the current json object
                        object = mArray.getJSONObject(i);

                        //creating a hashmap to store the current object's values
                        HashMap<String, String> resultsMap = new HashMap< String, String>();
                        // Numbering counts down from the row count, so three rows are labelled 3,
                        // 2, 1 in server order.
                        resultsMap.put("NO", Integer.toString(mArray.length() - i));
                        resultsMap.put("Pershkrimi", object.getString("EMRI"));
                        // ID1 is stored as the row key used later for deletion.
                        resultsMap.put("ID", object.getString("ID1"));

                        // A non-numeric quantity or price counts as 0, so that line adds nothing
                        // to the total.
                        double sasiadouble = 0.0;
                        try {
                            sasiadouble = Double.parseDouble(object.getString("SASIA"));
                        } catch (NumberFormatException e) {
                            // not a valid double, keep 0
                        }

                        double cmimidouble = 0.0;
                        try {
                            cmimidouble = Double.parseDouble(object.getString("CMIMI_META"));
                        } catch (NumberFormatException e) {
                            // not a valid double, keep 0
                        }

                        NumberFormat formatter = new DecimalFormat("#0.00");
                        // For example, quantity 2 and price 1.5 show "2.00 x 1.50" and add 3.0 to
                        // the total.
                        resultsMap.put("Cmimi", formatter.format(sasiadouble) + " x " + formatter.format(cmimidouble));
                        mytotal = mytotal + (sasiadouble * cmimidouble);

                        //adding the hashmap to the list
                        listItems.add(resultsMap);

                    }

                    TextView tvtotalet = (TextView) findViewById(R.id.textViewTotalet);
                    NumberFormat formatter = new DecimalFormat("#0.00");
                    // Unrounded products are summed and formatted once, so two lines of 0.333 x 1
                    // each show 0.33, but the total shows 0.67.
                    tvtotalet.setText("Gjithsej " + Integer.toString(mArray.length()) + ": " + formatter.format(mytotal));

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    // Returning before setAdapter keeps the previously shown rows after a parse
                    // failure.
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

                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();

                    // The rows are selected by the value sent as lexouser, here
                    // Constants.myPassword.
                    params.put("lexouser", Constants.myPassword);

                    return params;
                }
        };

        //adding the string request to request queue
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Opens ScanActivity with request code 0 and "empty" under barkodi; the scanned code comes
     * back through onActivityResult.
     */
    public void scan(View view) {

        Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
        intent.putExtra("barkodi", "empty");
        startActivityForResult(intent, 0);

    }

    public void kerko(View view) {

        EditText et = (EditText) findViewById(R.id.editText);
        // The length is checked before trimming, so a single character does nothing, but two
        // spaces pass and send an empty string.
        if (et.getText().length() > 1) {

            Intent intent = new Intent(getApplicationContext(), zgjedhArtikujt.class);
            intent.putExtra("barkodi", et.getText().toString().trim());
            // Request code 1 marks the result as coming from the search screen.
            startActivityForResult(intent, 1);

        }
    }

    /**
     * Both request codes are handled the same way: the barkodi extra replaces the article field.
     * Results other than RESULT_OK, such as a cancelled scan, leave the field unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check for an OK result from the scanner
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String codeScanned = data.getStringExtra("barkodi");

            EditText et = (EditText) findViewById(R.id.editText);
            et.setText(codeScanned);
            // A selection at the text length puts the cursor after the last character.
            et.setSelection(codeScanned.length());
        }

        if (requestCode == 1 && resultCode == RESULT_OK) {
            String codeScanned = data.getStringExtra("barkodi");

            EditText et = (EditText) findViewById(R.id.editText);
            et.setText(codeScanned);
            et.setSelection(codeScanned.length());
        }
    }

}
