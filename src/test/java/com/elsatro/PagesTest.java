/*
 * Fills the stored weather keys with hand-built forecast entries, opens MainScreen and checks what
 * each page shows. Today's page reads CurrentDay and location, and each day page reads its own key
 * and day label. The expected values trace how the pages turn stored Kelvin temperatures, wind
 * speeds and icon names into text and images. They also show that a day page's hourly strip fills
 * only once its data reaches the main thread, which arrows the end pages hide, and that unreadable
 * data leaves the layout's defaults in place.
 */
package com.elsatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.stubs.StartApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagesTest
{
    /**
     * Per-slot values for the eight three-hourly entries each day key gets; every key uses the
     * same lists.
     */
    private static final String[] ICONS = {"01d", "01d", "02n", "03d", "02n", "10n", "01d", "02d"};
    private static final double[] KELVIN = {270.65, 271.65, 273.65, 276.65, 280.65, 281.65, 278.65, 275.65};

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

    /** One forecast entry as the weather service sends it: min 2 K below temp, max 3 K above. */
    private static String entry(String dtTxt, double kelvin, int humidity, double wind, String icon)
    {
        // Locale.ROOT keeps a point as the decimal separator in the JSON numbers, whatever the
        // default locale is.
        return String.format(Locale.ROOT, "{\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,\"humidity\":%d},"
                + "\"wind\":{\"speed\":%s},\"weather\":[{\"description\":\"light snow\",\"icon\":\"%s\"}],\"dt_txt\":\"%s\"}",
                kelvin, kelvin - 2, kelvin + 3, humidity, wind, icon, dtTxt);
    }

    private static String text(View page, int id)
    {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int icon(View view)
    {
        // The resource id the image's drawable was loaded from, so icons are compared by mipmap
        // id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int colour(View page)
    {
        return ((ColorDrawable) page.findViewById(R.id.segment).getBackground()).getColor();
    }

    @Test
    public void todayPageShowsTheCurrentWeatherAndItsIconGoesToTheNextPage()
    {
        prefs.edit().putString("CurrentDay", entry("2026-12-16 15:00:00", 300.65, 40, 5, "13d")).putString("location", "Berlin").commit();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        View today = MainScreenTest.page(screen, 0);

        // The expected values are Kelvin minus 273.15 with the .5 dropped: 300.65 K is 27.5 °C,
        // shown as 27°C. temp_max 303.65 K gives 30°, and temp_min 298.65 K gives 25°.
        assertEquals("27°C", text(today, R.id.mainTemp));
        assertEquals("30°", text(today, R.id.textView5));
        assertEquals("25°", text(today, R.id.textView6));
        assertEquals("light snow", text(today, R.id.dayType));
        assertEquals("Berlin", text(today, R.id.textView61));
        // The day name comes from the current date, not from the entry's dt_txt.
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()), text(today, R.id.dayNmae));
        assertEquals(Color.parseColor("#00D2DA"), colour(today));
        // Today's icon keeps the entry's own name: 13d shows a13d.
        assertEquals(R.mipmap.a13d, icon(today.findViewById(R.id.imageView4)));

        today.findViewById(R.id.imageView4).performClick();
        // MainScreen.pager is the static pager of the screen built last, which is this test's
        // screen.
        assertEquals(1, MainScreen.pager.getCurrentItem());
    }

    @Test
    public void dayPagesShowTheirKeyHourByHourWithTheRangeOverTheHours() throws Exception
    {
        SharedPreferences.Editor editor = prefs.edit().putString("CurrentDay", entry("2026-12-16 15:00:00", 300.65, 40, 5, "13d"));
        for (int key = 1; key <= 5; key++)
        {
            StringBuilder day = new StringBuilder();
            for (int slot = 0; slot < 8; slot++)
                day.append(slot == 0 ? "[" : ",").append(entry(String.format("2026-12-%02d %02d:00:00", 16 + key, 3 * slot), KELVIN[slot], 50 + key, key, ICONS[slot]));
            editor.putString(String.valueOf(key), day + "]").putString("day" + key, "D" + key);
        }
        editor.commit();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Turning to day 2 makes the pages of days 2 and 3. Their hours, read in the background,
        // reach the adapters only on the main thread, together with the notify.
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // Real time for the background reading to finish. The main looper is not idled, so the
        // zero counts below show the hours have not yet been handed over.
        Thread.sleep(500);
        for (int key = 2; key <= 3; key++)
        {
            View page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + key).getView();
            assertEquals(0, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }

        String[] titles = {"12AM", "3AM", "6AM", "9AM", "12PM", "3PM", "6PM", "9PM"};
        // The .5 is dropped toward zero here too: 270.65 K is -2.5 °C and shows -2°C, and 273.65 K
        // is 0.5 °C and shows 0°C.
        String[] temps = {"-2°C", "-1°C", "0°C", "3°C", "7°C", "8°C", "5°C", "2°C"};
        // The strip takes the icon's d or n from the slot's hour, not from the entry. The 6AM, 9AM
        // and 12PM slots show d and the others n, so slot 2's 02n shows a02d and slot 0's 01d
        // shows a01n.
        int[] icons = {R.mipmap.a01n, R.mipmap.a01n, R.mipmap.a02d, R.mipmap.a03d, R.mipmap.a02d, R.mipmap.a10n, R.mipmap.a01n, R.mipmap.a02n};
        // Day 1 shows today's 5 m/s as 18 km/h. The other days show key m/s with the fraction
        // dropped: key 3 gives 10.8, shown as 10 km/h.
        String[] winds = {"18 km/h", "7 km/h", "10 km/h", "14 km/h", "18 km/h"}; // m/s times 3.6
        for (int key = 1; key <= 5; key++)
        {
            View page = MainScreenTest.page(screen, key);
            assertEquals("D" + key, text(page, R.id.textHeader));
            RecyclerView strip = page.findViewById(R.id.recycler_view);
            // Polls for up to 5000 ms until all eight hours have reached the adapter.
            assertTrue(StartApp.waitFor(() -> strip.getAdapter().getItemCount() == 8, 5000));
            String[] shownTitles = new String[8], shownTemps = new String[8];
            int[] shownIcons = new int[8];
            for (int slot = 0; slot < 8; slot++)
            {
                // Binds each slot into a fresh holder instead of reading laid-out rows, so all
                // eight slots are checked whatever fits on screen.
                RecyclerView.ViewHolder row = strip.getAdapter().createViewHolder(strip, 0);
                strip.getAdapter().bindViewHolder(row, slot);
                shownTitles[slot] = text(row.itemView, R.id.title);
                shownTemps[slot] = text(row.itemView, R.id.tmp);
                shownIcons[slot] = icon(row.itemView.findViewById(R.id.imageButton2));
            }
            assertArrayEquals(titles, shownTitles);
            assertArrayEquals(temps, shownTemps);
            assertArrayEquals(icons, shownIcons);
            assertEquals(winds[key - 1], text(page, R.id.textView101));
            if (key == 1)
                continue; // the first day's header shows the current weather
            // 7°C and the header icon a02n match the 12PM slot, whose 280.65 K and 02n icon are
            // shown unchanged by the hour.
            assertEquals("7°C", text(page, R.id.textView4));
            // Every slot of a key has the same humidity, 50 + key.
            assertEquals((50 + key) + "%", text(page, R.id.textView10));
            // The range is taken over the slots' temp values, not temp_min and temp_max: 281.65 K
            // gives 8° and 270.65 K gives -2°, whereas the highest temp_max, 284.65 K, would give
            // 11°.
            assertEquals("8°", text(page, R.id.textView5));
            assertEquals("-2°", text(page, R.id.textView6));
            assertEquals(Color.parseColor("#006880"), colour(page));
            assertEquals(R.mipmap.a02n, icon(page.findViewById(R.id.imageView3)));
        }
    }

    @Test
    public void endPagesHideTheirOuterArrow()
    {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // The first day page hides its back arrow and label, the last day page hides its forward
        // arrow and label, and a middle page keeps both arrows.
        View first = MainScreenTest.page(screen, 1);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.textView2).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageButton).getVisibility());
        View middle = MainScreenTest.page(screen, 3);
        assertEquals(View.VISIBLE, middle.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.VISIBLE, middle.findViewById(R.id.imageButton).getVisibility());
        View last = MainScreenTest.page(screen, 5);
        assertEquals(View.INVISIBLE, last.findViewById(R.id.imageButton).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.textView3).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.imageView2).getVisibility());
    }

    @Test
    public void unreadableStoredDataLeavesTheLayoutDefaults() throws Exception
    {
        // Cut-off JSON that cannot be parsed.
        SharedPreferences.Editor editor = prefs.edit().putString("CurrentDay", "{\"main\":");
        for (int key = 1; key <= 5; key++)
            editor.putString(String.valueOf(key), "[{\"dt_txt\":\"2026-12-17\"}]");
        editor.commit();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();

        // Today's page keeps the layout's -- when CurrentDay fails to parse.
        assertEquals("--", text(MainScreenTest.page(screen, 0), R.id.mainTemp));
        for (int key = 1; key <= 5; key++)
        {
            View page = MainScreenTest.page(screen, key);
            // A plain 200 ms wait, since the condition is never true, giving the background
            // reading time to fail before the checks.
            StartApp.waitFor(() -> false, 200);
            assertEquals("--", text(page, R.id.textView4));
            assertEquals("--", text(page, R.id.textView5));
            assertEquals(0, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }
    }
}
