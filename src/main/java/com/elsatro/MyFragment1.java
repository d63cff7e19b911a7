/*
 * Builds the first page of a day-by-day forecast pager from forecast JSON kept in shared
 * preferences. onCreate must run first, because onCreateView reads preferences and resources
 * through the activity context stored there. onCreateView fills the header from the day names and
 * location, fills the current-conditions panel from the "CurrentDay" entry, and parses the array
 * stored under key "1" into the shared field getArray. It then starts a Process task, which turns
 * each array entry into an hourly tile off the UI thread and hands the tiles to the RecyclerView's
 * adapter when it finishes. Search and back/next taps go to static MainScreen methods.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//CLASS TO SHOW THE FIRST DAY'S FORECASTS BY HOURS
public class MyFragment1 extends Fragment {
    /**
     * Set from the host activity in onCreate and used in onCreateView for preferences, resources
     * and the package name.
     */
    Context ctx;
    SharedPreferences mainPref;

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    RecyclerView mRecyclerView;
    private CategoriesAdapter adapter;
    private List<CategoriesItem> feedItemList = new ArrayList<>();
    /**
     * The hourly array for this page. onCreateView writes it before starting the task, and
     * doInBackground reads it. If parsing fails on first creation it stays null, so the loop's
     * length call throws, the outer catch absorbs it, and the list stays empty.
     */
    JSONArray getArray;

    /**
     * Creates the fragment with message stored in its argument bundle under EXTRA_MESSAGE.
     * Arguments set this way are kept by the framework when the fragment is re-created.
     */
    public static final MyFragment1 newInstance(String message) {
        MyFragment1 f = new MyFragment1();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainPref = ctx.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        // A stored value that is not a JSON array makes the parsing blocks below fall into their
        // catch, leaving those views at their layout defaults.
        String message = mainPref.getString("1", ""); //STORED FORECASTS DATA
        View v = inflater.inflate(R.layout.myfragment_layout1, container, false);
        MainScreen.showSearch();
        //SET LOCATION,DATE NAVIGATION CONTROL ETC
        try {
            TextView textView2 = (TextView) v.findViewById(R.id.textView2);
            TextView textView3 = (TextView) v.findViewById(R.id.textView3);
            TextView textView11 = (TextView) v.findViewById(R.id.textView11);
            TextView textHeader = (TextView) v.findViewById(R.id.textHeader);
            // On this page the left label shows day1 and the right label shows day2. The header
            // also shows day1, because this page is the first day.
            textView2.setText(mainPref.getString("day1", ""));
            textView3.setText(mainPref.getString("day2", ""));
            textHeader.setText(mainPref.getString("day1", ""));
            textView11.setText(mainPref.getString("location", ""));
            Button searchView = (Button) v.findViewById(R.id.searchView);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainScreen.searchSection();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        //GET CURRENT HUMIDITY
        try {
            // Shows the first entry's humidity as a bare number. The CurrentDay block below
            // overwrites the same view with a "%" form, but only if that block gets that far.
            JSONArray getArray = new JSONArray(message);
            JSONObject getParaMeter = getArray.getJSONObject(0);
            JSONObject getMain = getParaMeter.getJSONObject("main");
            Double getHumidity = getMain.getDouble("humidity");
            String dt_txt = getParaMeter.getString("dt_txt");
            TextView humidityText = (TextView) v.findViewById(R.id.textView10);
            humidityText.setText("" + getHumidity.intValue());
            // Keeps only the date part before the first space of dt_txt and parses it as
            // yyyy-MM-dd. A parse failure ends this block after humidity is already shown.
            String input_date = dt_txt.split(" ")[0];
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            Date dt1 = format1.parse(input_date);
            DateFormat format2 = new SimpleDateFormat("EEE");
            format2.format(dt1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //NEXT-PREVIOUS BUTTON CONTROL
        ImageView imageView2 = (ImageView) v.findViewById(R.id.imageView2);
        ImageView imageButton = (ImageView) v.findViewById(R.id.imageButton);
        // This is the first page, so the back arrow and its day label are hidden. The back
        // listener is still attached below.
        imageView2.setVisibility(View.INVISIBLE);
        TextView textView2 = (TextView) v.findViewById(R.id.textView2);
        textView2.setVisibility(View.INVISIBLE);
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

        //GET STORED DATA REGARDING CURRENT DAY
        try {
            JSONObject getParaMeter = new JSONObject(mainPref.getString("CurrentDay", ""));
            JSONObject getMain = getParaMeter.getJSONObject("main");
            Double temp = getMain.getDouble("temp");
            // Values are in kelvin. For example, 300.15 gives 27.0, shown as "27°". intValue
            // truncates toward zero, so 299.9 gives 26.75, shown as "26".
            Double temp_max = getMain.getDouble("temp_max") - 273.15;
            Double temp_min = getMain.getDouble("temp_min") - 273.15;
            Double celsius = temp - 273.15;
            TextView textView4 = (TextView) v.findViewById(R.id.textView4);
            TextView textView5 = (TextView) v.findViewById(R.id.textView5);
            TextView textView6 = (TextView) v.findViewById(R.id.textView6);
            TextView view1 = (TextView) v.findViewById(R.id.dayType);
            TextView view2 = (TextView) v.findViewById(R.id.textView61);
            TextView windSpeed = (TextView) v.findViewById(R.id.textView101);
            TextView humidityText = (TextView) v.findViewById(R.id.textView10);

            textView5.setText(temp_max.intValue() + "\u00B0");
            textView6.setText(temp_min.intValue() + "\u00B0");
            // Max and min are set but hidden on this page. MyFragment2 fills the same views from
            // its hourly data instead.
            textView5.setVisibility(View.GONE);
            textView6.setVisibility(View.GONE);
            textView4.setText(celsius.intValue() + "\u00B0C");
            Double getHumidity = getMain.getDouble("humidity");
            humidityText.setText(getHumidity.intValue() + "%");
            JSONObject getWind = getParaMeter.getJSONObject("wind");
            // Metres per second to km/h: a stored speed of 5.0 gives 18.0, shown as "18 km/h".
            Double speed = getWind.getDouble("speed") * 3.6;
            windSpeed.setText(speed.intValue() + " km/h");
            JSONArray weather = getParaMeter.getJSONArray("weather");
            JSONObject getWeatherObject = weather.getJSONObject(0);
            String icon = getWeatherObject.getString("icon");
            RelativeLayout segment = (RelativeLayout) v.findViewById(R.id.segment);
            // The background colour is applied before the image lookup, so it stays even if the
            // image step below fails.
            segment.setBackgroundColor(Color.parseColor(ColorCodes.getColorCode(icon)));
            ImageView imageView4 = (ImageView) v.findViewById(R.id.imageView3);
            //TO SET THE WEATHER IMAGE BASED ON CURRENT ICON NAME
            String uri = "@mipmap/a" + icon;
            // Looks up the resource named "a" plus the icon code in mipmap. If no such resource
            // exists, the id is 0 and getDrawable throws; the catch absorbs it and the old image
            // stays.
            int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());
            Drawable res = ctx.getResources().getDrawable(imageResource);
            imageView4.setImageDrawable(res);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //INITIALIZATION FOR FORECASTS BY HOURS FOR SELECTED DAY
        try {

            // Parsed again into the field here so getArray is ready before execute below.
            // doInBackground only reads this field.
            getArray = new JSONArray(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // The list's layout manager scrolls horizontally, so the hourly tiles run left to right.
        mRecyclerView.setLayoutManager(layoutManager);
        // A fresh list each time the view is created, so a re-created view does not keep old
        // items. The adapter holds this list; the background task's items join it in
        // onPostExecute.
        feedItemList = new ArrayList<>();
        adapter = new CategoriesAdapter(ctx, feedItemList);
        mRecyclerView.setAdapter(adapter);
        // The task reads getArray on a worker thread and then updates the adapter on the UI
        // thread. A new task starts on every view creation.
        new MyFragment1.Process().execute();
        return v;
    }


    /**
     * Background step that turns each entry of getArray into a CategoriesItem with a 12-hour
     * title, a Celsius temperature and an icon name adjusted for night or day.
     */
    private class Process extends AsyncTask<Void, Void, Void> {
        // Filled off the UI thread and handed to the adapter's list in onPostExecute.
        List<CategoriesItem> hourlyItems = new ArrayList<>();
        int countValues = 0;
        String message = "";

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Void doInBackground(Void... params) {
            //GET STORED DATA FROM RESPECTIVE JSONSTRING

            try {
                // A failure outside the inner try (missing main, weather or time part) jumps to
                // the outer catch and ends the loop, keeping the tiles already built. A failure
                // inside the inner try drops only that entry.
                for (int i = 0; i < getArray.length(); i++) {
                    JSONObject post = getArray.optJSONObject(i);
                    JSONObject getMain = post.getJSONObject("main");
                    JSONArray weather = post.getJSONArray("weather");
                    JSONObject getWeatherObject = weather.getJSONObject(0);
                    String icon = "a" + getWeatherObject.getString("icon");
                    Double temp = getMain.getDouble("temp") - 273.15;
                    String dt_txt = post.getString("dt_txt");
                    // Takes the time after the space in dt_txt. Split on ":", its first field is
                    // the hour.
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
                        // At these four hours, codes 01 and 02 ending in "d" switch to their "n"
                        // form, and the next check does the reverse at four other hours. Example:
                        // "a01d" at hour 21 gives "9PM", so the tile uses "a01n". Other hours and
                        // codes are left as they are.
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
                        // The thumbnail keeps the "a" prefix added above. The header panel instead
                        // adds "a" while building its resource URI.
                        item.setThumbnail(icon);
                        hourlyItems.add(item);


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

            // Runs on the UI thread. It appends to the list given to the adapter's constructor,
            // then notifies the adapter so the RecyclerView redraws.
            feedItemList.addAll(hourlyItems);
            adapter.notifyDataSetChanged();
        }
    }
}
