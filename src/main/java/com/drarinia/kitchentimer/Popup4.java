/*
 * Shows a full-screen alarm popup that wakes and unlocks the device, loads a bundled HTML page
 * into a WebView and plays the ringtone URI stored in the app database. The page calls back
 * through the "android" JavaScript bridge, and each bridge method posts to a Handler, so closing
 * the popup, opening MainActivity or filling the page runs on the main thread. The alarm id and
 * text come from intent extras and sit in static fields that fillPage reads. Starting a popup
 * stops the ringtone of the previous popup of this class and of the Popup1 to Popup3 popups.
 */
package com.drarinia.kitchentimer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Calendar;

public class Popup4 extends Activity {

    /**
     * The static methods below act on the most recently created popup through this field; okSet
     * and finishW act on their own popup.
     */
    public static Popup4 mThis;

    private static final String LOGTAG = "BannerTypeXML1";

    /**
     * Static so that the static fillPage and goUrl can reach it; each new popup replaces it with
     * its own view.
     */
    public static WebView webView;
    public static String registrationID;
    /**
     * Copied from the launching intent in onCreate and read by fillPage when the page calls
     * initJs.
     */
    static String cont;
    static String alarmId;
    private MediaPlayer mMediaPlayer;
    /**
     * Kept so that onDestroy, or the next popup's onCreate, can stop this popup's sound.
     */
    Ringtone alarmRingtone = null;
    MyDBHelper mDBHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        setContentView(R.layout.popup);

        // Held before mThis is overwritten so that the older popup's ringtone can be stopped
        // further down.
        Popup4 previous = mThis;
        mThis = this;

        mDBHelper = new MyDBHelper ( mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer );

        mMediaPlayer = new MediaPlayer();

        webView = findViewById (R.id.webView1);
        webView.setWebViewClient(new HelloWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWillNotCacheDrawing(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);//      html size same.
        webView.getSettings(). setBuiltInZoomControls(false);// zoom control off.
        webView.getSettings().setLoadsImagesAutomatically(true);// load images automatically.
        webView.getSettings().setDomStorageEnabled(true);  // html db use.
        webView.getSettings().setAllowFileAccess(true);// storage access.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // JavascriptInterface methods run on a WebView background thread, so each one only posts
        // an empty message and the handler does the work on the main thread; the sParams argument
        // is ignored.
        final class JavaScriptExtention {
            @JavascriptInterface
            public void cancelUpdate(final String sParams){ Message msg = handler1.obtainMessage(); handler1.sendMessage(msg); }

            @JavascriptInterface
            public void okUpdate(final String sParams){ Message msg = handler2.obtainMessage(); handler2.sendMessage(msg); }

            @JavascriptInterface
            public void initJs(final String sParams){ Message msg = handler3.obtainMessage(); handler3.sendMessage(msg); }

            @JavascriptInterface
            public void block(final String sParams){ Message msg = handler4.obtainMessage();    handler4.sendMessage(msg); }
        }

        webView.addJavascriptInterface(new JavaScriptExtention(), "android");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        registrationID = pref.getString("registrationID", null);

        // Loading starts before the extras are read, but handler messages are only processed after
        // onCreate returns, so cont and alarmId are set by the time fillPage runs.
        goUrl();

        Intent it = mThis.getIntent();

        // alert 영역 id 파라미터로 받기.
        alarmId = it.getStringExtra("alarmId");
        cont = it.getStringExtra("cont");

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reads the ringtone URI saved under the key rUri; a null or empty value means the popup
        // stays silent.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        String rUri = mDBHelper.getKeyData(db, "rUri");

        db.close();

        // Other popups' ringtones are stopped only when this popup has its own sound to play, so
        // alarms do not overlap.
        if(rUri!=null&&!rUri.equals("")){

            //알람 끔.
            if(previous!=null&&previous.alarmRingtone!=null)previous.alarmRingtone.stop();
            if(Popup2.mThis!=null&&Popup2.mThis.alarmRingtone!=null)Popup2.mThis.alarmRingtone.stop();
            if(Popup3.mThis!=null&&Popup3.mThis.alarmRingtone!=null)Popup3.mThis.alarmRingtone.stop();
            if(Popup1.mThis!=null&&Popup1.mThis.alarmRingtone!=null)Popup1.mThis.alarmRingtone.stop();

            Uri ringtoneUri = Uri.parse(rUri);

            alarmRingtone = RingtoneManager.getRingtone (this, ringtoneUri);

            if(alarmRingtone!=null)alarmRingtone.play();
        }
    }


    @Override
    public void onDestroy() {
        if(alarmRingtone!=null)alarmRingtone.stop();
        mMediaPlayer.release();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarmId extra parsed as an int; for example "7" cancels
        // notification 7.
        notificationManager.cancel(Integer.parseInt(getIntent().getStringExtra("alarmId")));

        super.onDestroy();
    }

    //함수 영역
    final Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                finishW();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reached from the page's okUpdate call.
     */
    final Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                okSet();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reached from the page's initJs call, once the page's script is ready to receive values.
     */
    final Handler handler3 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                fillPage();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The page's block call ends here and does nothing.
     */
    final Handler handler4 = new Handler() {
        public void handleMessage(Message msg) {
        }
    };


    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Each javascript: URL runs in the page already loaded. The day of the month becomes text such
     * as "5 Day" on the 5th, and cont and alarmId are escaped first so that a quote in the alarm
     * text cannot break the string literal.
     */
    public static void fillPage() throws InterruptedException {
        Calendar c = Calendar.getInstance();

        int day = c.get(Calendar.DAY_OF_MONTH);

        webView.loadUrl("javascript:sp2set('" + day + " Day')");
        webView.loadUrl("javascript:sp3set('" + escapeJs(cont) + "')");
        webView.loadUrl("javascript:imgset('" + escapeJs(alarmId) + "')");
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and clears the
     * activities above it rather than stacking a new copy; NEW_TASK allows the start from a popup
     * shown over the lock screen.
     */
    public void okSet() throws InterruptedException {

        Intent it = new Intent(mThis, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mThis.startActivity(it);

        finish();
    }


    public void finishW() throws InterruptedException {
        finish();
    }


    public static void goUrl() {
        webView.loadUrl("file:///android_asset/popup.htm");
    }



    class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link inside this same WebView and returns true, so navigation never
            // leaves the popup for another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,

                                    String failingUrl) {

            // Only a failure of this one exact URL shows a toast; all other load errors are
            // ignored.
            if(failingUrl.equals("에러 url")) {

                Toast.makeText(getApplicationContext(),

                        "Oh no! " + failingUrl, Toast.LENGTH_SHORT)

                        .show();

            }

        }
    }

}
