/*
 * Shows a live list of order lines and reloads it every three seconds until a back press or
 * destroy stops it. start arms a Handler, and the runnable it posts reloads the list and re-arms
 * itself while the started flag is set. stop clears the flag and removes any pending run.
 * refreshListView posts a fixed request and, on a JSON array reply, rebuilds every row while
 * keeping the scroll position. Each row shows time, user and group; description and table; the
 * name cut to 25 characters; and quantity x price = value.
 */
package com.privalio.netmobile;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class RestoraniPorosite extends AppCompatActivity {

    /**
     * started guards the runnable, so a run that fires after stop does nothing and does not
     * re-arm.
     */
    private boolean started = false;
    /**
     * Created while the activity is constructed on the main thread, so its callbacks run there and
     * can update the list.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (started) {
                // Calling stop before start removes any other pending copy, so only one run stays
                // queued. The next run is posted three seconds after the request is queued, not
                // after its reply arrives.
                stop();
                refreshListView(null);
                start();
            }
        }
    };

    public void stop() {
        started = false;
        handler.removeCallbacks(runnable);
    }

    public void start() {
        started = true;
        // The delay between reloads is 3000 ms.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stopping here as well as in onDestroy ends polling once the back press has been handled.
        stop();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restorani_porosite);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_main_actionbar);

        final View v = getSupportActionBar().getCustomView();

        TextView tv = (TextView) v.findViewById(R.id.mytext);
        tv.setText("NetMobile - Restor-Live");

        TextView myusername = (TextView) v.findViewById(R.id.mytextuser);
        myusername.setText(Constants.myUsername);

        // Runs an immediate load, then start schedules the first timed reload three seconds later.
        refreshListView(null);
        start();
    }

    public void refreshListView(View view){

        // No progress dialog is shown here, so the timed reloads run without covering the screen.
        final ListView lv = (ListView) findViewById(R.id.lvlive);

        //the list of hashmaps holding each row's data
        List<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
        // Map keys share the names of the view ids they fill.
        final SimpleAdapter adapter = new SimpleAdapter(RestoraniPorosite.this, listItems, R.layout.listviewrestoranilive,
                new String[]{"textViewTimeStamp","textViewTable", "textViewDescription", "textViewValues"},
                new int[]{R.id.textViewTimeStamp,R.id.textViewTable,R.id.textViewDescription,R.id.textViewValues});

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //the array object to recieve json array response from server
                        JSONArray mArray;
                        JSONObject object;

                        double mytotal = 0;
                        try {
                            //initializing the array using the json array response
                            mArray = new JSONArray(response);

                            //traversing through all the object
                            for (int i=0; i<mArray.length(); i++) {
                                //getting the current json object
                                object = mArray.getJSONObject(i);

                                //creating a hashmap to store the current object's values
                                HashMap<String, String> resultsMap = new HashMap< String, String>();
                                // A row missing any of these fields throws JSONException, which
                                // drops the whole reload and keeps the old list.
                                resultsMap.put("textViewTimeStamp", object.getString("DELTIME")+", "+object.getString("MY_USER")+", "+object.getString("netordergroupdesc"));
                                resultsMap.put("textViewTable", object.getString("Pershkrimi")+", "+object.getString("MY_TABLE"));
                                String myemri = object.getString("EMRI");
                                // Names longer than 25 characters are cut to their first 25;
                                // shorter names pass unchanged.
                                if (myemri.length() > 25) {
                                     myemri = myemri.substring(0, 25);
                                }
                                resultsMap.put("textViewDescription",myemri);


                                double sasia = 0.0;
                                try {
                                    sasia = Double.parseDouble(object.getString("SASIA"));
                                } catch (NumberFormatException e) {
                                    // not a valid double, keep 0
                                }

                                double cmimi = 0.0;
                                try {
                                    cmimi = Double.parseDouble(object.getString("CMIMI_META"));
                                } catch (NumberFormatException e) {
                                    // not a valid double, keep 0
                                }

                                // For example, quantity 2 and price 3.5 show "2.00 x 3.50 = 7.00";
                                // an unparsable value counts as 0 and shows 0.00.
                                double vlera = sasia * cmimi;

                                NumberFormat formatter = new DecimalFormat("#0.00");
                                resultsMap.put("textViewValues",formatter.format(sasia)+" x "+formatter.format(cmimi)+" = "+formatter.format(vlera));
                                mytotal = mytotal + vlera;

                                listItems.add(resultsMap);

                            }

                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }

                        //displaying the list to the screen
                        int pozita = lv.getFirstVisiblePosition();
                        lv.setAdapter(adapter);
                        lv.setSelection(pozita);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures show a toast but do not call stop, so the next timed reload is
                        // still attempted.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                // restlive with "0" is the only parameter sent.
                params.put("restlive","0");
                return params;
            }
        };

        //adding the string request to request queue
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }
}
