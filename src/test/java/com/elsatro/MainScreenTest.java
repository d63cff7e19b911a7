/*
 * Checks MainScreen's pager and its search list under Robolectric. It covers the order of the six
 * pages, paging by MainScreen's static methods and by the pages' arrows, and the list of stored
 * places that a page's search button shows and hides. The static methods act on the screen built
 * last, which in each test is the one it has just built.
 */
package com.elsatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    /** Turns the pager to a page and returns that page's view. */
    static View page(MainScreen screen, int position)
    {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Idles the main looper so the pager's fragment transaction commits and the page's view
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, which is how this finds it.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    @Test
    public void arrowsPageThroughTheSixPagesAndStopAtTheEnds()
    {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        Class<?>[] pages = new Class<?>[adapter.getCount()];
        for (int i = 0; i < pages.length; i++)
            pages[i] = adapter.getItem(i).getClass();
        assertArrayEquals(new Class<?>[]{CurrentDayFragment.class, MyFragment1.class, MyFragment2.class,
                MyFragment3.class, MyFragment4.class, MyFragment5.class}, pages);

        MainScreen.backSection();
        // On the first page, going back leaves the pager at 0.
        assertEquals(0, pager.getCurrentItem());
        MainScreen.nextSection();
        // Starts from page 1 and clicks the forward arrow of pages 1 to 4 in turn, ending on page
        // 5.
        for (int position = 1; position < 5; position++)
        {
            page(screen, position).findViewById(R.id.imageButton).performClick();
            assertEquals(position + 1, pager.getCurrentItem());
        }
        MainScreen.nextSection();
        // On the last page, going forward leaves the pager at 5.
        assertEquals(5, pager.getCurrentItem());
        // The back arrows of pages 5 to 2 walk back to page 1.
        for (int position = 5; position > 1; position--)
        {
            page(screen, position).findViewById(R.id.imageView2).performClick();
            assertEquals(position - 1, pager.getCurrentItem());
        }
    }

    @Test
    public void searchShowsEachStoredPlaceAndASecondPressHidesThem()
    {
        // The second Berlin is kept: the list shows one row per stored entry, in stored order.
        RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).edit()
                .putString("locationHistroy", "[\"Berlin\",\"Paris\",\"Berlin\"]").commit();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ListView places = screen.findViewById(R.id.searchList);
        assertEquals(View.GONE, places.getVisibility());

        // Page 3's search button both fills the list from history and shows it.
        View search = page(screen, 3).findViewById(R.id.searchView);
        search.performClick();
        assertEquals(View.VISIBLE, places.getVisibility());
        String[] shown = new String[places.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++)
            shown[i] = ((TextView) places.getAdapter().getView(i, null, places).findViewById(R.id.name)).getText().toString();
        assertArrayEquals(new String[]{"Berlin", "Paris", "Berlin"}, shown);

        ReciverTrackDeliveryDetails rome = new ReciverTrackDeliveryDetails();
        rome.setLocationAddress("Rome");
        ((ReciverTrackDeliveryAdapter) places.getAdapter()).add(rome);
        // A row added through the adapter shows in the list at once, after the stored ones.
        assertEquals(4, places.getCount());
        assertEquals("Rome", ((TextView) places.getAdapter().getView(3, null, places).findViewById(R.id.name)).getText().toString());

        search.performClick();
        assertEquals(View.GONE, places.getVisibility());
    }

    @Test
    public void noStoredPlacesGiveAnEmptyList()
    {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        MainScreen.searchSection();
        ListView places = screen.findViewById(R.id.searchList);
        assertEquals(View.VISIBLE, places.getVisibility());
        // Setup alone leaves an adapter in place, so opening the list shows it empty and does not
        // fail on a missing adapter.
        assertEquals(0, places.getAdapter().getCount());
    }
}
