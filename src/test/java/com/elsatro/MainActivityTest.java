/*
 * Drives MainActivity under Robolectric through its start-up checks in order: network, location
 * permission, GPS, then the forecast download that stores the weather and opens MainScreen. Each
 * test builds the activity, answers its dialogs or permission request as a user or the system
 * would, and checks what it shows, asks for or stores. A WeatherService object answers the
 * forecast requests, and ShadowDeviceGeocoder answers the locality set in startService for any
 * position. Because MainScreen starts only once the download has ended, tests that expect it poll
 * for the started activity instead of checking right after setup.
 */
package com.elsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.elsatro.stubs.ShadowDeviceGeocoder;
import com.elsatro.stubs.StartApp;
import com.elsatro.stubs.WeatherService;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The single permission the activity asks for, as an array because the permission result
     * extras carry arrays.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes, read back to check what the download stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
    private WeatherService service;

    /**
     * Runs before each test and before any activity is built. It starts the service, calls
     * pointHostUrl, sets the place name every position resolves to, and turns the GPS provider
     * off, so a test reaches the Enable GPS step unless it turns GPS on itself.
     */
    @Before
    public void startService() throws Exception
    {
        service = new WeatherService();
        service.pointHostUrl();
        ShadowDeviceGeocoder.locality = "Berlin";
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    @After
    public void stopService()
    {
        // Runs after every test, a failed one included, so each test has its own service.
        service.stop();
    }

    /**
     * Presses a dialog button, then idles the main looper so work the click posted, such as
     * showing the next dialog, runs before the latest dialog is read. When the click showed no new
     * dialog, the result is the same object, which is what the assertNotSame checks tell apart.
     */
    private static AlertDialog click(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog)
    {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Answers the permission request as the system does. */
    private static void answerPermission(MainActivity activity, int result)
    {
        // Carries the names and results extras that a permission request returns, one result for
        // the one permission in LOCATION.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, LOCATION)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // The "@android:requestPermissions:" who string makes the activity treat this as a
        // permission answer and call onRequestPermissionsResult, passing 1 as the request code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
    }

    /** Waits for the download to hand over and returns the started activity's class name. */
    private static String startedAfterDownload(MainActivity activity) throws Exception
    {
        // Polls for up to 30000 ms. peek leaves the intent in place, so getNextStartedActivity can
        // still take it on the next line.
        assertTrue(StartApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 30000));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noConnectionShowsDialogAndTryAgainRechecks()
    {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be given back later in this test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes checkInternetConnection answer false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", title(dialog));
        assertEquals(MessagesAccess.noInternetTryAgainConnection, shadowOf(dialog).getMessage().toString());
        // Try again while still offline must show a fresh dialog, not just leave the old one open.
        AlertDialog again = click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(dialog, again);
        assertEquals("No Internet Connection", title(again));
        // No permission is asked while offline, because the network check comes before the later
        // steps.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the same button moves on to the location permission request.
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LOCATION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void refusedPermissionAsksAgainUntilNotToBeAskedThenSaysHowAndGrantedGoesOn()
    {
        // The permission is not granted in this test, so setup alone makes the activity ask for
        // it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);

        // A true rationale means the user refused but may still be asked, so the app asks again at
        // once and shows no dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "Don't ask again": the system refuses at once, so the app says how to allow it instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], false);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        // The same request object means no new request was made after this refusal.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Permission", title(dialog));
        assertEquals(MessagesAccess.allowLocationPermission, shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button asks for the permission again, which gives a new request
        // object.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // Once granted, the flow reaches the GPS check, which shows Enable GPS because
        // startService turned the provider off.
        assertEquals("Enable GPS", title((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void gpsOffAsksToEnableItAndRechecksOnReturn() throws Exception
    {
        // Granting beforehand skips the request, so setup goes straight to the GPS check.
        shadowOf(app).grantPermissions(LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable GPS", title(dialog));
        // The negative button checks again and, with GPS still off, shows a new Enable GPS dialog.
        AlertDialog again = click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNotSame(dialog, again);
        assertEquals("Enable GPS", title(again));

        click(again, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        // The positive button opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        StartApp.turnOnGps(52.52, 13.40);
        // The activity is cycled as when the user comes back from the settings screen. The check
        // on return then finds GPS on and starts the download.
        controller.pause().stop().restart().start().resume();
        assertEquals(MainScreen.class.getName(), startedAfterDownload(controller.get()));
    }

    @Test
    public void downloadStoresEachDateUnderItsKeyAndOpensMainScreen() throws Exception
    {
        shadowOf(app).grantPermissions(LOCATION);
        StartApp.turnOnGps(52.52, 13.40);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainScreen.class.getName(), startedAfterDownload(activity));
        // MainActivity finishes itself after starting MainScreen.
        assertTrue(activity.isFinishing());

        // Fetches the forecast from the service directly, to compare it with what was stored.
        String body = new String(new URL(HostUrl.apiUrlForcast + "lat=52.52&lon=13.4").openStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONArray list = new JSONObject(body).getJSONArray("list");
        // next walks the service's list in order across all five keys. Key 1 must start at the
        // first entry, and each key must go on exactly where the one before it ended. For example,
        // if the list opens with three entries of one date, key 1 holds those three, next becomes
        // 3, and entry 3 must already carry another date.
        int next = 0;
        for (int key = 1; key <= 5; key++)
        {
            JSONArray stored = new JSONArray(prefs.getString(String.valueOf(key), ""));
            // The first 10 characters of dt_txt are its yyyy-MM-dd part.
            String date = stored.getJSONObject(0).getString("dt_txt").substring(0, 10);
            for (int i = 0; i < stored.length(); i++, next++)
                assertEquals(list.getJSONObject(next).getString("dt_txt"), stored.getJSONObject(i).getString("dt_txt"));
            // A key must hold every entry of its date: the entry after its run is either past the
            // end of the list or of another date.
            assertTrue("key " + key + " holds all of " + date, next == list.length() || !list.getJSONObject(next).getString("dt_txt").startsWith(date));
            // day<key> must hold that date's short weekday name in the default locale, as EEE
            // formats it.
            String day = new SimpleDateFormat("EEE").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            assertEquals(day, prefs.getString("day" + key, ""));
        }
        // CurrentDay holds a single weather object with main.temp, apart from the five per-date
        // keys.
        assertTrue(new JSONObject(prefs.getString("CurrentDay", "")).getJSONObject("main").has("temp"));
        assertEquals("Berlin", prefs.getString("location", ""));
        // The place goes into the history as a JSON array, so after one run it appears once.
        assertEquals("[\"Berlin\"]", prefs.getString("locationHistroy", ""));
        // openTimes is 1 after this first start, read with a default of 0.
        assertEquals(1, prefs.getInt("openTimes", 0));
    }

    @Test
    public void noFixYetRetriesTheDownloadAfterAPause() throws Exception
    {
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on but has no fix yet.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even without a fix, a download runs and stores CurrentDay.
        assertTrue(StartApp.waitFor(() -> !prefs.getString("CurrentDay", "").isEmpty(), 30000));

        StartApp.turnOnGps(52.52, 13.40);
        // Two seconds of real time pass and no activity starts: the retry waits on the main
        // looper, which this test has not let run.
        assertFalse(StartApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000));
        // Advancing the looper clock by five seconds runs the delayed retry, which now has a fix
        // and ends in MainScreen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainScreen.class.getName(), startedAfterDownload(activity));
    }

    @Test
    public void serviceErrorsKeepTheStoredWeatherAreReportedAndStillOpenMainScreen() throws Exception
    {
        shadowOf(app).grantPermissions(LOCATION);
        // Kept so run 1 uses the forecast URL as it is and run 2 can build the other one from it.
        String forecast = HostUrl.apiUrlForcast;
        // A JSON error answer (latitude out of range), then an answer that is no JSON (unknown path).
        for (int run = 1; run <= 2; run++)
        {
            // Seeds known values before each run. Finding them unchanged afterwards shows that a
            // failed download overwrites nothing.
            prefs.edit().putString("1", "[]").putString("CurrentDay", "{}").commit();
            StartApp.turnOnGps(run == 1 ? 95 : 52.52, 13.40);
            HostUrl.apiUrlForcast = run == 1 ? forecast : forecast.replace("forecast", "unknown");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            // Even after an error, MainScreen opens with the stored weather as it was.
            assertEquals(MainScreen.class.getName(), startedAfterDownload(activity));
            assertEquals("[]", prefs.getString("1", ""));
            assertEquals("{}", prefs.getString("CurrentDay", ""));
            // Toasts add up within this test, one per run, so run 2 expects 2.
            assertEquals(run, ShadowToast.shownToastCount());
            assertEquals("Some Error Occurred", ShadowToast.getTextOfLatestToast());
        }
    }
}
