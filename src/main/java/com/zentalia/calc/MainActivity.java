/*
 * Hosts a calculator page in a WebView and gives its JavaScript one bridge method for orientation,
 * file storage and closing the activity. At startup the settings file is read once into the
 * settings field, and its first two characters choose between a remote page and the bundled asset
 * page. Pause, configuration change and the back key are passed to the page as calls to its global
 * functions. The page calls back through callandroid, whose first character picks the command;
 * settings and data go to two text files in the app's external files directory.
 */
package com.zentalia.calc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity {

    String settings;
    WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        File extfile=new File(getExternalFilesDir(null),"CalcSettings.txt");
        // Default when the file is missing or unreadable: the bundled page loads and the "I"
        // command returns this value.
        String savedsettings="R0";
        try {
            // read the file
            FileInputStream fis = new FileInputStream(extfile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            Boolean notfirst=false;
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Puts a newline only between lines, so a file holding "a\nb\n" gives "a\nb" with
                // no trailing break.
                if (notfirst) sb.append("\n");
                notfirst=true;
                sb.append(line);
            }
            fis.close();
            savedsettings=sb.toString();
        } catch (IOException e) {
            // that is OK
        }
        // Read only here; later "R" writes change the file but not this field, so "I" returns the
        // startup content until the activity is created again.
        settings=savedsettings;

        WebView webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach callandroid as Android.callandroid; the interface is added before
        // loadUrl so the loaded page can see it.
        webview.addJavascriptInterface(new WebAppInterface(MainActivity.this), "Android");
        webview.setBackgroundColor(Color.BLACK);
        // Only saved settings starting with "R1" select the remote page, so callandroid("R1...")
        // makes the next start load it.
        if ((savedsettings.length()>1) && (savedsettings.charAt(0)=="R1".charAt(0)) && (savedsettings.charAt(1)=="R1".charAt(1)))
            webview.loadUrl("https://www.calcsite.example/calc18.htm?a=1");
        else
            webview.loadUrl("file:///android_asset/calc.htm?a=1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebView webview = findViewById(R.id.webview);
        // Runs the page's androidpause function asynchronously; the null callback drops its
        // result.
        webview.evaluateJavascript("androidpause();", null);
    }

    /*
     * Lets the page re-shape itself after a configuration change.
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WebView webview = findViewById(R.id.webview);
        webview.evaluateJavascript("androidreshapescreen();", null);
    }


    /*
     * Hands the back key to the page instead of closing the activity.
     */

    @Override
    public void onBackPressed() {
        WebView webview = findViewById(R.id.webview);
        webview.evaluateJavascript("androidbackkey();", null);
    }


    /*
     * This class allows communication in either direction between the java program and JavaScript.
     */

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }


        //Whenever JS wants to say something, it says 'callandroid("command");'
        //The JS will call android either to do something, or to store something.

        @JavascriptInterface
        public String callandroid(String mytext) {

            // Dispatches on the first character, so the command text needs at least one character,
            // and two for "S".
            File extfile;

            //Set the screen orientation
            if (mytext.charAt(0)=="S".charAt(0)) {
                // Second character P locks portrait and L landscape; any other character goes back
                // to sensor rotation, and the command text is echoed back.
                if (mytext.charAt(1)=="P".charAt(0))
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (mytext.charAt(1)=="L".charAt(0))
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return mytext;
            }

            //Return the settings file
            if (mytext.charAt(0)=="I".charAt(0)) {
                return settings;
            }

            //Return the data file
            if (mytext.charAt(0)=="D".charAt(0)) {
                extfile = new File(mContext.getExternalFilesDir(null), "CalcData.txt");
                try {
                    // read the file
                    FileInputStream fis = new FileInputStream(extfile);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    Boolean notfirst=false;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (notfirst) sb.append("\n");
                        notfirst=true;
                        sb.append(line);
                    }
                    fis.close();
                    // Lines are joined the same way as in onCreate; a missing data file comes back
                    // as an empty string.
                    return sb.toString();
                } catch (IOException e) {
                    // that is OK
                    return "";
                }
            }

            //Close the activity
            if (mytext.charAt(0)=="O".charAt(0)) {
                // onBackPressed never finishes the activity, so this command is how the page
                // closes it.
                MainActivity.this.finish();
                return "";
            }

            //must have something to write, either settings or data, so write it.
            if ((mytext.charAt(0)!="R".charAt(0)) && (mytext.charAt(0)!="Z".charAt(0)))
                return "x";

            // The whole command text is stored, including its leading R or Z, which is why the
            // startup check looks for "R1" at the start of the file.
            String path="CalcSettings.txt";
            if (mytext.charAt(0)=="Z".charAt(0)) path="CalcData.txt";

            extfile = new File(mContext.getExternalFilesDir(null), path);
            // Opening the stream creates or truncates the file, and the resource block closes it
            // even when the write fails.
            try (FileOutputStream fo = new FileOutputStream(extfile)) {
                if (!extfile.exists()) {
                    extfile.createNewFile();
                }
                // Encoded with the platform default charset, the same default the readers use.
                fo.write(mytext.getBytes());
                fo.flush();
            } catch (IOException e) {
                return "writebad";
            }
            return "writegood";
        }

    }


}
