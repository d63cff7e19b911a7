/*
 * The start: runs the app in its host, Robolectric, the way a user starts it. It starts the weather
 * service stand-in and points HostUrl at it, grants the location permission, turns GPS on at a
 * position, lets the device's geocoder answer a place name, launches MainActivity, waits for the
 * download, follows it to MainScreen and prints what each page and the search list show.
 *   mvn -B test -Dtest=StartApp [-Dlat=52.52] [-Dlon=13.40] [-Dplace=Berlin]
 * It is no test: the test suite leaves it out.
 */
package com.elsatro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.MainActivity;
import com.elsatro.MainScreen;
import com.elsatro.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        double lat = Double.parseDouble(System.getProperty("lat", "52.52"));
        double lon = Double.parseDouble(System.getProperty("lon", "13.40"));
        ShadowDeviceGeocoder.locality = System.getProperty("place", "Place at " + lat + ", " + lon);
        WeatherService service = new WeatherService();
        service.pointHostUrl();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        turnOnGps(lat, lon);

        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 30000))
            throw new AssertionError("the download did not open MainScreen");
        Intent next = shadowOf(start).getNextStartedActivity();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, next).setup().get();

        ViewPager pager = screen.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++)
        {
            if (page > 0)
                MainScreen.nextSection();
            View view = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
            View strip = view.findViewById(R.id.recycler_view);
            waitFor(() -> strip == null || ((ViewGroup) strip).getChildCount() > 0, 5000);
            System.out.println("== page " + page);
            print(view, "  ");
        }
        MainScreen.searchSection();
        ListView places = screen.findViewById(R.id.searchList);
        waitFor(() -> places.getChildCount() == places.getCount(), 2000);
        System.out.println("== search list");
        print(places, "  ");
        service.stop();
    }

    /** Turns the GPS provider on with a fix at lat, lon. */
    public static void turnOnGps(double lat, double lon)
    {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; background tasks go on meanwhile. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
    }

    /** One line per view group: what its shown texts, icons and colour say, then its inner groups. */
    private static void print(View view, String indent)
    {
        StringBuilder line = new StringBuilder();
        if (view.getBackground() instanceof ColorDrawable)
            line.append(String.format("#%06X ", ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF));
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || child instanceof ViewGroup)
                continue;
            if (child instanceof TextView && ((TextView) child).getText().length() > 0)
                line.append(" | ").append(((TextView) child).getText());
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null)
            {
                int id = shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId();
                line.append(" | [").append(id > 0 ? child.getResources().getResourceEntryName(id) : "image").append("]");
            }
        }
        if (line.length() > 0)
            System.out.println(indent + line);
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof ViewGroup && group.getChildAt(i).getVisibility() == View.VISIBLE)
                print(group.getChildAt(i), indent + "  ");
    }
}
