/*
 * Drives the app's main screen: it asks for a password, picks the server URL for this device by
 * looking up its Android ID in a hard-coded table, and loads article groups, spaces and articles
 * into the static tables of Constants. Loading is a chain of Volley POSTs to the same url_getart
 * endpoint. Each step starts the next from its own success callback: groups, then spaces, then
 * articles. Login runs separately, from the password dialog, and stores the user's name, ID and
 * level, which gate the menu buttons. Once articles arrive, a Timer polls the server every three
 * seconds for calls to this device's myArka and plays a sound or posts a notification.
 */
package com.privalio.netmobile;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Background timer that drives the call polling; created in startMyTimer and cancelled in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Reset to 0 by lexoArtikujt when that load starts and set to 1 once at least one article row
     * has been stored; the timer task and hape_restoranitavolinat both wait for it.
     */
    private int allDataReaded = 0;
    private int isTimerStarted = 0;
    /**
     * 1 while a poll is being sent; the timer task skips its tick while this is 1.
     */
    private int timerIsBusy = 0;
    private Handler mHandler = new Handler();
    private String m_Text = "";
    /**
     * Last signal value read by lexoThirrjet; cleared before each poll.
     */
    private String mySignal = "";
    /**
     * Single builder reused for every call notification; auto-cancel removes a notification when
     * the user taps it.
     */
    NotificationCompat.Builder myNotification ;

    public void startMyTimer()
    {
        // Each call creates a new Timer with its own background thread and replaces this field, so
        // onDestroy cancels only the most recent one.
        timer = new Timer();
        isTimerStarted = 1;
        timerIsBusy = 0;
        // polls the server for calls once all data has been read
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread: the first tick comes after 1000 ms, then one every
                // 3000 ms. Until lexoArtikujt has stored data, or while a poll is marked busy, the
                // tick does nothing.
                if ((allDataReaded > 0)&&(timerIsBusy == 0)) {
                    timerIsBusy = 1;
                    lexoThirrjet();
                }

            }
        }, 1000, 3000);
    }

    /**
     * Posted by onBackPressed with a 2000 ms delay; it clears the flag, so a second Back press
     * exits only within that window.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending reset and cancelling the timer keep both from firing after the
        // activity is gone; without the cancel, polling would keep sending requests.
        if (mHandler != null) { mHandler.removeCallbacks(mRunnable); }
        if (timer != null) { timer.cancel(); }
    }

    private boolean doubleBackToExitPressedOnce;
    @Override
    public  void onBackPressed() {

        // Second press while the flag is still true: let the default Back handling finish the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this,"Shtyp përsëri tastin MBRAPA për dalje", Toast.LENGTH_SHORT).show();

        // Example: a press at t=0 shows the toast and arms the reset; a press at t=1.5 s exits,
        // while a press at t=2.5 s finds the flag false and starts the cycle over.
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locked to portrait, so rotation does not recreate the activity and rerun the dialog, the
        // loading chain and the timer setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Built once here and reused by lexoThirrjet for each notification it posts.
        myNotification = new NotificationCompat.Builder(this);
        myNotification.setAutoCancel(true);

         WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        int ipAddress = wifiInf.getIpAddress();
        // The Wi-Fi address int holds the first octet in its lowest byte, so octets are shifted
        // out from low to high; for example 0x04030201 formats as 1.2.3.4. The result is only
        // logged.
        String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));

        Log.d("IP Address",  ip);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Kyçja në aplikacion");

        final EditText input = new EditText(this);

        // Password-style input; the entered text becomes Constants.myPassword, which kyqu posts to
        // the server.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder1.setView(input);

        builder1.setPositiveButton("Kyçu",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // An empty entry closes the activity instead of logging in.
                if (input.getText().toString().length() > 0)
                {
                    Constants.myPassword = input.getText().toString();
                    kyqu(null);
                }
                else
                {
                    finish();
                }


            }
        });

        builder1.setNegativeButton("Dil",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish(); //If canceled, close app
            }
        });

        // show() does not block, so the rest of onCreate, including the device lookup and the
        // start of the data-loading chain, runs while the dialog is still open; login then happens
        // in parallel with that chain.
        builder1.show();



        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_main_actionbar);

        // The custom action bar view holds the title and the user text that kyqu later overwrites
        // with name, ID and myArka.
        View v = getSupportActionBar().getCustomView();
        ((TextView) v.findViewById(R.id.mytext)).setText("vendor.example");
        TextView myusername = (TextView) v.findViewById(R.id.mytextuser);
        myusername.setText(Constants.myUsername);

        ImageView iv;

        // All six images start hidden; nothing in this class shows them again.
        iv = (ImageView)findViewById(R.id.imageView);
        iv.setVisibility(View.GONE);
        iv = (ImageView)findViewById(R.id.imageView1);
        iv.setVisibility(View.GONE);
        iv = (ImageView)findViewById(R.id.imageView2);
        iv.setVisibility(View.GONE);
        iv = (ImageView)findViewById(R.id.imageView3);
        iv.setVisibility(View.GONE);
        iv = (ImageView)findViewById(R.id.imageView4);
        iv.setVisibility(View.GONE);
        iv = (ImageView)findViewById(R.id.imageView5);
        iv.setVisibility(View.GONE);


        // The hint field and label stay hidden unless this device's ID is not found in the table
        // below.
        EditText et = (EditText)findViewById(R.id.editText);
        TextView tv = (TextView)findViewById(R.id.textView);
        et.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);


        // arr is the next free row of allCodes. Each row holds an Android ID in column 0 and its
        // server root URL in column 1; column 2 is never filled. A row that copies
        // allCodes[arr-1][1] shares the server of the row above. After filling, arr equals 26,
        // exactly the array's row count, so one more entry would throw
        // ArrayIndexOutOfBoundsException.
        int arr=0;
        // registered device IDs and the server URL each one connects to
        final String[][] allCodes = new String[26][3];
        //====================================================================
        allCodes[arr][0] = "6b7942bb5d148408";
        allCodes[arr][1] = "http://203.0.113.98/";
        // Some rows also assign Constants.myArka when they match this device; lexoThirrjet sends
        // that number as getthirrja. Rows without such a check leave myArka as it was.
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=14;
        }
        arr++;

        allCodes[arr][0] = "7d5f88611f534e66";
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=13;
        }
        arr++;

        //====================================================================

        // AR1 - 192.168.1.11
        allCodes[arr][0] = "6521170f5d72a70a"; //User
        allCodes[arr][1] = "http://192.168.1.11/";
        arr++;

        allCodes[arr][0] = "27091dd35e6aa0a1";
        allCodes[arr][1] = allCodes[arr-1][1];
        arr++;

        allCodes[arr][0] = "ab09a5c5ccb7acf1"; //VIEWER
        allCodes[arr][1] = allCodes[arr-1][1];
        arr++;

        allCodes[arr][0] = "78ad19a7fc87d6bf"; //Restorant
        allCodes[arr][1] = allCodes[arr-1][1];
        arr++;

        //====================================================================

        //====================================================================

        // AR2
        allCodes[arr][0] = "b6d75714d5902e76";
        allCodes[arr][1] = "http://192.168.74.2/";
        arr++;


        allCodes[arr][0] = "71048cf88fb9831";
        allCodes[arr][1] = "http://192.168.74.254/";
        arr++;

        //AR3 - 192.168.0.11
        allCodes[arr][0] = "bccccdb56711d4bca";
        allCodes[arr][1] = "http://192.168.0.11/";
        allCodes[arr][1] = "http://203.0.113.17/";
        arr++;

        allCodes[arr][0] = "7dcfa3f0e7dba71c"; //Waitress
        allCodes[arr][1] = allCodes[arr-1][1];
        arr++;

        allCodes[arr][0] = "8cfe2f77b4303c3f"; //Waitress 0
        allCodes[arr][1] = allCodes[arr-1][1];
        arr++;

        allCodes[arr][0] = "1794e905e8dd7850"; //Waitress 1
        allCodes[arr][1] = allCodes[arr-1][1];
        arr++;

        allCodes[arr][0] = "fdb398eb251f19a3"; //Viewer
        allCodes[arr][1] = allCodes[arr-1][1];
        arr++;

        //AR5
        allCodes[arr][0] = "d6c9184af5130bed"; //kod 1
        allCodes[arr][1] = "http://172.16.255.240/";
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=11;
        }
        arr++;

        allCodes[arr][0] = "3335e26fd2f103f5"; //kod 2
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=12;
        }
        arr++;
        allCodes[arr][0] = "be947b7c41fa7b3e"; //kod 3
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=13;
        }
        arr++;
        allCodes[arr][0] = "22a73bd6d0c0ad3b"; //kod 4
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=14;
        }
        arr++;
        allCodes[arr][0] = "c94f4f4d66f5cf27"; //kod 5
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=15;
        }
        arr++;

        //AR5
        allCodes[arr][0] = "81a699bcd47236cb";
        allCodes[arr][1] = "http://203.0.113.98/";
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=15;
        }
        arr++;

        allCodes[arr][0] = "975761a588d6db4a"; //wifi 1
        allCodes[arr][1] = "http://192.168.1.2/";
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=11;
        }
        arr++;
        allCodes[arr][0] = "46aada9c52d4c7f6"; //wifi 2
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=12;
        }
        arr++;
        allCodes[arr][0] = "a3f9689465b02f7f"; //wifi 3
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=13;
        }
        arr++;
        allCodes[arr][0] = "9317c24653434eba"; //wifi 4
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=14;
        }
        arr++;
        allCodes[arr][0] = "3b8fa99a5ea73e6e"; //wifi 5
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=15;
        }
        arr++;
        allCodes[arr][0] = "87599cef0c7774f3"; //wifi 6
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=16;
        }
        arr++;
        allCodes[arr][0] = "5dbe2d0ae8fbe56e"; //wifi 7
        allCodes[arr][1] = allCodes[arr-1][1];
        if (allCodes[arr][0].equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
            Constants.myArka=17;
        }
        arr++;


        // Linear search of the filled rows for this device's ID; the first match sets the server
        // root and the URLs built from it, then stops.
        boolean codeDidFound = false;
        String dwF;
        for (int q=0;q<arr;q++) {
            dwF = allCodes[q][0];
            if (dwF.equals(android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                Constants.url_root=allCodes[q][1];
                // Every request in this class posts to url_getart; url_getcount and url_addarticle
                // are not used here.
                Constants.url_getart=Constants.url_root+"getart.php";
                Constants.url_getcount=Constants.url_root+"getart.php?getreccount=1";
                Constants.url_addarticle=Constants.url_root+"getart.php";
                codeDidFound=true;
                break;
            }
        }

        // Shown in both cases, so the user can see which myArka and server root were chosen.
        Toast.makeText(getApplicationContext(), "Mirësevini! " + Constants.myArka + " "  + Constants.url_root, Toast.LENGTH_LONG).show();

        // Only a registered device starts loading data and polling; even then the timer stays idle
        // until lexoArtikujt sets allDataReaded.
        if (codeDidFound) {
            lexoGrupetEArtikujve();
            startMyTimer();
        }
        else
        {
            // An unregistered device shows its Android ID in the text field so the user can copy
            // and send it.
            String hintForCode = android.provider.Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            et.setText(hintForCode);
            Log.d("S.No", hintForCode);
            tv.setText("Pajisja juaj nuk është e regjistruar! Për ta regjistruar pajisjen tuaj, na dërgoni kodin");

            et.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The screen openers pass the extra ndryshorja as empty and use request code 0.
     */
    public void hape_regjistrimi(View view) {
        Intent intent = new Intent(getApplicationContext(), Regjistrimi.class);
        intent.putExtra("ndryshorja", "empty");
        startActivityForResult(intent, 0);
    }


    public void hape_punetoret(View view) {
        // Only users whose level, read by kyqu, is above 2 may open this screen. The >0 filter
        // stored in Constants is what sets it apart from hape_partneret, which opens the same
        // Partneret activity with =0.
        if (Constants.myUserLevel>2)
        {
            Constants.filterPartner = ">0";
            Intent intent = new Intent(getApplicationContext(), Partneret.class);
            intent.putExtra("ndryshorja", "empty");
            startActivityForResult(intent, 0);
        }
    }


    public void hape_partneret(View view) {
        // Same activity and level check as hape_punetoret, but with the =0 filter.
        if (Constants.myUserLevel>2) {
            Constants.filterPartner = "=0";
            Intent intent = new Intent(getApplicationContext(), Partneret.class);
            intent.putExtra("ndryshorja", "empty");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Has no login or level check.
     */
    public void hape_restoraniporosite(View view) {
        Intent intent = new Intent(getApplicationContext(), RestoraniPorosite.class);
        intent.putExtra("ndryshorja", "empty");
        startActivityForResult(intent, 0);
    }

    public void hape_restoranitavolinat(View view) {
        // Requires a logged-in user; resets the active space and selected table before opening.
        if (Constants.myUserID > 0) {
            Constants.hapesiraAktive = 0;
            Constants.tableSelected = 0;
            // lexoHapesirat is asynchronous, so this same call still sees allHapesirat as 0 and
            // does not open the screen. A later tap opens it once the spaces and then the articles
            // have loaded, because lexoHapesirat chains into lexoArtikujt, which holds
            // allDataReaded at 0 until it finishes.
            if (Constants.allHapesirat == 0) {
                lexoHapesirat();
            }

            if (Constants.allHapesirat > 0 && allDataReaded > 0) {
                Intent intent = new Intent(getApplicationContext(), RestoraniTavolinat.class);
                intent.putExtra("ndryshorja", "empty");
                startActivityForResult(intent, 0);
            }
        }
    }

    public void hape_artikujt(View view) {
        // Level above 2 only; the extra barkodi A is passed to the article picker.
        if (Constants.myUserLevel>2) {
            Intent intent = new Intent(getApplicationContext(), zgjedhArtikujt.class);
            intent.putExtra("barkodi", "A");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Logs in by posting the typed password as getusername to url_getart. The view argument is not
     * used, so onCreate can call this with null.
     */
    public void kyqu(View view) {

        // The dialog stays up until the response or error callback closes it.
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Duke lexuar shenimet nga serveri... ");
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading.dismiss();



                        try {
                            String s1;






                            // Only the first array element is read; an empty array throws
                            // JSONException, and the raw response is shown with the error. A
                            // non-numeric ID or level throws NumberFormatException, which this
                            // catch does not handle.
                            JSONArray mArray = new JSONArray(response);
                            JSONObject mObject = mArray.getJSONObject(0);
                            s1 = mObject.getString("username");
                            Constants.myUsername = s1;
                            s1 = mObject.getString("ID");
                            Constants.myUserID = Integer.parseInt(s1);
                            s1 = mObject.getString("level");
                            Constants.myUserLevel = Integer.parseInt(s1);

                            // White button text marks the features this user may use: buttonmenu2
                            // once the ID is positive, and buttonmenu1, 3 and 4 when the level is
                            // above 2, the same thresholds the hape_ methods check.
                            if (Constants.myUserID>0)
                            {
                                Button bm2 = (Button)findViewById(R.id.buttonmenu2);
                                bm2.setTextColor(Color.WHITE);
                            }

                            if (Constants.myUserLevel > 2) {
                                Button bm1 = (Button) findViewById(R.id.buttonmenu1);
                                bm1.setTextColor(Color.WHITE);
                                Button bm3 = (Button) findViewById(R.id.buttonmenu3);
                                bm3.setTextColor(Color.WHITE);
                                Button bm4 = (Button) findViewById(R.id.buttonmenu4);
                                bm4.setTextColor(Color.WHITE);

                            }


                            TextView myusername = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.mytextuser);
                            // Example: username user1, ID 7 and myArka 12 show as "user1 7 (12)".
                            myusername.setText(Constants.myUsername + " " + Constants.myUserID + " (" + Constants.myArka + ")");


                        } catch (JSONException e) {
                            loading.dismiss();
                            Toast.makeText(getApplicationContext(), response + " "  + e.toString(), Toast.LENGTH_LONG).show();
                        }




                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.hide();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); //Creating parameters
                params.put("getusername", Constants.myPassword);
                return params;
            }


        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);



        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, which hides the one opened for the password field when it is
        // still showing.
        imm.toggleSoftInput(0,0);
    }

    /**
     * First step of the loading chain: posts getgrupetart and fills the group names and button
     * colours. It starts lexoHapesirat only on success, so a failure here stops the whole chain,
     * and the timer never finds data.
     */
    public void lexoGrupetEArtikujve() {

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Duke lexuar Grupet e Artikujve nga serveri... ");
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading.dismiss();



                        try {
                            String s1;






                            JSONArray mArray = new JSONArray(response);
                            JSONObject mObject;

                            // Rows go to the same indices of Constants.grupetRest and
                            // grupetRestColor. allGrupetRest ends as the last index, and the
                            // increment after the loop turns it into a count; for example, three
                            // rows give 2, then 3.
                            for(int i=0;i<mArray.length();i++) {
                                mObject = mArray.getJSONObject(i);
                                s1=mObject.getString("Pershkrimi");
                                Constants.grupetRest[i]= s1;
                                s1=mObject.getString("ButtonColor");
                                Constants.grupetRestColor[i]= s1;
                                Constants.allGrupetRest = i;

                            }

                            Constants.allGrupetRest++;

                            // Started from this callback so spaces load only after groups have
                            // arrived.
                            lexoHapesirat();



                        } catch (JSONException e) {
                            loading.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        }




                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.hide();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); //Creating parameters
                params.put("getgrupetart", "");
                return params;
            }


        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Second step: posts gethapesirat, stores the space names in Constants.hapesirat, then starts
     * lexoArtikujt. hape_restoranitavolinat also calls this directly when no spaces are loaded.
     */
    public void lexoHapesirat() {

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Duke lexuar Hapesirat nga serveri... ");
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading.dismiss();

                        try {
                            String s1;




                            JSONArray mArray = new JSONArray(response);
                            JSONObject mObject;
                            // Reset before the loop, so with an empty array the count after the
                            // increment below is 1, not 0.
                            Constants.allHapesirat = 0;

                            for(int i=0;i<mArray.length();i++) {
                                mObject = mArray.getJSONObject(i);
                                s1=mObject.getString("Pershkrimi");
                                Constants.hapesirat[i]= s1;
                                Constants.allHapesirat = i;

                            }

                            Constants.allHapesirat++;

                            lexoArtikujt();

                        } catch (JSONException e) {
                            loading.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        }




                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.hide();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); //Creating parameters
                params.put("gethapesirat", "");
                return params;
            }


        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Polls for calls addressed to this device by posting its myArka as getthirrja. A signal other
     * than 0 plays the default notification sound; a signal of 1 also posts a notification whose
     * text comes from mymessage. Errors and malformed responses are ignored, so polling just
     * continues on the next tick.
     */
    public void lexoThirrjet() {

        timerIsBusy = 1;

        // Cleared so that a failed parse leaves no signal from the previous poll.
        mySignal = "";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {



                        try {


                            JSONArray mArray = new JSONArray(response);
                            JSONObject mObject = mArray.getJSONObject(0);

                            mySignal = mObject.getString("signal");

                            // A missing signal key throws JSONException, which skips both the
                            // sound and the reset of timerIsBusy inside this callback.
                            if (!mySignal.equals("0"))
                            {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                r.play();

                                if (mySignal.equals("1")) {
                                    String mymessage = mObject.getString("mymessage");

                                    myNotification.setSmallIcon(R.drawable.ckaka3logo);

                                    myNotification.setTicker("NetMobile - Mesazh për ju!");

                                    myNotification.setWhen(System.currentTimeMillis());

                                    myNotification.setContentTitle("NetMobile - Mesazh për ju!");
                                    myNotification.setContentText(mymessage);

                                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    Random rand = new Random();
                                    // A random ID from 0 to 49,999,999 gives each message its own
                                    // notification instead of replacing the previous one, unless
                                    // two draws collide.
                                    int n = rand.nextInt(50000000);
                                    nm.notify(n, myNotification.build());
                                }
                            }




                            timerIsBusy = 0;

                        } catch (JSONException e) {

                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); //Creating parameters
                params.put("getthirrja", Integer.toString(Constants.myArka));
                return params;
            }


        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);


        // addToRequestQueue only enqueues, so this line runs before the response arrives; the
        // response handler clears the flag again when it is called.
        timerIsBusy = 0;

    }

    /**
     * Last step: posts Constants.selGroup as getartgrupi and rebuilds the per-group article
     * tables. allDataReaded stays 0 from the start of the request until rows arrive, which keeps
     * the timer and the tables screen waiting.
     */
    public void lexoArtikujt() {

        allDataReaded = 0;
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Duke lexuar Artikujt nga serveri... ");
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.url_getart,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading.dismiss();



                        try {
                            String s1;



                            int myGroup, myIDT;


                            JSONArray mArray = new JSONArray(response);
                            JSONObject mObject;
                            // Clears all 50 by 50 slots first, so articles from an earlier load
                            // never survive in groups or positions that the new response leaves
                            // empty.
                            for (int x=0;x<50;x++)
                            {
                                Constants.articlesInGroup[x]=0;
                                for (int y=0;y<50;y++)
                                {
                                    Constants.articleText[x][y]="";
                                    Constants.articleID[x][y]=0;
                                    Constants.articleCmim[x][y]=0;
                                }
                            }

                            // Each row is appended to its group's next free slot: GRUPIREST picks
                            // the table row and articlesInGroup the column. Example: rows with
                            // groups 3, 3, 5 fill [3][0], [3][1] and [5][0], giving counts of 2
                            // for group 3 and 1 for group 5. A group outside 0 to 49, or more than
                            // 50 articles in one group, throws ArrayIndexOutOfBoundsException,
                            // which the JSON catch does not handle.
                            for(int i=0;i<mArray.length();i++) {
                                mObject = mArray.getJSONObject(i);
                                s1=mObject.getString("GRUPIREST");
                                myGroup=Integer.parseInt(s1);
                                myIDT = Constants.articlesInGroup[myGroup];
                                Constants.articleText[myGroup][myIDT] = mObject.getString("EMRI");
                                s1=mObject.getString("MALLI");
                                // An empty MALLI or CMIMI_META keeps the 0 written by the clearing
                                // loop.
                                if (s1.length()>0)
                                {
                                    Constants.articleID[myGroup][myIDT]=Integer.parseInt(s1);
                                }
                                s1=mObject.getString("CMIMI_META");
                                if (s1.length()>0)
                                {
                                    Constants.articleCmim[myGroup][myIDT]=Double.parseDouble(s1);
                                }
                                Constants.articlesInGroup[myGroup]++;


                                // Set inside the loop, so an empty response leaves allDataReaded
                                // at 0, and the timer never polls.
                                allDataReaded = 1;

                            }

                            // Clears the busy flag so the first timer tick after loading can poll.
                            timerIsBusy = 0;

                        } catch (JSONException e) {
                            loading.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        }




                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.hide();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); //Creating parameters
                params.put("getartgrupi", Integer.toString(Constants.selGroup));
                return params;
            }


        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

}
