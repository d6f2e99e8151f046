/*
 * Main screen of a four-slot countdown timer. Each slot's end time and the chosen alarm sound are
 * kept as string rows through MyDBHelper, and the screen redraws its countdowns from those stored
 * deadlines. onStart reads keys v1 to v4 and hands each one to countDn1 to countDn4, which show
 * mm:ss once a second and switch the slot's icon on or off. Tapping a slot opens AddItem with pID
 * 1 to 4, and the menu button offers the ringtone picker and a dialog. The views and mThis are
 * static and shared with the static methods and MainActivityAd, so onCreate has to assign them
 * before those methods run.
 */
package com.drarinia.kitchentimer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

@SuppressLint("DefaultLocale")
public class MainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Views are static so the static methods showRingtoneTitle and CountDown1 can reach them. They
     * point at the views of the most recently created activity.
     */
    static LinearLayout LinearLayout01, LinearLayout02, LinearLayout03,
            LinearLayout04;
    static TextView textView5, textView1, textView2, textView3, textView4;
    static TextView runningProgress;
    static TextView chronView;
    static ImageView imageView1, imageView2, imageView3, imageView4;
    ImageView button1;
    ListView list;
    Boolean adpostYn = false;
    /**
     * Closed before AddItem is opened, whether from a slot or a list row; onItemClick reads the
     * row's first column as the item id.
     */
    static Cursor cursor;
    /**
     * The most recently created activity. CountDown1, MainActivityAd and the timers' null checks
     * reach the context and views through it.
     */
    static MainActivity mThis;
    static MyDBHelper mDBHelper;
    /**
     * Only v1 is written here, by CountDown1, as an epoch-millisecond deadline, and -1 means
     * unset. onStart declares locals with the same names, so it reads and changes none of these.
     */
    static long v1 = -1, v2 = -1, v3 = -1, v4 = -1;
    /**
     * Each slot has at most one live timer: countDnN cancels the old one before replacing it, and
     * onDestroy cancels all four.
     */
    static CountDownTimer cd1, cd2, cd3, cd4;

    /**
     * Id passed to createDialog for the notice dialog opened from the menu.
     */
    static final int DATE_DIALOG_ID_APPS = 99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.activity_main);
        // Set before the helper is built and before initAd, which reads mThis to find its views.
        mThis = this;

        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null,
                MyDBHelper.dbVer);

        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        imageView3 = findViewById(R.id.imageView3);
        imageView4 = findViewById(R.id.imageView4);

        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);

        LinearLayout01 = findViewById(R.id.LinearLayout01);
        LinearLayout02 = findViewById(R.id.LinearLayout02);
        LinearLayout03 = findViewById(R.id.LinearLayout03);
        LinearLayout04 = findViewById(R.id.LinearLayout04);


        LinearLayout01.setOnClickListener(this);
        LinearLayout02.setOnClickListener(this);
        LinearLayout03.setOnClickListener(this);
        LinearLayout04.setOnClickListener(this);

        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(this);


        // Must follow setContentView, because initAd looks up admobLayout and adMobView in this
        // layout.
        MainActivityAd.initAd();
        // Shows the stored sound title right away rather than waiting for the first focus change.
        showRingtoneTitle();
    }

    public void onDestroy() {
        MainActivityAd.AdDestroy();
        // onStart starts the slot timers again when the screen comes back.
        if (cd1 != null) cd1.cancel();
        if (cd2 != null) cd2.cancel();
        if (cd3 != null) cd3.cancel();
        if (cd4 != null) cd4.cancel();
        super.onDestroy();
    }

    public void onPause() {
        MainActivityAd.AdmobPause();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        MainActivityAd.AdmobResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything; onClick inflates the menu resource into a popup
        // instead.
        return true;
    }


    /**
     * Opens the database, reads rTitle and closes it again on every call. A missing row becomes
     * "", so the label reads just the note sign; a stored "Bell" reads "♬:Bell".
     */
    public static void showRingtoneTitle() {
        SQLiteDatabase db;
        db = mDBHelper.getWritableDatabase();



        String rTitle = mDBHelper.getKeyData(db, "rTitle");
        if (rTitle == null)
            rTitle = "";

        textView5.setText("♬:" + rTitle);
        db.close();

    }

    /**
     * cntVal is a count of seconds, turned into an absolute deadline. For example, cntVal 90 with
     * rIndex 3 stores now+90000 under key "v3". The static v1 is set whichever slot is given. The
     * on-screen countdown reads the stored key back in onStart.
     */
    public static void CountDown1(long cntVal, int rIndex) {
        v1 = cntVal * 1000 + System.currentTimeMillis();
        SQLiteDatabase db;
        db = mDBHelper.getWritableDatabase();
        mDBHelper.putKeyData(db, "v" + rIndex, "" + v1);
        db.close();

        Common.setAlarm(mThis);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshes the label each time the window regains focus, for example after the ringtone
        // picker closes.
        if (hasFocus)
            showRingtoneTitle();
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        clickMenu(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the options menu and the popup, so both routes do the same thing.
     */
    public void clickMenu(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings0: {
                // Opens the system ringtone picker with request code 0, offering silent and
                // default entries. onActivityResult saves the result.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Alarm Setting");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.menu_settings1:
                this.createDialog(DATE_DIALOG_ID_APPS).show();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the static cursor to the tapped row and passes its first column as pID, then closes
     * the cursor before AddItem starts.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        Intent intent = new Intent(this, AddItem.class);
        cursor.moveToPosition(position);
        intent.putExtra("pID", cursor.getInt(0));
        if (cursor != null)
            cursor.close();
        startActivityForResult(intent, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("NewApi")
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.button1:
                // PopupMenu exists only from Honeycomb on. Older devices fall back to the options
                // menu.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    PopupMenu popup = new PopupMenu(MainActivity.this, v);
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.activity_main, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public boolean onMenuItemClick(MenuItem item) {
                            clickMenu(item);
                            return true;
                        }
                    });
                    popup.show();
                } else {
                    mThis.openOptionsMenu();
                }
                break;
            // The four slot rows differ only in the pID they pass: 1 to 4 for LinearLayout01 to
            // LinearLayout04.
            case R.id.LinearLayout01:
                if (cursor != null)
                    cursor.close();
                intent = new Intent().setClass(this, AddItem.class);
                intent.putExtra("pID", 1);
                startActivity(intent);
                break;
            case R.id.LinearLayout02:
                if (cursor != null)
                    cursor.close();
                intent = new Intent().setClass(this, AddItem.class);
                intent.putExtra("pID", 2);
                startActivity(intent);
                break;
            case R.id.LinearLayout03:
                if (cursor != null)
                    cursor.close();
                intent = new Intent().setClass(this, AddItem.class);
                intent.putExtra("pID", 3);
                startActivity(intent);
                break;
            case R.id.LinearLayout04:
                if (cursor != null)
                    cursor.close();
                intent = new Intent().setClass(this, AddItem.class);
                intent.putExtra("pID", 4);
                startActivity(intent);
                break;

        }
    }

    /**
     * requestCode is not checked, so any result that carries data is searched for a picked
     * ringtone URI.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data, as when the picker is backed out of, leaves the stored sound unchanged.
        if (data == null)
            return;

        // A null URI means silent was chosen. The else branch then blanks both rTitle and rUri.
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if (uri != null) {
            Ringtone rt = RingtoneManager.getRingtone(MainActivity.this, uri);

            SQLiteDatabase db;
            db = mDBHelper.getWritableDatabase();
            // The title and URI are stored together. showRingtoneTitle later displays rTitle.
            mDBHelper.putKeyData(db, "rTitle", rt.getTitle(MainActivity.this));
            mDBHelper.putKeyData(db, "rUri", uri.toString());
            textView5.setText("♬:" + rt.getTitle(MainActivity.this));
            db.close();
        } else {
            SQLiteDatabase db;
            db = mDBHelper.getWritableDatabase();
            mDBHelper.putKeyData(db, "rTitle", "");
            mDBHelper.putKeyData(db, "rUri", "");
            textView5.setText("♬:" + "");
            db.close();
        }

    }

    /**
     * Rebuilds all four countdowns from the stored deadlines each time the activity starts. This
     * is why onDestroy can cancel the timers freely.
     */
    public void onStart() {
        super.onStart();
        SQLiteDatabase db;
        db = mDBHelper.getWritableDatabase();
        final String rv1 = mDBHelper.getKeyData(db, "v1");
        final String rv2 = mDBHelper.getKeyData(db, "v2");
        final String rv3 = mDBHelper.getKeyData(db, "v3");
        final String rv4 = mDBHelper.getKeyData(db, "v4");
        db.close();

        // A missing or empty value becomes "0", a deadline at the epoch. That always lies in the
        // past, so the slot shows 00:00 and its off icon.
        String rva1 = (rv1 == null || rv1.equals("")) ? "0" : rv1;
        String rva2 = (rv2 == null || rv2.equals("")) ? "0" : rv2;
        String rva3 = (rv3 == null || rv3.equals("")) ? "0" : rv3;
        String rva4 = (rv4 == null || rv4.equals("")) ? "0" : rv4;

        // Each stored value must be a decimal long; any other text makes Long.valueOf throw
        // NumberFormatException.
        long v1 = Long.valueOf(rva1), v2 = Long.valueOf(rva2), v3 = Long
                .valueOf(rva3), v4 = Long.valueOf(rva4);

        countDn1(v1);
        countDn2(v2);
        countDn3(v3);
        countDn4(v4);

    }

    /**
     * cntVal is an absolute deadline in epoch milliseconds, not a duration. The method first
     * cancels any running timer for slot 1, so calling it again replaces the countdown rather than
     * adding a second one.
     */
    public void countDn1(long cntVal) {
        if (cd1 != null)
            cd1.cancel();
        // Remaining time in milliseconds. If the deadline was 5000 ms from now, val is 5000 and
        // the timer runs about five ticks.
        long val = cntVal - System.currentTimeMillis();
        // A deadline at or before now draws the finished state at once and starts no timer,
        // leaving cd1 cancelled.
        if (val <= 0) {
            textView1.setText("00:00");
            imageView1.setImageResource(R.drawable.g1_off);
            return;
        }
        // Ticks once a second for the remaining time, so the display follows real time even after
        // the screen was away.
        cd1 = new CountDownTimer(val, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long remainTime) {
                // Whole seconds split into minutes and seconds: 125400 ms gives sec 125, then min
                // 2 and sec 5, shown as "02:05". Minutes are not capped, so 6000000 ms shows
                // "100:00".
                long sec = remainTime / 1000;
                long min = sec / 60;
                sec = sec % 60;
                String ms = "" + min;
                String ss = "" + sec;
                // Zero-pads each part to two digits without String.format.
                if (min < 10)
                    ms = "0" + ms;
                if (sec < 10)
                    ss = "0" + ss;

                // Skips the update when no activity has been created.
                if (mThis != null)
                    textView1.setText(ms + ":" + ss);
            }

            @Override
            public void onFinish() {
                // Resets the text and icon when time runs out. Nothing here plays a sound.
                textView1.setText("00:00");
                imageView1.setImageResource(R.drawable.g1_off);
            }
        };
        // The on icon is set only when a countdown actually starts; the early return above sets
        // the off icon.
        if (mThis != null)
            imageView1.setImageResource(R.drawable.g1_on);
        cd1.start();

    }

    /**
     * Same steps as countDn1 for slot 2, using textView2, imageView2 and the g2 images.
     */
    public void countDn2(long cntVal) {
        if (cd2 != null)
            cd2.cancel();
        long val = cntVal - System.currentTimeMillis();
        if (val <= 0) {
            textView2.setText("00:00");
            imageView2.setImageResource(R.drawable.g2_off);
            return;
        }
        cd2 = new CountDownTimer(val, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long remainTime) {
                long sec = remainTime / 1000;
                long min = sec / 60;
                sec = sec % 60;
                String ms = "" + min;
                String ss = "" + sec;
                if (min < 10)
                    ms = "0" + ms;
                if (sec < 10)
                    ss = "0" + ss;

                if (mThis != null)
                    textView2.setText(ms + ":" + ss);
            }

            @Override
            public void onFinish() {
                textView2.setText("00:00");
                imageView2.setImageResource(R.drawable.g2_off);
            }
        };
        if (mThis != null)
            imageView2.setImageResource(R.drawable.g2_on);
        cd2.start();

    }

    /**
     * Same steps as countDn1 for slot 3, using textView3, imageView3 and the g3 images.
     */
    public void countDn3(long cntVal) {
        if (cd3 != null)
            cd3.cancel();
        long val = cntVal - System.currentTimeMillis();
        if (val <= 0) {
            textView3.setText("00:00");
            imageView3.setImageResource(R.drawable.g3_off);
            return;
        }

        cd3 = new CountDownTimer(val, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long remainTime) {
                long sec = remainTime / 1000;
                long min = sec / 60;
                sec = sec % 60;
                String ms = "" + min;
                String ss = "" + sec;
                if (min < 10)
                    ms = "0" + ms;
                if (sec < 10)
                    ss = "0" + ss;

                if (mThis != null)
                    textView3.setText(ms + ":" + ss);
            }

            @Override
            public void onFinish() {
                textView3.setText("00:00");
                imageView3.setImageResource(R.drawable.g3_off);
            }
        };
        if (mThis != null)
            imageView3.setImageResource(R.drawable.g3_on);
        cd3.start();

    }

    /**
     * Same steps as countDn1 for slot 4, using textView4, imageView4 and the g4 images.
     */
    public void countDn4(long cntVal) {
        if (cd4 != null)
            cd4.cancel();
        long val = cntVal - System.currentTimeMillis();
        if (val <= 0) {
            textView4.setText("00:00");
            imageView4.setImageResource(R.drawable.g4_off);
            return;
        }
        cd4 = new CountDownTimer(val, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long remainTime) {
                long sec = remainTime / 1000;
                long min = sec / 60;
                sec = sec % 60;
                String ms = "" + min;
                String ss = "" + sec;
                if (min < 10)
                    ms = "0" + ms;
                if (sec < 10)
                    ss = "0" + ss;

                if (mThis != null)
                    textView4.setText(ms + ":" + ss);
            }

            @Override
            public void onFinish() {
                textView4.setText("00:00");
                imageView4.setImageResource(R.drawable.g4_off);
            }
        };
        if (mThis != null)
            imageView4.setImageResource(R.drawable.g4_on);
        cd4.start();

    }


    /**
     * Builds the dialog but does not show it; clickMenu calls show. An id other than
     * DATE_DIALOG_ID_APPS returns an empty dialog from the bare builder.
     */
    protected Dialog createDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DATE_DIALOG_ID_APPS:
                builder.setTitle("Notice");
                builder.setMessage("Google Play : Developer's Apps");
                // The positive button is labelled Cancel and only dismisses the dialog.
                builder.setPositiveButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // The negative button is labelled OK and opens the store search link with
                // ACTION_VIEW.
                builder.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW);
                                intent.setData(Uri
                                        .parse("market://search?q=pub:SampleDevStudio"));
                                startActivity(intent);
                            }
                        });
                break;
        }
        return builder.create();
    }
}
