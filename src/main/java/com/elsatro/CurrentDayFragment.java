/*
 * Shows today's weather from the raw current-weather JSON that MainActivity stores under the
 * CurrentDay preference key. onCreate keeps the activity as the context. onCreateView reads the
 * stored text, inflates current_day and makes the large icon advance MainScreen, then
 * showCurrentWeather fills the views from the parsed JSON. A missing field or unknown icon name
 * stops the fill in the catch, so the views set before that point keep their new values and the
 * rest keep their layout defaults.
 */
package com.elsatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentDayFragment extends Fragment
{

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Kept per instance, so no Activity or view outlives its fragment. Each onCreate and
     * onCreateView overwrites these fields, and showCurrentWeather needs both to have run first.
     */
    View v;
    Context ctx;
    /**
     * Static, so every instance shares one reference. Each onCreateView reassigns it before
     * showCurrentWeather reads the saved location name from it.
     */
    static SharedPreferences mainPref;

    static String message = "";

    public static final CurrentDayFragment newInstance(String message) {
        CurrentDayFragment f = new CurrentDayFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so ctx is set by the time the preferences, resources and
        // GPSTracker need it.
        ctx = getActivity();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainPref = ctx.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        // An empty or absent value makes the JSON parse in showCurrentWeather throw, so the layout
        // keeps its default contents.
        message = mainPref.getString("CurrentDay", "");

        v = inflater.inflate(R.layout.current_day, container, false);

        ImageView imageView4 = (ImageView) v.findViewById(R.id.imageView4);

        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MainScreen.nextSection();
            }
        });

        System.out.println("#################");
        // Runs only after v is inflated, because showCurrentWeather finds every view through v.
        showCurrentWeather(message);

        return v;
    }

    public void showCurrentWeather(String message)
    {
        try
        {
            JSONObject getParaMeter = new JSONObject(message);
            JSONObject getMain = getParaMeter.getJSONObject("main");
            Double temp = getMain.getDouble("temp");
            // The response gives kelvin, so subtracting 273.15 gives Celsius, and intValue
            // truncates toward zero. For example, 300.65 becomes 27.5 and shows as 27°, and 272.65
            // becomes -0.5 and shows as 0°.
            Double temp_max = getMain.getDouble("temp_max") - 273.15;
            Double temp_min = getMain.getDouble("temp_min") - 273.15;

            Double celsius = temp - 273.15;
            TextView dayNmae = (TextView) v.findViewById(R.id.dayNmae);

            TextView mainTemp = (TextView) v.findViewById(R.id.mainTemp);
            TextView textView5 = (TextView) v.findViewById(R.id.textView5);
            TextView textView6 = (TextView) v.findViewById(R.id.textView6);
            TextView dayType = (TextView) v.findViewById(R.id.dayType);
            TextView textView61 = (TextView) v.findViewById(R.id.textView61);

            textView5.setText(temp_max.intValue() +"°");
            textView6.setText(temp_min.intValue() +"°");
            mainTemp.setText(celsius.intValue() +"°C");


            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            System.out.println(new SimpleDateFormat("EE", Locale.ENGLISH).format(date.getTime()));
            System.out.println(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date.getTime()));
            // The day name comes from the device clock, not the response, and the fixed English
            // locale keeps it in English whatever the device language is.
            dayNmae.setText(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date.getTime()));

            JSONArray getWeather = getParaMeter.getJSONArray("weather");

            // An empty weather array skips the description here, but the getJSONObject(0) below
            // then throws, so the location text is set but the background and icon stay as they
            // were.
            if (getWeather.length() != 0)
            {
                JSONObject getWeatherObject = getWeather.getJSONObject(0);
                String description = getWeatherObject.getString("description");
                dayType.setText(description);
            }

            GPSTracker gps = new GPSTracker(ctx);

            // The locality MainActivity saved under location, or empty text if none was ever
            // saved.
            textView61.setText(mainPref.getString("location", ""));

            gps.stopUsingGPS();

            JSONObject getWeatherObject = getWeather.getJSONObject(0);
            String icon = getWeatherObject.getString("icon");

            RelativeLayout segment = (RelativeLayout) v.findViewById(R.id.segment);
            segment.setBackgroundColor(Color.parseColor(ColorCodes.getColorCode(icon)));

            ImageView imageView4 = (ImageView) v.findViewById(R.id.imageView4);

            // Icon drawables are named a followed by the code, so icon 10d looks up @mipmap/a10d.
            // A missing name gives identifier 0, and getDrawable(0) throws into the catch.
            String uri = "@mipmap/a"+icon;

            System.out.println(uri);

            int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());

            Drawable res = ctx.getResources().getDrawable(imageResource);
            imageView4.setImageDrawable(res);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
