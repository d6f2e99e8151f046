/*
 * Lets the user set minutes and seconds for one of four numbered timers, picked by the "pID"
 * intent extra, and then start, clear or stop it. onCreate shows that timer's image and fills the
 * fields from MainActivity's matching "MM:SS" display. onClick either turns the fields into a
 * second count for MainActivity.CountDown1, or on stop clears the stored "v"+pID value and cancels
 * the alarm Common.setAlarm scheduled under the same request code. The banner ad's lifecycle calls
 * are passed on to AddItemAd.
 */
package com.drarinia.kitchentimer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class AddItem extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Must be set in onCreate before AddItemAd.initAd runs, because AddItemAd looks up its views
	 * through this reference.
	 */
	static AddItem mThis;
	MyDBHelper mDBHelper;

	ImageView imageView1;
	Button bStart, bReset, bStop, bClose;
	EditText editText1, editText2;

	int pID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.additem);
		mThis = this;
		
		AddItemAd.initAd();

		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		bStart = findViewById(R.id.bStart);
		bStart.setOnClickListener(this);

		bReset = findViewById(R.id.bReset);
		bReset.setOnClickListener(this);
		
		bStop = findViewById(R.id.bStop);
		bStop.setOnClickListener(this);
		
		bClose = findViewById(R.id.bClose);
		bClose.setOnClickListener(this);

		imageView1 = findViewById(R.id.imageView1);

		editText1 = findViewById(R.id.editText1);
		editText2 = findViewById(R.id.editText2);

		Intent intent = getIntent();
		// This is -1 when the extra is missing; then no branch below matches, txTime stays empty
		// and both fields start blank.
		pID = intent.getIntExtra("pID", -1);

		String txTime = "";

		if (pID == 1) {
			imageView1.setImageResource(R.drawable.g1_on);
			txTime = MainActivity.textView1.getText().toString();
		}
		if (pID == 2) {
			imageView1.setImageResource(R.drawable.g2_on);
			txTime = MainActivity.textView2.getText().toString();
		}
		if (pID == 3) {
			imageView1.setImageResource(R.drawable.g3_on);
			txTime = MainActivity.textView3.getText().toString();
		}
		if (pID == 4) {
			imageView1.setImageResource(R.drawable.g4_on);
			txTime = MainActivity.textView4.getText().toString();
		}

		// A display of "05:30" fills the fields with "05" and "30"; "00:00" or an empty display
		// leaves them blank.
		if (!txTime.equals("00:00") && !txTime.equals("")) {
			String arrayTime[] = txTime.split(":");
			editText1.setText(arrayTime[0]);
			editText2.setText(arrayTime[1]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v,
			int position, long id) {

	}	

	@Override
	public void onClick(View v) {

		String Min = editText1.getText().toString();
		String Sec = editText2.getText().toString();

		// With both fields empty, every button just closes the screen, so stop cancels nothing in
		// that case.
		if (Min.equals("") && Sec.equals("")) {
			finish();
		} else {

			switch (v.getId()) {

			case R.id.bStart:

				if (Min.equals("")) Min = "0";
				if (Sec.equals("")) Sec = "0";

				// For 5 minutes and 30 seconds, nSec = 5*60+30 = 330; a field left empty counts as
				// 0.
				int nSec = Integer.parseInt(Min) * 60 + Integer.parseInt(Sec);

				MainActivity.CountDown1(nSec, pID);

				finish();

				break;

			case R.id.bReset:

				editText1.setText("");
				editText2.setText("");

				break;

			case R.id.bStop:

				// Clearing "v"+pID makes Common.setAlarm read this timer as 0, so it cancels this
				// timer's alarm instead of re-arming it after a reboot.
				SQLiteDatabase db = mDBHelper.getWritableDatabase();

				// db에 저장
				mDBHelper.putKeyData(db, "v" + pID, "");
				db.close();

				Intent intent = new Intent(this, AlarmReceiver.class);
				// Request code pID with AlarmReceiver as target matches the PendingIntent
				// Common.setAlarm registers for this timer; extras are ignored when PendingIntents
				// are matched, so this cancels that alarm.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, pID, intent, 0);
				AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
				am.cancel(pendingIntent);

				finish();

				break;

			case R.id.bClose:

				end();

				break;

			}
		}
	}
	
	public void end() {
		finish();
		MainActivity.showRingtoneTitle();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	// 광고 관련 시작
	@Override
	public void onDestroy() {

		AddItemAd.AdDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {

		AddItemAd.AdmobPause();
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		AddItemAd.AdmobResume();
	}
	
	// 광고 관련 끝
}
