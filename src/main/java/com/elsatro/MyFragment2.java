/*
 * Builds the second page of the forecast pager, for the day stored under preference key "2". The
 * header and current-conditions panel come from the fifth entry of that array. Like the first
 * page, a Process task builds hourly tiles from getArray in the background and adds them to the
 * adapter when done. The task also collects each tile's whole-degree temperature in a shared list:
 * onPreExecute creates the list, doInBackground fills it, and onPostExecute shows its largest and
 * smallest values as the day's max and min. The back and next arrows both stay visible here.
 */
package com.elsatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment2 extends Fragment {
    Context ctx;
    SharedPreferences mainPref;

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    RecyclerView mRecyclerView;
    private CategoriesAdapter adapter;
    private List<CategoriesItem> feedItemList = new ArrayList<>();
    JSONArray getArray;
    /**
     * Shared by the three task steps. It is re-created in onPreExecute, so each run starts empty,
     * and holds one truncated Celsius value per tile that was built.
     */
    ArrayList<Integer> getMinMaxTmpAccording;
    /**
     * Kept as fields because onPostExecute sets them after onCreateView has returned.
     */
    TextView textView5, textView6;

    public static final MyFragment2 newInstance(String message) {
        MyFragment2 f = new MyFragment2();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    //INITIALIZE CONTEXT FOR FURTHER USE LIKE READING SHARED PREFERENCE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();

    }

    //FUNCTION USED WHEN VIEW CREATION INITIALIZE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //COLLECT SAVED DATA FROM PREFERENCE BY KEY 2 , THIS KEY IS SET FOR IDENTIFICATION OF SECOND DAY DATA
        mainPref = ctx.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        String message = mainPref.getString("2", ""); //GET BASIC DATA
        // SET LAYOUT / LAYOUT REFERENCE
        View v = inflater.inflate(R.layout.myfragment_layout1, container, false);
        //SET DAY NAMES, LOCATION AND SEARCH CONTROL
        try {
            TextView textView2 = (TextView) v.findViewById(R.id.textView2);
            TextView textView3 = (TextView) v.findViewById(R.id.textView3);
            TextView textView11 = (TextView) v.findViewById(R.id.textView11);
            TextView textHeader = (TextView) v.findViewById(R.id.textHeader);
            textView2.setText(mainPref.getString("day1", ""));
            // The neighbours of this page are day1 on the left and day3 on the right, and the
            // header shows day2.
            textView3.setText(mainPref.getString("day3", ""));
            textHeader.setText(mainPref.getString("day2", ""));
            textView11.setText(mainPref.getString("location", ""));
            Button searchView = (Button) v.findViewById(R.id.searchView);
//CONTROL SEARCH FUNCIONALITY FROM SEARCH BUTTON
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainScreen.searchSection();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        //SET BASIC PARAMETERS
        try {
            TextView textView4 = (TextView) v.findViewById(R.id.textView4);
            textView5 = (TextView) v.findViewById(R.id.textView5);
            textView6 = (TextView) v.findViewById(R.id.textView6);
            TextView windSpeed = (TextView) v.findViewById(R.id.textView101);
            TextView humidityText = (TextView) v.findViewById(R.id.textView10);
            // getArray is assigned before the index lookups. If the array has fewer than five
            // entries, getJSONObject(4) throws, but the hourly list still fills from the parsed
            // array.
            getArray = new JSONArray(message);
            JSONObject getParaMeter = getArray.getJSONObject(4); // TAKE 5th ENTRY FOR THE DISPLAYED VALUES
            JSONObject getParaMeterMINTMP = getArray.getJSONObject(0); // TAKE FIRST ENTRY FOR MIN TEMP
            JSONObject getMain = getParaMeter.getJSONObject("main");
            JSONObject getMainMINTMP = getParaMeterMINTMP.getJSONObject("main");

            JSONObject getWind = getParaMeter.getJSONObject("wind");
            Double getHumidity = getMain.getDouble("humidity");
            Double temp = getMain.getDouble("temp");
            Double temp_max = getMain.getDouble("temp_max") - 273.15; //CHANGE KELVIN TO CELSIUS
            Double temp_min = getMainMINTMP.getDouble("temp_min") - 273.15; //CHANGE KELVIN TO CELSIUS
            Double celsius = temp - 273.15;

            // For example, 288.15 K gives 15.0, shown as "15°C". Fractions are truncated, not
            // rounded.
            textView4.setText(celsius.intValue() + "\u00B0C");
            humidityText.setText(getHumidity.intValue() + "%");
            // Metres per second to km/h: a stored speed of 4.0 gives 14.4, shown as "14 km/h".
            Double speed = getWind.getDouble("speed") * 3.6;
            windSpeed.setText(speed.intValue() + " km/h");
            JSONArray weather = getParaMeter.getJSONArray("weather");
            JSONObject getWeatherObject = weather.getJSONObject(0);
            String icon = getWeatherObject.getString("icon");
            RelativeLayout segment = (RelativeLayout) v.findViewById(R.id.segment);
            segment.setBackgroundColor(Color.parseColor(ColorCodes.getColorCode(icon)));
            ImageView imageView4 = (ImageView) v.findViewById(R.id.imageView3);
            String uri = "@mipmap/a" + icon;
            // If no mipmap has this name, the id is 0 and getDrawable throws. The catch leaves the
            // old image, while the colour set above stays.
            int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());
            Drawable res = ctx.getResources().getDrawable(imageResource);
            imageView4.setImageDrawable(res);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //SHOWING DATA ON THE BASIS OF HOURS
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // A fresh list per view creation for the adapter; the background task's items join it
        // in onPostExecute.
        feedItemList = new ArrayList<>();
        adapter = new CategoriesAdapter(ctx, feedItemList);
        mRecyclerView.setAdapter(adapter);
        ImageView imageView2 = (ImageView) v.findViewById(R.id.imageView2);
        ImageView imageButton = (ImageView) v.findViewById(R.id.imageButton);
        //CONTROL PREVIOUS-NEXT USING BUTTONS

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainScreen.backSection();
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainScreen.nextSection();
            }
        });
        // getArray must already be set from the block above, because doInBackground only reads it.
        new MyFragment2.Process().execute();
        return v;
    }


    //SHOWING DATA ON THE BASIS OF HOURS

    private class Process extends AsyncTask<Void, Void, Void> {
        // Filled off the UI thread and handed to the adapter's list in onPostExecute.
        List<CategoriesItem> hourlyItems = new ArrayList<>();
        int countValues = 0;
        String message = "";

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the list exists before the worker
            // adds to it.
            getMinMaxTmpAccording = new ArrayList<Integer>();
        }

        protected Void doInBackground(Void... params) {
            //GET STORED DATA FROM RESPECTIVE JSONSTRING

            try {

                // A failure outside the inner try ends the whole loop, keeping the tiles and
                // temperatures already collected. A failure inside it skips only that entry.
                for (int i = 0; i < getArray.length(); i++) {
                    JSONObject post = getArray.optJSONObject(i);
                    JSONObject getMain = post.getJSONObject("main");
                    JSONArray weather = post.getJSONArray("weather");
                    JSONObject getWeatherObject = weather.getJSONObject(0);
                    String icon = "a" + getWeatherObject.getString("icon");
                    Double temp = getMain.getDouble("temp") - 273.15;
                    String dt_txt = post.getString("dt_txt");
                    String input_date = dt_txt.split(" ")[1];
                    String[] parts1 = input_date.split(":");
                    CategoriesItem item = new CategoriesItem();
                    try {
                        String part1 = parts1[0];
                        int Time = Integer.parseInt(part1);
                        String am_pm = "AM";
                        //EVALUATE INTO AM AND PM AND ALSO CONTROL 12 HOUR FORMAT
                        if (Time == 12) {
                            am_pm = "PM";
                        } else if (Time == 0) {
                            Time = 12;
                        } else if (Time > 12) {
                            Time = Time - 12;
                            am_pm = "PM";
                        }

                        item.setTitle("" + Time + am_pm);
                        String getTime = String.valueOf(Time) + am_pm;

                        // Swaps codes 01 and 02 between their "d" and "n" forms for the four
                        // listed night hours and the four listed day hours. Example: "a02n" at
                        // hour 9 gives "9AM", so the tile uses "a02d".
                        if (getTime.equals("12AM") || getTime.equals("3AM") || getTime.equals("6PM") || getTime.equals("9PM")) //EVALUATE BASED ON ICON AND TIME TO SET NIGHT / DAY
                        {
                            if (icon.equals("a01d")) {
                                icon = "a01n";
                            }
                            if (icon.equals("a02d")) {
                                icon = "a02n";
                            }
                        }
                        if (getTime.equals("3PM") || getTime.equals("12PM") || getTime.equals("6AM") || getTime.equals("9AM")) //EVALUATE BASED ON ICON AND TIME TO SET NIGHT / DAY
                        {
                            if (icon.equals("a01n")) {
                                icon = "a01d";
                            }
                            if (icon.equals("a02n")) {
                                icon = "a02d";
                            }
                        }

                        item.setTemperature("" + temp.intValue() + "\u00B0C");
                        item.setThumbnail(icon);
                        hourlyItems.add(item);
                        // Uses the same truncated value as the tile, and only for entries that
                        // reach this line. Example: 14.8, 17.2 and 11.9 are stored as 14, 17 and
                        // 11.
                        getMinMaxTmpAccording.add(temp.intValue());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            } catch (Exception e) {
                countValues = 0;
                message = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Appends to the list the adapter was built with, then redraws the RecyclerView.
            feedItemList.addAll(hourlyItems);
            adapter.notifyDataSetChanged();

            //SET MINIMUN AND MAXIMUM FORECASTS OF CURRENT DAY BASED ON RETRIEVE DATA FROM ALL THE FORECASTS ACCORDING TO HOURS RANGE

            try {
                // With stored values 14, 17 and 11, max shows "17°" and min shows "11°". If no
                // tile was built, the list is empty, Collections.max throws, and both views keep
                // their layout text.
                textView5.setText(String.valueOf(Collections.max(getMinMaxTmpAccording)) + "\u00B0");
                textView6.setText(String.valueOf(Collections.min(getMinMaxTmpAccording)) + "\u00B0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
