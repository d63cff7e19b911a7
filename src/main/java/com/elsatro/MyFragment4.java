/*
 * Shows the next forecast page from the JSON array that SharedPreferences holds under key "4",
 * using the same layout as the page before it. onCreateView sets the day labels, shows the
 * conditions of array element 4 and hooks the search, back and next controls to static MainScreen
 * calls. It then starts Process, which turns every element into an hourly CategoriesItem and
 * records its temperature in a shared list. onPostExecute adds the items to the list behind the
 * adapter and shows the extreme temperatures. getArray must be assigned before Process runs,
 * because the task reads it.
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

public class MyFragment4 extends Fragment {
  
  /**
   * Bundle key for the message newInstance places in the fragment arguments.
   */
  public static final String   EXTRA_MESSAGE = "EXTRA_MESSAGE";
  RecyclerView                 mRecyclerView;
  private CategoriesAdapter    adapter;
  private List<CategoriesItem> feedItemList  = new ArrayList<CategoriesItem>();
  Context                      ctx;
  TextView                     textView5, textView6;
  SharedPreferences            mainPref;
  /**
   * Parsed array shared with Process; if a later parse fails, the earlier value stays in place.
   */
  JSONArray                    getArray;
  /**
   * One whole-degree temperature per listed item, rebuilt in onPreExecute on each run.
   */
  ArrayList<Integer>           getMinMaxTmpAccording;
  
  public static final MyFragment4 newInstance(String message) {
    MyFragment4 f = new MyFragment4();
    Bundle bdl = new Bundle(1);
    bdl.putString(EXTRA_MESSAGE, message);
    f.setArguments(bdl);
    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreateView relies on this, since the lifecycle calls onCreate first.
    ctx = getActivity();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainPref = ctx.getSharedPreferences(HostUrl.prefName, ctx.MODE_PRIVATE);
    // An absent key gives "", which makes new JSONArray throw and skips the current-conditions
    // block.
    String message = mainPref.getString("4", "");
    final View v = inflater.inflate(R.layout.myfragment_layout1, container, false);
    
    try {
      final TextView textView2 = (TextView) v.findViewById(R.id.textView2);
      final TextView textView3 = (TextView) v.findViewById(R.id.textView3);
      final TextView textView11 = (TextView) v.findViewById(R.id.textView11);
      final TextView textHeader=(TextView)v.findViewById(R.id.textHeader);
      // Labels read "day3" and "day5", on either side of the header's "day4".
      textView2.setText(mainPref.getString("day3", ""));
      textView3.setText(mainPref.getString("day5", ""));
      textHeader.setText(mainPref.getString("day4", ""));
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
    
    // Kept apart from the label block, so one failing does not prevent the other.
    try {
      final TextView textView4 = (TextView) v.findViewById(R.id.textView4);
      textView5 = (TextView) v.findViewById(R.id.textView5);
      textView6 = (TextView) v.findViewById(R.id.textView6);
      final TextView windSpeed = (TextView) v.findViewById(R.id.textView101);
      final TextView humidityText = (TextView) v.findViewById(R.id.textView10);
      
      // Set before index 4 is read, so a short array still reaches Process even though the lookup
      // below throws.
      getArray = new JSONArray(message);
      
      JSONObject getParaMeter = getArray.getJSONObject(4);
      JSONObject getParaMeterMINTMP = getArray.getJSONObject(0);
      
      JSONObject getMain = getParaMeter.getJSONObject("main");
      JSONObject getMainMINTMP = getParaMeterMINTMP.getJSONObject("main");
      JSONObject getWind = getParaMeter.getJSONObject("wind");
      
      Double getHumidity = getMain.getDouble("humidity");
      Double temp = getMain.getDouble("temp");
      Double maxTmp = getMain.getDouble("temp_max") - 273.15;
      Double minTmp = getMainMINTMP.getDouble("temp_min") - 273.15;
      // Kelvin to Celsius: 280.4 becomes 7.25 and displays as "7°C", because intValue truncates.
      temp = (temp - 273.15);
      textView4.setText(temp.intValue() + "°C");
      
      // The fraction is dropped, so 64.9 shows as "64%".
      humidityText.setText(getHumidity.intValue() + "%");
      
      Double getedSpeed = getWind.getDouble("speed");
      // Metres per second to km/h: a speed of 5 becomes 18.0 and displays as "18 km/h".
      getedSpeed = getedSpeed * 3.6;
      windSpeed.setText(getedSpeed.intValue() + " km/h");
      JSONArray weather = getParaMeter.getJSONArray("weather");
      JSONObject getWeatherObject = weather.getJSONObject(0);
      String icon = getWeatherObject.getString("icon");
      
      RelativeLayout segment = (RelativeLayout) v.findViewById(R.id.segment);
      // If parseColor rejects the colour code, the exception also skips the icon lookup that
      // follows.
      segment.setBackgroundColor(Color.parseColor(ColorCodes.getColorCode(icon)));
      ImageView imageView4 = (ImageView) v.findViewById(R.id.imageView3);
      
      // An icon "04n" gives "a04n". If the mipmap is not found, getIdentifier returns 0 and
      // getDrawable throws, so the image keeps its inflated content.
      String uri = "@mipmap/a" + icon;
      int imageResource = ctx.getResources().getIdentifier(uri, null, ctx.getPackageName());
      Drawable res = ctx.getResources().getDrawable(imageResource);
      imageView4.setImageDrawable(res);
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
    mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
    mRecyclerView.setLayoutManager(layoutManager);
    // The list given to the adapter here is the one onPostExecute appends to before
    // notifyDataSetChanged.
    feedItemList = new ArrayList<>();
    adapter = new CategoriesAdapter(ctx, feedItemList);
    mRecyclerView.setAdapter(adapter);
    ImageView imageView2 = (ImageView) v.findViewById(R.id.imageView2);
    ImageView imageButton = (ImageView) v.findViewById(R.id.imageButton);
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
    // getArray is already assigned at this point, which Process depends on.
    new Process().execute();
    return v;
  }


  private class Process extends AsyncTask<Void, Void, Void> {
    // Filled off the UI thread and handed to the adapter's list in onPostExecute.
    List<CategoriesItem> hourlyItems = new ArrayList<CategoriesItem>();
    int    countValues = 0;
    String message     = "";
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Runs on the UI thread before the background work, so the list starts empty on each run.
      getMinMaxTmpAccording = new ArrayList<Integer>();
    }
    
    @Override
    protected Void doInBackground(Void... arg0) {
      try {
        
        // A missing field outside the inner try stops the loop, and items collected up to then are
        // still shown.
        for (int i = 0; i < getArray.length(); i++) {
          
          JSONObject post = getArray.optJSONObject(i);
          JSONObject getMain = post.getJSONObject("main");
          JSONArray weather = post.getJSONArray("weather");
          JSONObject getWeatherObject = weather.getJSONObject(0);
          String iconValue = getWeatherObject.getString("icon");
          iconValue = "a" + iconValue;
          Double temperature = getMain.getDouble("temp") - 273.15;
          String date = post.getString("dt_txt");
          // Takes the time after the space; "21:00:00" splits into parts1 with "21" first.
          String date_by_colon = date.split(" ")[1];
          String[] parts1 = date_by_colon.split(":");
          
          CategoriesItem item = new CategoriesItem();
          
          try {
            // Trace: 21 becomes 9 with "PM", 0 becomes "12AM", 12 keeps "PM", and 6 stays "6AM".
            int Time = Integer.parseInt(parts1[0]);
            String am_pm = "AM";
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
            // Night hours 12AM, 3AM, 6PM and 9PM switch day icons 01 and 02 to night ones; other
            // icons and hours are left alone.
            if (getTime.equals("12AM") || getTime.equals("3AM") || getTime.equals("6PM") || getTime.equals("9PM")) {
              
              if (iconValue.equals("a01d")) iconValue = "a01n";
              if (iconValue.equals("a02d")) iconValue = "a02n";
              
            }
            // Day hours 6AM, 9AM, 12PM and 3PM switch night icons 01 and 02 to day ones, so "a01n"
            // at 9AM becomes "a01d".
            if (getTime.equals("3PM") || getTime.equals("12PM") || getTime.equals("6AM") || getTime.equals("9AM")) {
              if (iconValue.equals("a01n")) iconValue = "a01d";
              if (iconValue.equals("a02n")) iconValue = "a02d";
            }
            item.setTemperature(temperature.intValue() + "°C");
            item.setThumbnail(iconValue);
            hourlyItems.add(item);
            // Kept in step with hourlyItems so the max and min match the listed items.
            getMinMaxTmpAccording.add(temperature.intValue());
            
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
    
    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      
      // Happens on the UI thread, after every item has been built in the background.
      feedItemList.addAll(hourlyItems);
      adapter.notifyDataSetChanged();
      try {
        // textView5 gets the maximum and textView6 the minimum: 7, 4 and 11 give "11°" and "4°".
        // An empty list makes Collections.max throw, and the catch leaves both labels unchanged.
        textView5.setText(Collections.max(getMinMaxTmpAccording)+"°");
        textView6.setText(Collections.min(getMinMaxTmpAccording)+"°");
      } catch (Exception e) {
        e.printStackTrace();
      }
      
    }
    
  }
}
