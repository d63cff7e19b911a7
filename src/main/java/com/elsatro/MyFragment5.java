/*
 * Shows one forecast page built from a JSON array string kept in shared preferences under key "5".
 * onCreateView fills the header (temperature, humidity, wind, colour and icon) from element 4,
 * takes the low from element 0, and parses the array into getArray. It then starts Process, which
 * turns every entry into an hourly card for a horizontal RecyclerView and writes the high and low
 * into textView5 and textView6. ctx must be set in onCreate before the view is built, and
 * getArray, the text views and feedItemList are shared with the task.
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

public class MyFragment5 extends Fragment{

    /**
     * Argument-bundle key under which newInstance stores its message.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Set from getActivity() in onCreate; onCreateView and the adapter depend on it being set
     * first.
     */
    Context ctx;
    RecyclerView mRecyclerView;
    private List<CategoriesItem> feedItemList = new ArrayList<CategoriesItem>();
    private CategoriesAdapter adapter;
    /**
     * Truncated Celsius temperature of each entry that became a card. It is recreated in
     * onPreExecute, filled off the UI thread, then read for the high and low.
     */
    ArrayList<Integer> getMinMaxTmpAccording;
    /**
     * Fields rather than locals because onPostExecute writes the high and low into them after the
     * task finishes.
     */
    TextView textView5,textView6;
    /**
     * Parsed in onCreateView and walked again by the background task; if parsing throws, it keeps
     * whatever value it had before.
     */
    JSONArray getArray;
    SharedPreferences mainPref;
    public MyFragment5()
    {
        super();
    }
    /**
     * Stores message under EXTRA_MESSAGE in the arguments bundle, which the framework keeps when
     * it re-creates the fragment.
     */
    public static final MyFragment5 newInstance(String message)
    {
        MyFragment5 f = new MyFragment5();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx=getActivity();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainPref=ctx.getSharedPreferences(HostUrl.prefName,Context.MODE_PRIVATE);
        // An empty default makes the JSONArray constructor below throw, so the whole forecast
        // block is skipped and its views stay unset.
        String message=mainPref.getString("5","");

        View v = inflater.inflate(R.layout.myfragment_layout1, container, false);
        // A failure here, such as a missing view, is only logged and does not stop the forecast
        // block below.
        try
        {
            TextView textView2, textView3, textView11,textHeader;
            textView2 = (TextView) v.findViewById(R.id.textView2);
            textView3 = (TextView) v.findViewById(R.id.textView3);
            textView3.setVisibility(View.INVISIBLE);
            textView11 = (TextView) v.findViewById(R.id.textView11);
            textHeader  = (TextView) v.findViewById(R.id.textHeader);
            textView2.setText(mainPref.getString("day4",""));
            textView3.setText(mainPref.getString("day2",""));
            textHeader.setText(mainPref.getString("day5",""));
            textView11.setText(mainPref.getString("location",""));
            Button searchView = (Button) v.findViewById(R.id.searchView);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainScreen.searchSection();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            TextView textView4,textView101,textView10;
            textView4 = (TextView) v.findViewById(R.id.textView4);

            textView5 = (TextView) v.findViewById(R.id.textView5);
            textView6 = (TextView) v.findViewById(R.id.textView6);
            textView101 = (TextView) v.findViewById(R.id.textView101);
            textView10 = (TextView) v.findViewById(R.id.textView10);

            getArray=new JSONArray(message);

            // Current conditions come from element 4 and the low from element 0's temp_min; an
            // array with fewer than five entries throws and skips the rest of this block.
            JSONObject getParaMeter=getArray.getJSONObject(4);
            JSONObject getParaMeterMINTMP=getArray.getJSONObject(0);

            JSONObject getMain=getParaMeter.getJSONObject("main");
            JSONObject getMainMINTMP=getParaMeterMINTMP.getJSONObject("main");

            JSONObject getWind = getParaMeter.getJSONObject("wind");
            Double getHumidity=getMain.getDouble("humidity");
            Double temp=getMain.getDouble("temp");
            Double temp_max=getMain.getDouble("temp_max")-273.15;
            Double temp_min=getMainMINTMP.getDouble("temp_min")-273.15;
            // Kelvin to Celsius: 293.15 becomes 20.0. intValue truncates toward zero, so 273.65
            // shows as "0°C".
            temp=temp-273.15;

            textView4.setText(String.valueOf(temp.intValue())+"\u00B0C");
            textView10.setText(String.valueOf(getHumidity.intValue())+"%");

            Double windSpeed = getWind.getDouble("speed");
            // Metres per second to km/h: 5.0 * 3.6 = 18.0, which shows as "18 km/h".
            windSpeed = windSpeed*3.6;

            textView101.setText(String.valueOf(windSpeed.intValue())+" km/h");

            JSONArray getWeather_array = getParaMeter.getJSONArray("weather");

            JSONObject getWeatherObject = getWeather_array.getJSONObject(0);
            String icon = getWeatherObject.getString("icon");
            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.segment);
            // The same icon code picks both the background colour and the image; if
            // Color.parseColor rejects the returned string it throws and the image below is not
            // set.
            relativeLayout.setBackgroundColor(Color.parseColor(ColorCodes.getColorCode(icon)));

            ImageView imageView=(ImageView) v.findViewById(R.id.imageView3);
            // For icon code X the name is "@mipmap/aX". An unknown name gives id 0, getDrawable
            // then throws Resources.NotFoundException and the catch leaves the image unset.
            String drawableResourceName = "@mipmap/a"+icon;
            int resourceId = ctx.getResources().getIdentifier(drawableResourceName, null, ctx.getPackageName());
            Drawable drawable = ctx.getResources().getDrawable(resourceId);
            imageView.setImageDrawable(drawable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Horizontal and not reversed, so cards run left to right in the array's order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView = (RecyclerView)v. findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is bound to this new list, and the background task's items join the same
        // field in onPostExecute.
        feedItemList = new ArrayList<CategoriesItem>();
        adapter = new CategoriesAdapter(ctx, feedItemList);
        mRecyclerView.setAdapter(adapter);
        ImageView imageView2=(ImageView) v.findViewById(R.id.imageView2);
        ImageView imageButton=(ImageView) v.findViewById(R.id.imageButton);
        // The next arrow is hidden while the back arrow stays clickable.
        imageButton.setVisibility(View.INVISIBLE);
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

        // Started last, so getArray, the adapter and textView5/textView6 are all assigned before
        // the task reads or writes them.
        Process process = new Process();
        process.execute();

        return v;
    }
    /**
     * Builds one card per forecast entry off the UI thread, then publishes the cards and the
     * high/low on the UI thread.
     */
    private class Process extends AsyncTask<Void, Void, Void>
    {
        // Filled off the UI thread and handed to the adapter's list in onPostExecute.
        List<CategoriesItem> hourlyItems = new ArrayList<CategoriesItem>();
        int countValues=0;
        String message="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so each run starts with an empty
            // min/max list.
            getMinMaxTmpAccording =new ArrayList<Integer>();
        }
        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // If getArray is null or an entry lacks main, weather or dt_txt, the outer catch
                // ends the loop; cards already built are kept.
                for (int i = 0; i < getArray.length(); i++)
                {
                    JSONObject post = getArray.optJSONObject(i);
                    JSONObject getMain=post.getJSONObject("main");
                    JSONArray getWeather_array = post.getJSONArray("weather");

                    JSONObject getWeatherObject = getWeather_array.getJSONObject(0);
                    String icon = getWeatherObject.getString("icon");
                    icon = "a"+icon;
                    Double temp=getMain.getDouble("temp")-273.15;

                    String getDate=post.getString("dt_txt");
                    // A dt_txt of the form "<date> 15:00:00" gives time "15:00:00" and hour "15".
                    // Without a space, dateArray[1] throws into the outer catch.
                    String dateArray[]=getDate.split(" ");
                    String time=dateArray[1];
                    String timeArray[]=time.split(":");

                    CategoriesItem item = new CategoriesItem();
                    try
                    {
                        // 24-hour to 12-hour: 0 gives 12AM, 12 gives 12PM, 15 gives 3PM, 9 gives
                        // 9AM. A parse failure skips only this entry.
                        int Time = Integer.parseInt(timeArray[0]);
                        String am_pm = "AM";
                        if(Time == 12) {
                            am_pm = "PM";
                        } else if(Time == 0) {
                            Time = 12;
                        } else if(Time > 12) {
                            Time = Time - 12;
                            am_pm = "PM";
                        }
                        item.setTitle(""+Time+am_pm);
                        String getTime=String.valueOf(Time)+am_pm;
                        // At these hours the d-suffixed 01 and 02 icons switch to their n
                        // variants, and at the hours below the reverse happens; other icons and
                        // hours keep their suffix.
                        if (getTime.equals("12AM")||getTime.equals("3AM")||getTime.equals("6PM")||getTime.equals("9PM"))
                        {
                            if (icon.equals("a01d"))
                                icon="a01n";
                            if (icon.equals("a02d"))
                                icon="a02n";
                        }
                        if (getTime.equals("3PM")||getTime.equals("12PM")||getTime.equals("6AM")||getTime.equals("9AM"))
                        {
                            if (icon.equals("a01n"))
                                icon="a01d";
                            if (icon.equals("a02n"))
                                icon="a02d";
                        }
                        item.setTemperature(temp.intValue()+"\u00B0C");
                        item.setThumbnail(icon);
                        hourlyItems.add(item);
                        // Added only alongside its card, so the high and low cover exactly the
                        // cards shown.
                        getMinMaxTmpAccording.add(temp.intValue());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                // Records an error text for any failure outside the per-entry try; cards built
                // before it stay in hourlyItems.
                countValues=0;
                message="Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            feedItemList.addAll(hourlyItems);
            adapter.notifyDataSetChanged();
            try
            {
                // High and low over the cards' truncated temperatures. With no cards
                // Collections.max throws NoSuchElementException, which is caught, so textView5/6
                // keep their text.
                textView5.setText(String.valueOf(Collections.max(getMinMaxTmpAccording))+"\u00B0");
                textView6.setText(String.valueOf(Collections.min(getMinMaxTmpAccording))+"\u00B0");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
