/*
 * Startup screen that checks connectivity, location permission and GPS, then downloads the
 * forecast and current weather for the device position and stores them in shared preferences for
 * later screens. Control runs callMain, then isGPSON, then the Process task, and each failed check
 * shows a dialog whose button re-enters that path. Process stores forecast entries grouped by date
 * under keys 1 to 5, short day names under day1 onward, the current weather under CurrentDay, plus
 * a place name, a location history and a run counter. Once it has a nonzero latitude it opens
 * MainScreen and finishes this activity.
 */
package com.elsatro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    /**
     * Must match the check in onRequestPermissionsResult, which ignores results for other codes.
     */
    private static final int MY_LOCATION_REQUEST_CODE = 1;
    // Wait between downloads while the GPS has no fix yet.
    private static final int LOCATION_RETRY_DELAY = 5000;
    /**
     * isGPSON tests only this provider, so network-based location alone does not pass the check.
     */
    String provider = LocationManager.GPS_PROVIDER;
    GPSTracker gps;
    /**
     * Set when the user is sent to location settings, so that onStart re-checks GPS on return. TRY
     * AGAIN clears it, and while it stays true every onStart calls isGPSON again.
     */
    boolean showDialog = false;
    SharedPreferences mainPref;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainPref = getSharedPreferences(HostUrl.prefName,MODE_PRIVATE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        callMain();
    }

    /**
     * Entry point of the checks, also reached from TRY AGAIN. With no connection it shows the
     * retry dialog. With a connection, an already granted fine-location permission goes straight
     * to isGPSON, and otherwise the system request is shown and onRequestPermissionsResult
     * continues from there.
     */
    public void callMain()
    {
        if (NetworkConnectionAccess.checkInternetConnection(MainActivity.this))
        {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                isGPSON();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST_CODE);
            }
        }
        else
            {
            callDialogInternet("No Internet Connection", MessagesAccess.noInternetTryAgainConnection, MainActivity.this);
            }
    }

    // ==================Dialog Box for Internet Access====================
    public void callDialogInternet(String dialog_title, String main_message, Context activity_context)
    {
        // Serves both the no-internet and the permission messages. It cannot be cancelled, so TRY
        // AGAIN is the only way to close it, and it is not shown while the activity is finishing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity_context);

        alertDialogBuilder.setTitle(dialog_title);
        // set dialog message
        alertDialogBuilder
                .setMessage(main_message)
                .setCancelable(false)
                .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // callMain runs first and may already show a new dialog if the check fails
                        // again. Cancelling then closes only this one.
                        callMain();
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        if (!isFinishing())
        {
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == MY_LOCATION_REQUEST_CODE)
        {
            // Only a single granted result continues. Anything else asks again while the system
            // still shows its request. Once the user chose not to be asked again, a dialog says
            // how to allow it, and its TRY AGAIN re-checks.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                isGPSON();
            }
            else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST_CODE);
            }
            else
            {
                callDialogInternet("Location Permission", MessagesAccess.allowLocationPermission, MainActivity.this);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Covers the return from the location settings screen that callDialogGPS opened.
        if (showDialog)
        {
            isGPSON();
        }
    }

    /**
     * Each call with GPS enabled starts a new Process task. When GPS is off it shows the settings
     * dialog, whose buttons lead back here either through onStart or directly.
     */
    public void isGPSON()
    {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (manager.isProviderEnabled(provider))
        {
            gps = new GPSTracker(MainActivity.this);
            new Process().execute();
        }
        else
            {
            callDialogGPS("Enable GPS", "Please connect to the GPS");
            }
    }
    // ===================Dialog Box for GPS=======================
    public void callDialogGPS(String dialog_title, String main_message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setTitle(dialog_title);
        // set dialog message
        alertDialogBuilder
                .setMessage(main_message)
                .setCancelable(false)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Marks the trip to settings so that onStart re-runs the GPS check when
                        // the user comes back. FLAG_ACTIVITY_NEW_TASK opens the settings screen in
                        // its own task.
                        showDialog = true;
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startActivity(settingsIntent);
                    }
                })
                .setNegativeButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Re-checks at once. If GPS is still off, isGPSON shows this dialog again.
                        showDialog = false;
                        isGPSON();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        if (!isFinishing())
        {
            alertDialog.show();
        }
    }

    /**
     * Runs both downloads off the UI thread. message and countValues carry the outcome to
     * onPostExecute, where countValues 0 means a failure to report. Because countValues starts at
     * 0, a run without a fix also counts as failed, but onPostExecute retries that case before it
     * looks at countValues.
     */
    private class Process extends AsyncTask<Void, Void, Void>
    {
        String message = "";
        int countValues = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            try
            {
                // Gives every run a fresh tracker, including the retries posted from
                // onPostExecute, which do not pass through isGPSON.
                gps = new GPSTracker(MainActivity.this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... Value)
        {
            try
            {
                // A latitude of exactly 0 counts as no fix yet. The forecast, place name, history
                // and counter are skipped, but the current-weather request below still runs, and
                // onPostExecute schedules a retry.
                if (gps.getLatitude() != 0)
                {
                    HttpClient httpclient = new DefaultHttpClient();

                    // The base URL ends in ?, so lat, lon and appid are appended as plain query
                    // parameters.
                    String api_url = HostUrl.apiUrlForcast + "lat=" + gps.getLatitude() + "&lon=" + gps.getLongitude() + "&appid=YOUR_OPENWEATHERMAP_APP_ID";

                    try
                    {
                        Geocoder gcd = new Geocoder(MainActivity.this, Locale.getDefault());
                        // Asks for at most one address. Any geocoder failure ends in the inner
                        // catch, so the forecast download still goes ahead without the place name,
                        // history or counter update.
                        List<Address> addresses = gcd.getFromLocation(gps.getLatitude(), gps.getLongitude(), 1);

                        SharedPreferences.Editor editor = mainPref.edit();
                        String currentLocation = "";
                        // With no address, location keeps its earlier value and currentLocation
                        // stays empty.
                        if (addresses.size() > 0)
                        {
                            editor.putString("location", addresses.get(0).getLocality());
                            currentLocation = addresses.get(0).getLocality();
                            editor.commit();
                        }

                        // Each run that gets here appends one entry, which is empty when no
                        // address was found, to the JSON array stored under locationHistroy. For
                        // example, a stored ["A"] plus locality B becomes ["A","B"]. The first
                        // branch parses the stored array, and the second starts a new one.
                        String getLastLocations = mainPref.getString("locationHistroy", "");

                        if (!getLastLocations.isEmpty())
                        {
                            JSONArray locationHistory = new JSONArray(getLastLocations);
                            locationHistory.put(currentLocation);
                            editor.putString("locationHistroy", locationHistory.toString());
                            editor.commit();
                        }
                        else
                            {
                            JSONArray locationHistory = new JSONArray();
                            locationHistory.put(currentLocation);
                            editor.putString("locationHistroy", locationHistory.toString());
                            editor.commit();
                            }

                        // Counts only the runs that reach this point, because an exception earlier
                        // in this try skips the increment.
                        int openTimes = mainPref.getInt("openTimes", 0);
                        int sendTimes = openTimes + 1;
                        editor.putInt("openTimes", sendTimes);
                        editor.commit();
                    }
                    catch (Exception e)
                        {
                        e.printStackTrace();
                        }

                    HttpGet httpGet = new HttpGet(api_url);
                    httpGet.addHeader("Accept", "application/json");
                    httpGet.addHeader("Content-Type", "application/json");
                    HttpResponse response = httpclient.execute(httpGet);

                    int status = response.getStatusLine().getStatusCode();
                    // The body is parsed before the status is checked, so a body that is not JSON
                    // throws into the outer catch and the run counts as failed, whatever the
                    // status was.
                    String responseData = EntityUtils.toString(response.getEntity());

                    JSONObject obj = new JSONObject(responseData);

                    if (status == 200)
                    {
                        JSONArray forecastList = obj.getJSONArray("list");

                        ArrayList<String> getArray = new ArrayList<String>();

                        JSONArray makeArray = new JSONArray();

                        int countPage = 0;

                        // Entries are taken in response order and grouped by the date part of
                        // dt_txt. A new date writes the collected group to the next key and starts
                        // a new group with the current entry; the first entry starts the first.
                        for (int i = 0; i < forecastList.length(); i++)
                        {
                            JSONObject entry = forecastList.getJSONObject(i);

                            // Every entry needs main.humidity and dt_txt. If either is missing,
                            // the call throws and the outer catch ends the whole run as failed,
                            // skipping the current-weather request too.
                            JSONObject getMain = entry.getJSONObject("main");
                            Double getHumidity = getMain.getDouble("humidity");
                            String getDate = entry.getString("dt_txt");

                            // Keeps the part before the first space, which is the yyyy-MM-dd form
                            // parsed further down.
                            String[] splitDate = getDate.split(" ");
                            String input_date = splitDate[0];

                            // getArray holds every date seen so far and only grows, so an entry
                            // whose date matches an earlier date joins the group being built
                            // instead of starting a new one.
                            if (getArray.contains(input_date))
                            {
                                makeArray.put(entry);
                            }
                            else
                                {
                                // makeArray is empty only at the first entry, which starts the
                                // first group without any write.
                                if (makeArray.length() != 0)
                                {
                                    countPage = countPage + 1;

                                    if (countPage == 1)
                                    {
                                        SharedPreferences.Editor editor = mainPref.edit();
                                        editor.putString("1", makeArray.toString());
                                        editor.commit();
                                    }
                                    else if (countPage == 2)
                                    {
                                        SharedPreferences.Editor editor = mainPref.edit();
                                        editor.putString("2", makeArray.toString());
                                        editor.commit();
                                    }
                                    else if (countPage == 3)
                                    {
                                        SharedPreferences.Editor editor = mainPref.edit();
                                        editor.putString("3", makeArray.toString());
                                        editor.commit();
                                    }
                                    else if (countPage == 4)
                                    {
                                        SharedPreferences.Editor editor = mainPref.edit();
                                        editor.putString("4", makeArray.toString());
                                        editor.commit();
                                        // After the fourth write the counter jumps to 5. With
                                        // dates D1 to D5, keys 1 to 4 get D1 to D4 and the loop
                                        // end stores D5 under "5". A sixth date stores D5 here.
                                        countPage = 5;
                                    }
                                    else if (countPage == 6)
                                    {
                                        SharedPreferences.Editor editor = mainPref.edit();
                                        editor.putString("5", makeArray.toString());
                                        editor.commit();
                                    }

                                    // Closes the stored group and starts the next one with the
                                    // entry that opened the new date.
                                    makeArray = new JSONArray();
                                    makeArray.put(entry);
                                }
                                else
                                {
                                    makeArray.put(entry);
                                }
                            }


                            if (!getArray.contains(input_date))
                                getArray.add(input_date);
                        }

                        // Writes the abbreviated weekday of each distinct date, in first-seen
                        // order, so getArray index 0 goes to day1 and index 4 to day5. The default
                        // locale is used here, unlike the fragment's fixed English. A date that
                        // fails to parse skips only its own key.
                        for (int i = 0; i < getArray.size(); i++)
                        {
                            try
                            {
                                SharedPreferences.Editor editor = mainPref.edit();

                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                                Date dt1 = format1.parse(getArray.get(i));
                                DateFormat format2 = new SimpleDateFormat("EEE");
                                String finalDay = format2.format(dt1);

                                editor.putString("day" + (i + 1), finalDay);
                                editor.commit();


                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }


                        }

                        // The last group is written only when four groups are already stored. With
                        // fewer dates, the last group is not saved here and the earlier value
                        // under its key stays.
                        if (countPage == 5)
                        {
                            SharedPreferences.Editor editor = mainPref.edit();
                            editor.putString("5", makeArray.toString());
                            editor.commit();

                        }

                        // Set only after the forecast is stored. The current-weather step below
                        // does not change it.
                        countValues = 1;
                    }
                    else
                    {
                        // A non-200 forecast marks the run as failed, but the current-weather
                        // request below still runs.
                        countValues = 0;
                        message = "Some Error Occurred";
                    }
                }

                // Runs on every pass, including a latitude of 0, where it asks for the weather at
                // 0,0.
                HttpClient httpclient = new DefaultHttpClient();
                String api_url = HostUrl.apiUrlWeather + "lat=" + gps.getLatitude() + "&lon=" + gps.getLongitude() +"&appid=YOUR_OPENWEATHERMAP_APP_ID";

                HttpGet httpGet = new HttpGet(api_url);
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");
                HttpResponse response = httpclient.execute(httpGet);

                int status = response.getStatusLine().getStatusCode();
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(responseData);

                // A non-200 reply leaves the earlier CurrentDay in place and does not change
                // countValues.
                if (status == 200)
                {
                    SharedPreferences.Editor editor = mainPref.edit();
                    editor.putString("CurrentDay", obj.toString());
                    editor.commit();
                }
            }
            catch (Exception e1)
            {
                // Any exception in either download lands here, including network errors, and marks
                // the run as failed. If the forecast step threw, the current-weather request is
                // skipped.
                countValues = 0;
                message = "Some Error Occurred";
                e1.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

                // At latitude 0 a fresh task starts after LOCATION_RETRY_DELAY, and this repeats
                // until a nonzero latitude arrives. Otherwise a failed download is reported,
                // MainScreen opens and this activity finishes, so Back does not return here.
                if (gps.getLatitude() == 0)
                {
                    // The Handler is created in onPostExecute, which runs on the main thread, so
                    // the retry task is also started from the main thread, as AsyncTask.execute
                    // requires.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            new Process().execute();
                        }
                    }, LOCATION_RETRY_DELAY);
                }
                else
                {
                    if (countValues == 0)
                    {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    Intent intent = new Intent(MainActivity.this, MainScreen.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                }
        }
    }
}
