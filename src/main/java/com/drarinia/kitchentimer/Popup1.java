/*
 * Shows a full-screen alarm popup that wakes the device, loads the bundled popup page into a
 * WebView and plays the ringtone saved under the "rUri" database key. onCreate loads the page,
 * copies the intent's alarmId and cont extras into static fields, then stops any ringtone still
 * playing in the newest instance of this class and of the other popup classes before starting its
 * own. The page calls back through the "android" JavaScript bridge: initJs fills in the page,
 * okUpdate returns to MainActivity, and cancelUpdate closes the popup. The static fields webView,
 * alarmId, cont and mThis always refer to the most recently created instance.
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

public class Popup1 extends Activity{
	private static final String LOGTAG = "BannerTypeXML1";
	Ringtone alarmRingtone=null;
	MyDBHelper mDBHelper=null;
	private MediaPlayer mMediaPlayer;
	/**
	 * Static so the static fillPage and goUrl can reach it; each onCreate replaces it with the
	 * newest popup's view.
	 */
	public static WebView webView =null;
	public static String registrationID=null;
	static String alarmId;
	static String cont;
	/**
	 * Set to the newest instance in onCreate; the old value is kept as previous so its sound can
	 * be stopped, and the other popup classes read its alarmRingtone.
	 */
	public static Popup1 mThis;
	/**
	 * These handlers are built on the main thread, where the activity is constructed, so they run
	 * on the UI thread. Bridge methods run on a WebView thread, so they post here before finishing
	 * the activity or touching views.
	 */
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
	 * Runs okSet on the UI thread when the page confirms the alarm.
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
	 * Runs fillPage on the UI thread when the page reports that it is ready.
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
	final Handler handler4 = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Lets the popup appear over the lock screen, switch the display on, dismiss a non-secure
		// keyguard and keep the screen lit while it is shown.
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().addFlags(flags);
		setContentView(R.layout.popup);
		Popup1 previous=mThis;
		mThis=this;
		mDBHelper = new MyDBHelper(mThis  , MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		mMediaPlayer = new MediaPlayer(); 
		webView = findViewById(R.id.webView1);
       	webView.setWebViewClient(new HelloWebViewClient());
       	webView.setWebChromeClient(new WebChromeClient());
       	webView.setWillNotCacheDrawing(true);
         
       	// JavaScript must be on for the bridge and for the javascript: URLs that fillPage loads.
       	webView.getSettings().setJavaScriptEnabled(true);
       	webView.getSettings().setUseWideViewPort(false);
       	webView.getSettings().setBuiltInZoomControls(false);
       	webView.getSettings().setLoadsImagesAutomatically(true);
       	webView.getSettings().setDomStorageEnabled(true);
       	webView.getSettings().setAllowFileAccess(true); 
       	webView.setBackgroundColor(Color.TRANSPARENT);//투명설정 

		// Exposed to the page as window.android. Each method ignores its String argument and only
		// posts an empty message, so the real work runs on the UI thread.
		final class JavaScriptExtention {
			@JavascriptInterface
			public void cancelUpdate(String data) {
				Message msg = handler1.obtainMessage();
				handler1.sendMessage(msg);
			}
			@JavascriptInterface
			public void okUpdate(String data) {
				Message msg = handler2.obtainMessage();
				handler2.sendMessage(msg);
			}
			@JavascriptInterface
			public void initJs(String data) {
				Message msg = handler3.obtainMessage();
				handler3.sendMessage(msg);
			}
			@JavascriptInterface
			public void block(String data) {
				Message msg = handler4.obtainMessage();
				handler4.sendMessage(msg);
			}

		}
	    webView.addJavascriptInterface(new JavaScriptExtention(), "android");
	    
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		registrationID=pref.getString("registrationID", null);

		// goUrl reads the static webView, so it must come after the assignment above.
		goUrl();

    	// initJs reaches fillPage through the main-thread queue, which onCreate still holds, so
    	// alarmId and cont are set before fillPage reads them.
    	Intent intent = mThis.getIntent();
    	alarmId=intent.getStringExtra("alarmId");
    	cont=intent.getStringExtra("cont");

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		///alert노티     알람울리기...
	    SQLiteDatabase db = mDBHelper.getWritableDatabase();
	    // A null or empty value means no sound is played, and ringtones already playing in other
	    // popups are left running.
	    String rUri=mDBHelper.getKeyData(db, "rUri"); 
	    db.close();
	    if(rUri != null && !rUri.equals("")){
	    	// Each check covers both a missing instance and one that never got a ringtone.
	    	// Stopping Popup2 to Popup4 as well means a new alarm silences any alarm already
	    	// ringing in another popup class.
	    	if(previous!=null && previous.alarmRingtone!=null){
	    		previous.alarmRingtone.stop();
	    	}
	    	if(Popup2.mThis!=null && Popup2.mThis.alarmRingtone!=null){
	    		Popup2.mThis.alarmRingtone.stop();
	    	}
	    	if(Popup3.mThis!=null && Popup3.mThis.alarmRingtone!=null){
	    		Popup3.mThis.alarmRingtone.stop();
	    	}
	    	if(Popup4.mThis!=null && Popup4.mThis.alarmRingtone!=null){
	    		Popup4.mThis.alarmRingtone.stop();
	    	}
	        // getRingtone returns null when the URI cannot be resolved, so play is guarded.
	        alarmRingtone = RingtoneManager.getRingtone(this, Uri.parse(rUri));
	        if(alarmRingtone!=null) alarmRingtone.play();
	    }
    	
   
	}

	  public void onDestroy() {
		  if(alarmRingtone!=null){
	    	alarmRingtone.stop();
		  }
		  mMediaPlayer.release();
		  
		  NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		  // The alarmId extra must be the decimal id the notification was posted with.
		  notificationmanager.cancel(Integer.parseInt(getIntent().getStringExtra("alarmId")));
		  
	      super.onDestroy();
	  }

	
	
	 /**
	  * Keeps every navigation inside this WebView. It loads the URL itself and returns true so the
	  * system does not hand the link to a browser.
	  */
	 class HelloWebViewClient extends WebViewClient { 
		    @Override 
		    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		        view.loadUrl(url); 
		        return true; 
		    } 
		 
		    @Override 
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
		        if (failingUrl.equals("에러 url")) { 
		            Toast.makeText(Popup1.this.getApplicationContext(),"Oh no! " + failingUrl,Toast.LENGTH_SHORT).show(); 
		        } 
		    } 
		} 
	 /**
	  * Reads only static fields, so it always fills the newest popup's page with the newest
	  * alarm's values. If an extra is missing, jsEscape returns null and string concatenation
	  * inserts the literal text null.
	  */
	 public static void fillPage() throws InterruptedException { 
		 // escape the text so it stays inside the JavaScript string literal
		 webView.loadUrl("javascript:sp3set('"+jsEscape(cont)+"')");  
		 webView.loadUrl("javascript:imgset('"+jsEscape(alarmId)+"')");

   }

	 private static String jsEscape(String s) {
		 if (s == null) return null;
		 StringBuilder sb = new StringBuilder(s.length());
		 for (int i = 0; i < s.length(); i++) {
			 char c = s.charAt(i);
			 if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ') sb.append(c);
			 else sb.append(String.format("\\u%04x", (int) c));
		 }
		 return sb.toString();
	 }
	 /**
	  * mThis, the newest popup, is the context for the start, while finish() closes this instance,
	  * which runs onDestroy and stops its sound. CLEAR_TOP with SINGLE_TOP brings an existing
	  * MainActivity forward: activities above it are closed and it receives the intent instead of
	  * being recreated.
	  */
	 public void okSet() throws InterruptedException {

		 
		        	Intent intent = new Intent(mThis,MainActivity.class);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		mThis.startActivity(intent);		
		    		finish();
			
		

   }
	 
	 
	 public void finishW() throws InterruptedException {
		 finish();
	 }

	 public static void goUrl(){
		 webView.loadUrl("file:///android_asset/popup.htm"); 
	 }
}
