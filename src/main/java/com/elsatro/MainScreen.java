package com.elsatro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Pages through today (CurrentDayFragment) and days 1 to 5 (MyFragment1 to MyFragment5). The pages
 * reach the pager and the search section through the static methods, so those work on the fields
 * that the latest onCreate set.
 */
public class MainScreen extends AppCompatActivity
{
    static Context ctx;
    static ViewPager pager;
    static ListView searchList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        ctx = MainScreen.this;
        searchList = (ListView) findViewById(R.id.searchList);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(CurrentDayFragment.newInstance("CurrentDay"));
        fragments.add(MyFragment1.newInstance("1"));
        fragments.add(MyFragment2.newInstance("2"));
        fragments.add(MyFragment3.newInstance("3"));
        fragments.add(MyFragment4.newInstance("4"));
        fragments.add(MyFragment5.newInstance("5"));

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new MyPageAdapter(getSupportFragmentManager(), fragments));
    }

    // The pager keeps the page within its first and last one.
    public static void nextSection()
    {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public static void backSection()
    {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    // Opens the list of places, or closes it when it is open.
    public static void searchSection()
    {
        searchList.setVisibility(searchList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the search list with one row per place of the history that MainActivity stores under
     * "locationHistroy". No stored history gives an empty list.
     */
    public static void showSearch()
    {
        ArrayList<ReciverTrackDeliveryDetails> places = new ArrayList<ReciverTrackDeliveryDetails>();
        try
        {
            JSONArray history = new JSONArray(ctx.getSharedPreferences(HostUrl.prefName, MODE_PRIVATE).getString("locationHistroy", "[]"));
            for (int i = 0; i < history.length(); i++)
            {
                ReciverTrackDeliveryDetails place = new ReciverTrackDeliveryDetails();
                place.setLocationAddress(history.getString(i));
                places.add(place);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        searchList.setAdapter(new ReciverTrackDeliveryAdapter(ctx, R.layout.item_track_delivery, places));
    }

    private class MyPageAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragments;

        MyPageAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }
    }
}
