/*
 * Robolectric tests that run MainActivity through its lifecycle and check the WebView it hosts:
 * the page it loads, the script it evaluates on pause, rotation and back, and the "Android" bridge
 * object the page calls. Each test builds fresh activities with start(), then reads the WebView's
 * shadow for the last loaded URL or evaluated script. Settings saved through the bridge land in
 * CalcSettings.txt in the external files directory, so a later start in the same test picks them
 * up.
 */
package com.zentalia.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so the WebView has already
     * loaded its first page when the caller looks at it.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static MainActivity.WebAppInterface bridge(MainActivity activity) {
        // Fetches the object registered under the JavaScript name "Android"; the cast fails if
        // anything else is registered there.
        return (MainActivity.WebAppInterface) web(activity).getJavascriptInterface("Android");
    }

    @Test
    public void startsOnThePackagedPageWithTheBridge() throws Exception {
        MainActivity activity = start();
        WebView view = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/calc.htm?a=1", web(activity).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // With no settings file, "I" reports "R0"; the online-setting test shows it otherwise
        // returns the file's contents.
        assertEquals("R0", bridge(activity).callandroid("I"));
        // The activity calls these page functions by name, so the packaged page must define all
        // three or the evaluated scripts would do nothing.
        String page = new String(activity.getAssets().open("calc.htm").readAllBytes(), StandardCharsets.UTF_8);
        for (String f : new String[] {"androidpause", "androidreshapescreen", "androidbackkey"})
            assertTrue(f, page.contains("function " + f + "("));
    }

    @Test
    public void onlineSettingLoadsTheOnlinePage() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // An empty settings file still gives the packaged page; only after "R1P" is written does
        // the next start switch to the online URL.
        new File(dir, "CalcSettings.txt").createNewFile();
        assertEquals("file:///android_asset/calc.htm?a=1", web(start()).getLastLoadedUrl());
        try (FileWriter w = new FileWriter(new File(dir, "CalcSettings.txt"))) {
            w.write("R1P");
        }
        MainActivity activity = start();
        assertEquals("https://www.calcsite.example/calc18.htm?a=1", web(activity).getLastLoadedUrl());
        assertEquals("R1P", bridge(activity).callandroid("I"));
    }

    @Test
    public void pauseRotationAndBackAreHandedToThePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        controller.pause();
        assertEquals("androidpause();", web(activity).getLastEvaluatedJavascript());
        controller.resume();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Getting the same instance back shows rotation does not recreate the activity; the page
        // is only told to reshape.
        assertEquals(activity, controller.get());
        assertEquals("androidreshapescreen();", web(activity).getLastEvaluatedJavascript());
        activity.onBackPressed();
        assertEquals("androidbackkey();", web(activity).getLastEvaluatedJavascript());
        // Back is passed to the page instead of closing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bridgeSetsTheOrientation() {
        MainActivity activity = start();
        MainActivity.WebAppInterface bridge = bridge(activity);
        // Each orientation command is echoed back: "SP" sets portrait, "SL" landscape, "SA"
        // sensor.
        assertEquals("SP", bridge.callandroid("SP"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("SL", bridge.callandroid("SL"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("SA", bridge.callandroid("SA"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void bridgeSavesSettingsAndDataAcrossStarts() throws Exception {
        MainActivity activity = start();
        MainActivity.WebAppInterface bridge = bridge(activity);
        // "D" returns saved data and is empty before any save. "R0L" is written to the settings
        // file and "Z12\n34" is returned by "D" with its newline kept; both saves answer
        // "writegood".
        assertEquals("", bridge.callandroid("D"));
        assertEquals("writegood", bridge.callandroid("R0L"));
        assertEquals("writegood", bridge.callandroid("Z12\n34"));
        assertEquals("Z12\n34", bridge.callandroid("D"));
        File dir = activity.getExternalFilesDir(null);
        assertEquals("R0L", new String(Files.readAllBytes(new File(dir, "CalcSettings.txt").toPath())));
        assertEquals("x", bridge.callandroid("Q"));

        MainActivity next = start();
        assertEquals("R0L", bridge(next).callandroid("I"));
        // The saved "R0L" keeps the packaged page, unlike "R1P".
        assertEquals("file:///android_asset/calc.htm?a=1", web(next).getLastLoadedUrl());
        // "O" answers with an empty string and finishes the activity.
        assertEquals("", bridge(next).callandroid("O"));
        assertTrue(next.isFinishing());
    }
}
