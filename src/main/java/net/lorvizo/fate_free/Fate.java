/*
 * Shows a localized birth date, time and gender form whose buttons open result pages on a remote
 * divination site in the browser, and wraps it in remotely configured ads and a self-update path.
 * onCreate restores saved inputs and settings from the "Fate_Free" preferences, calls UrlData to
 * fetch a comma-separated config reply, then builds two banners and an interstitial. The reply can
 * change the site host, page, ad units, AdNum/AdShow bit flags, throttle minutes and latest
 * version. LangInit fills every label and must follow UrlData, because its texts embed the fetched
 * version. onPause writes all of this state back for the next onCreate, and update downloads run
 * on a worker thread that reports progress through handler.
 */
package net.lorvizo.fate_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Fate extends ActionBarActivity {

	/**
	 * Query values for the Explain parameter, picked by position from mySpinner1; it has 29
	 * entries while the language label lists built in LangInit have 27.
	 */
	private String[] SayV = "0|0,11|0,10|0,9|0,8|0,7|0,6|0,5|0,4|0,3|0,2|0,1|0,0|34,11|34,10|34,9|34,8|34,7|34,6|34,5|34,4|34,3|34,2|34,1|34,All,All34,Fates,Name".split(",");
	
	private String SDDialog;
	private String SDMsg;
	private String SDMsgN;
		
	/**
	 * fileSize and downSize hold the download progress read by handler; AdTime stamps the last
	 * interstitial shown and is also reused by downloadUrl to pace progress messages; LogTime
	 * stamps the last good config fetch, and LogTime1/2/3 stamp the last close of the first
	 * banner, second banner and interstitial.
	 */
	private long fileSize=0, downSize=0, AdTime=0, LogTime=0, LogTime1=0, LogTime2=0, LogTime3=0;
	/**
	 * AdNum is a bit set: 1 first banner, 2 second banner, 4 interstitial, 8 portrait smart
	 * banner, 16 interstitial on return from a result page, 32 no exit interstitial suppression,
	 * 64 interstitial paced by AdT minutes, 128 landscape smart banner. AdShow bits: 1 collapse
	 * containers before load, 2 size them before load, 4 ignore ad pacing, 8 ignore config fetch
	 * pacing. AdNum1 is the pacing interval in minutes. ClickOK is 0 idle, 1 after a result
	 * button, 2 after an interstitial when bit 32 is clear.
	 */
	private int AdW, AdH, SDState=0, AdNum=0, AdNum1=6, AdShow=0, ClickOK=0, AdT=60, Ep;
	
	/**
	 * Item ids for the options menu, offset from Menu.FIRST so they do not clash with ids the
	 * superclass adds.
	 */
	protected static final int AddAPP = Menu.FIRST;
	protected static final int APPUpdate = Menu.FIRST + 1;
	protected static final int MENU_ABOUT = Menu.FIRST + 2;
	protected static final int MENU_QUIT = Menu.FIRST + 3;

	private String[] SayStr;
	private String[] langStr;
	/**
	 * lang is the raw locale string; WebUrl and PageUrl build every site link and may be replaced
	 * by saved preferences or the config reply.
	 */
	private String lang, Title, PageUrl="android.htm", WebUrl="www.fortune.example";
	private String[] FatStr;
	private String[] W;
	private String[] H;
	private String about;
	private String about_msg;
	private String homepage;
	private String quit;
	private String update;
	private String updateM;
	private String Browser;
	private String BrowserMsg;
	private String updateGo;
	private String WebUpdate;
	private String AppAdd;
	private String NetDialog;
	private String NetMsg;
	private String onOk;
	private String SetOk;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	private ArrayAdapter<String> adapter3;
	private Spinner mySpinner1;
	private Spinner mySpinner2;
	private Spinner mySpinner3;
	private String Explain;
	
	/**
	 * lg picks the language: 0 Traditional Chinese, 1 Simplified Chinese, 2 English, 3 Japanese,
	 * matching the order of langStr.
	 */
	private int lg;
	private int mMin, mhr;
	/**
	 * Fat is the one-based position of mySpinner3, sent as the Fat query parameter.
	 */
	private int mYear,mMonth,mDay, Fat;
	private String mSex;
	NetworkInfo netinfo;
	/**
	 * Set true at the start of each config fetch and cleared only when a reply is accepted, so the
	 * buttons retry UrlData while it stays true.
	 */
	private boolean onErr = false; 
	/**
	 * Each value is "x;y": the first half holds the smart banner size in pixels and the second
	 * half the regular banner size, kept separately for portrait (P) and landscape (L) and
	 * reported to the server by UrlData.
	 */
	private String PAdW = "0;0", PAdH = "0;0", LAdW = "0;0", LAdH = "0;0";
	/**
	 * Default ad unit ids for the first banner, second banner and interstitial; saved preferences
	 * and the config reply replace them.
	 */
	private String AdCode = "ca-app-pub-0000000000000000/0000000000";
	private String AdCode1 = "ca-app-pub-0000000000000000/0000000001";
	private String AdCode2 = "ca-app-pub-0000000000000000/0000000002";
	private AdView adView1;
	private AdView adView;
	/**
	 * Analytics property id used to build the tracker at the end of onCreate.
	 */
	private String PROPERTY="UA-00000000-0";

	/**
	 * VersionName is the installed version; VersionNameI is the latest version the server reports,
	 * or a copy of VersionName when no reply was accepted; updateMode is "N", "A" (auto download)
	 * or "Y" (prompt).
	 */
	private String VersionName;
	private String VersionNameI;
	private String updateMode;
	private String adControl="N";
	private InterstitialAd interstitial;

	FrameLayout Admob;
	FrameLayout Admob1;
	EditText Na1;
	EditText Na2;
	RadioButton Sex1;
	RadioButton Sex2;
	Button mb1;
	Button mb2;
	Button mb3;
	Button mb4;
	Button mb5;
	TextView L3;
	TextView L4;
	TextView L5;
	TextView L6;	
	TextView L7;
	TextView L8;	
	DatePicker dp;
    TimePicker tp;
    HttpGet httpRequest;
    HttpResponse httpResponse; 	

    /**
     * The order matters: the language index is set before LangInit runs, preferences are read
     * before the pickers are filled, the installed version is read before UrlData compares it, and
     * UrlData runs before the ad blocks so that fetched ad units and flags apply at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Resources res = getResources();
    	Configuration conf = res.getConfiguration();
    	// Locale strings look like "zh_CN" or "en_US", so a prefix test picks the language; for
    	// example "zh_TW" matches none of the tests and falls to lg 0.
    	lang = conf.locale.toString();
    	langStr = "繁體版,简体版,English,日本語".split(",");
    	mhr = 12;
    	mMin = 0;
    	Ep = 0;
    	Fat = 1;
    	if (lang.indexOf("zh_CN")==0) {
    		lg = 1;
    	} else if (lang.indexOf("en")==0) {
    		lg = 2;
    	} else if (lang.indexOf("ja")==0) {
    		lg = 3;
    	} else {
    		lg = 0;
    	}
    	DisplayMetrics dm = res.getDisplayMetrics();
    	res.updateConfiguration(conf,dm);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
			
		mySpinner1 = (Spinner) findViewById(R.id.mySpinner1);
		mySpinner2 = (Spinner) findViewById(R.id.mySpinner2);
		// The language spinner is filled at once and set to the detected language; its listener is
		// attached later, after the other views exist.
		adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, langStr);
		mySpinner2.setAdapter(adapter2);
		mySpinner2.setSelection(lg);

		mySpinner3 = (Spinner) findViewById(R.id.mySpinner3);
		
		// Today's date and 12:00 are the defaults; saved values below replace them.
		Calendar cal = Calendar.getInstance();  
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        mSex = "M";
        dp = (DatePicker) findViewById(R.id.dPicker);
        tp = (TimePicker) findViewById(R.id.tPicker);
    	Sex1 = (RadioButton) findViewById(R.id.sex1);
    	Sex2 = (RadioButton) findViewById(R.id.sex2);    	
        mb3 = (Button)findViewById(R.id.button3);
        mb4 = (Button)findViewById(R.id.button4);
        mb5 = (Button)findViewById(R.id.button5);

		L3 = (TextView) findViewById(R.id.textView3);
		L4 = (TextView) findViewById(R.id.textView4);
		L5 = (TextView) findViewById(R.id.textView5);
		L6 = (TextView) findViewById(R.id.textView6);
		L7 = (TextView) findViewById(R.id.textView7);
		L8 = (TextView) findViewById(R.id.textView8);
		Admob = (FrameLayout) findViewById(R.id.adView);
		Admob1 = (FrameLayout) findViewById(R.id.adView1);

		// Male is the default until a saved gender is read.
		Sex1.setChecked(true);
		Sex2.setChecked(false);  
		
		// Each value falls back to the field default when the key is absent, and one failed read
		// abandons the rest of the block while keeping what was already read.
		try {
			SharedPreferences settings = getSharedPreferences("Fate_Free", MODE_PRIVATE);
			mYear = settings.getInt("mYear", mYear);
			mMonth = settings.getInt("mMonth", mMonth);
			mDay = settings.getInt("mDay", mDay);
			mhr = settings.getInt("mhr", mhr);
			mMin = settings.getInt("mMin", mMin);
			// AdCode serves as a scratch variable while the saved strings are checked; a saved
			// host must be longer than 9 characters and start with a word character, or the
			// default stays.
			AdCode = settings.getString("WebUrl", WebUrl);
			if(AdCode!=null && AdCode.length()>9 && AdCode.matches("\\w.+"))
				WebUrl = AdCode;
			AdCode = settings.getString("PageUrl", PageUrl);
			if(AdCode!=null && AdCode.length()>6 && AdCode.matches("\\w.+"))
				PageUrl = AdCode;
			// A saved size pair is kept only when it is longer than 3 characters, so the "0;0"
			// default survives an empty or short value.
			AdCode = settings.getString("PAdW", PAdW);
			if(AdCode.length()>3)
				PAdW = AdCode;
			AdCode = settings.getString("PAdH", PAdH);
			if(AdCode.length()>3)
				PAdH = AdCode;
			AdCode = settings.getString("LAdW", LAdW);
			if(AdCode.length()>3)
				LAdW = AdCode;
			AdCode = settings.getString("LAdH", LAdH);
			if(AdCode.length()>3)
				LAdH = AdCode;			
			// A saved property id must be longer than 3 characters and contain only letters,
			// digits and hyphens.
			AdCode = settings.getString("PROPERTY", PROPERTY);
			if(AdCode.length()>3 && AdCode.matches("[a-zA-Z0-9-]+"))
				PROPERTY = AdCode;			
			// Reset after its scratch use so that, with no saved "AdCode", the field is null and
			// the first banner is skipped unless UrlData supplies a unit.
			AdCode = null;
			AdCode = settings.getString("AdCode", AdCode);
			AdCode1 = settings.getString("AdCode1", AdCode1);
			AdCode2 = settings.getString("AdCode2", AdCode2);
			// AdNum is the scratch here; AdT, AdNum1 and AdShow keep their defaults when the saved
			// value is zero or below.
			AdNum = settings.getInt("AdT", AdT);
			if(AdNum > 0)
				AdT = AdNum;			
			AdNum = settings.getInt("AdNum1", AdNum1);
			if(AdNum > 0)
				AdNum1 = AdNum;			
			AdNum = settings.getInt("AdShow", AdShow);
			if(AdNum > 0)
				AdShow = AdNum;			
			// Read last because AdNum was used as scratch just above; with no saved "AdNum", the
			// default passed is the value the previous read left in it.
			AdNum = settings.getInt("AdNum", AdNum);
			mSex = settings.getString("mSex", mSex);
			if (mSex.equals("M")) {
				Sex1.setChecked(true);
				Sex2.setChecked(false);
			} else {
				Sex1.setChecked(false);
				Sex2.setChecked(true);  				
			}
			// The saved timestamps carry pacing across restarts, so a banner closed 2 minutes
			// before the app was reopened with AdNum1 at 6 stays hidden for 4 more minutes.
			LogTime = settings.getLong("LogTime", LogTime);
			LogTime1 = settings.getLong("LogTime1", LogTime1);
			LogTime2 = settings.getLong("LogTime2", LogTime2);
			LogTime3 = settings.getLong("LogTime3", LogTime3);
		} catch (Exception e) {
			e.printStackTrace();
		}	        

        // Applies the restored hour and minute before the time listener is attached below.
        tp.setCurrentHour(mhr);
        tp.setCurrentMinute(mMin);
        
		// VersionName must be known before UrlData copies it into VersionNameI and before the
		// update checks compare the two.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			VersionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		// Fetches config when the pacing allows and always runs LangInit; netinfo is still null
		// here because only onResume sets it, so a failed fetch shows no network dialog during
		// onCreate.
		UrlData();
		
		// Mode "A" starts the background download at once; both update paths need a differing
		// version and an accepted reply.
		if(!VersionNameI.equals(VersionName) && !onErr && updateMode.equals("A")) {
			downUrl();
		}
			
		// Mode "Y" only prompts; the dialog lets the user go to the store listing, download
		// directly or dismiss.
		if (!VersionNameI.equals(VersionName) && !onErr && updateMode.equals("Y")) {
			UpDate();
		}

		// The banner loads only with a unit and once AdNum1 minutes have passed since its last
		// close, unless AdShow bit 4 lifts the pacing; with AdNum1 = 6 and LogTime1 set 7 minutes
		// ago, 1000 + 360000 < now holds and it loads.
		if(AdCode!=null && AdCode!="" && (LogTime1 + 60000*AdNum1 < System.currentTimeMillis() || (AdShow & 4) == 4)) {
			
			// Ad first gates on AdNum bit 1, then is reused below as 0 for a smart banner and 1
			// for a regular one.
			int Ad = AdNum & 1;
			
			try {
								
							
				if(Ad == 1) {
					adView = new AdView(this);
					
					// Orientation picks which flag chooses the smart size: bit 8 in portrait, bit
					// 128 in landscape.
					if(conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
						if((AdNum & 8) == 8) {
							adView.setAdSize(AdSize.SMART_BANNER);
							Ad = 0;							
						} else {
							adView.setAdSize(AdSize.BANNER);
							Ad = 1;
						}
					} else {
						if((AdNum & 128) == 128) {
							adView.setAdSize(AdSize.SMART_BANNER);
							Ad = 0;
						} else {
							adView.setAdSize(AdSize.BANNER);
							Ad = 1;
						}
					}
					
					// The size is set before the pixel width and height are read, since the pixel
					// values depend on it.
					adView.setAdUnitId(AdCode);
					AdW = adView.getAdSize().getWidthInPixels(this);
					AdH = adView.getAdSize().getHeightInPixels(this);

					// Only the half matching the chosen size is replaced and the other half is
					// kept from the split pair; for example with PAdW "0;0", a regular banner 480
					// pixels wide gives "0;480".
					W = PAdW.split(";"); H = PAdH.split(";");
					
					// Split pairs with fewer than two parts make the index read throw, which the
					// catch below turns into a collapsed container.
					if(conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
						if(Ad == 0) {
							PAdW = AdW + ";" + W[1];
							PAdH = AdH + ";" + H[1];
						} else if(Ad == 1) {
							PAdW = W[0] + ";" + AdW;
							PAdH = H[0] + ";" + AdH;
						}						
					} else {
						if(Ad == 0) {
							LAdW = AdW + ";" + W[1];
							LAdH = AdH + ";" + H[1];
						} else if(Ad == 1) {
							LAdW = W[0] + ";" + AdW;
							LAdH = H[0] + ";" + AdH;
						}
					}
					
					// AdShow bit 1 hides the container until onAdLoaded resizes it; bit 2 reserves
					// the banner height at once; when both are set, bit 2 wins because it runs
					// second.
					if((AdShow & 1) == 1)
						Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
					
					if((AdShow & 2) == 2)
						Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
					
					// The view is added before loading so onAdLoaded only has to resize its
					// container.
					Admob.addView(adView);
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdOpened() {
							// ad show action
						}

						// Closing tears the banner down, collapses its space and stamps LogTime1,
						// which starts the AdNum1-minute wait checked by onCreate and
						// onConfigurationChanged.
						@Override
						public void onAdClosed() {
							if(adView != null) {
								adView.resume();
								adView.pause();
								adView.destroy();
							}
							
							Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
							LogTime1 = System.currentTimeMillis();
						}

						@Override
						public void onAdLeftApplication() {
							// ad leave
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							// show no ad
						}

						// The container height is set to AdH, the height computed for this view's
						// size just above.
						@Override
						public void onAdLoaded() {
							// get ad
							Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
						}
					});

					adView.loadAd(new AdRequest.Builder().build());
				} else {
					// With AdNum bit 1 clear the container is collapsed so no empty band shows.
					Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
				}

			} catch (Exception e) {
				// Any failure in setup hides the banner space rather than leaving a partly built
				// view.
				e.printStackTrace();
				Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			}
		}
		
		// Same flow as the first banner but for the second container, gated by AdNum bit 2 and
		// paced by LogTime2.
		if(AdCode1!=null && AdCode1!="" && (LogTime2 + 60000*AdNum1 < System.currentTimeMillis() || (AdShow & 4) == 4)) {			
			try {				
				
				// Ad is overwritten with 0 or 1 by the size choice below before it is used.
				if((AdNum & 2) == 2) {
					int Ad = AdNum;
					adView1 = new AdView(this);
					
					if(conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
						if((AdNum & 8) == 8) {
							adView1.setAdSize(AdSize.SMART_BANNER);
							Ad = 0;							
						} else {
							adView1.setAdSize(AdSize.BANNER);
							Ad = 1;
						}
					} else {
						if((AdNum & 128) == 128) {
							adView1.setAdSize(AdSize.SMART_BANNER);
							Ad = 0;
						} else {
							adView1.setAdSize(AdSize.BANNER);
							Ad = 1;
						}
					}
					
					adView1.setAdUnitId(AdCode1);
					AdW = adView1.getAdSize().getWidthInPixels(this);
					AdH = adView1.getAdSize().getHeightInPixels(this);
					
					W = PAdW.split(";"); H = PAdH.split(";");
					
					if(conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
						if(Ad == 0) {
							PAdW = AdW + ";" + W[1];
							PAdH = AdH + ";" + H[1];
						} else if(Ad == 1) {
							PAdW = W[0] + ";" + AdW;
							PAdH = H[0] + ";" + AdH;
						}						
					} else {
						if(Ad == 0) {
							LAdW = AdW + ";" + W[1];
							LAdH = AdH + ";" + H[1];
						} else if(Ad == 1) {
							LAdW = W[0] + ";" + AdW;
							LAdH = H[0] + ";" + AdH;
						}
					}

					// Same AdShow bits 1 and 2 as for the first banner, applied to the second
					// container.
					if((AdShow & 1) == 1)
						Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
					
					if((AdShow & 2) == 2)
						Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
					
					Admob1.addView(adView1);
					
					adView1.setAdListener(new AdListener() {
						@Override
						public void onAdOpened() {
							// ad show action
						}

						// Closing stamps LogTime2, which paces only the second banner.
						@Override
						public void onAdClosed() {
							if(adView1 != null) {
								adView1.resume();
								adView1.pause();
								adView1.destroy();
							}

							Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
							LogTime2 = System.currentTimeMillis();
						}

						@Override
						public void onAdLeftApplication() {
							// ad leave
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							// show no ad
						}

						@Override
						public void onAdLoaded() {
							// get ad
							Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
						}
					});

					adView1.loadAd(new AdRequest.Builder().build());
				} else {
					Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
				}

			} catch (Exception e) {
				e.printStackTrace();
				Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			}
		}
		
		try { 
			// The interstitial is created and loaded here but shown later by displayInterstitial;
			// it needs a unit, AdNum bit 4 and LogTime3 pacing or AdShow bit 4.
			if(AdCode2!=null && AdCode2!="" && (LogTime3 + 60000*AdNum1 < System.currentTimeMillis() || (AdShow & 4) == 4)) { 
				if((AdNum & 4) == 4) {
					interstitial = new InterstitialAd(this);
					interstitial.setAdUnitId(AdCode2);
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdOpened() {
							// ad show action
						}

						// Closing stamps LogTime3, which paces creation of the next interstitial.
						@Override
						public void onAdClosed() {
							LogTime3 = System.currentTimeMillis();
						}

						@Override
						public void onAdLeftApplication() {
							// ad leave
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							// show no ad
						}

						@Override
						public void onAdLoaded() {
							// get ad
						}
					});

					interstitial.loadAd(new AdRequest.Builder().build());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// init both shows the restored date and attaches the listener that keeps mYear, mMonth and
		// mDay current for the button links and for onPause.
		dp.init(mYear,mMonth,mDay,new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
			}
		});

		// Keeps mhr and mMin in step with the picker, so onPause saves the last shown time.
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,int minute) {
				mhr = hourOfDay;
				mMin = minute;
			}
		});
		
		 mySpinner1.setOnItemSelectedListener(
			  new AdapterView.OnItemSelectedListener() {
				  public void onItemSelected(
					AdapterView<?> parent, View view, int position, long id) {
					  // Explain is sent as a query parameter; it stays null until the spinner
					  // first reports a selection.
					  Explain = SayV[position];
					  Ep = position;
					  parent.setVisibility(View.VISIBLE);
				  }
			 
				  public void onNothingSelected(AdapterView<?> parent) {
					  // Do nothing.
				  }
			}
		);

		// Choosing a language reruns LangInit, which rebuilds the other two spinners' adapters and
		// all labels for the new lg.
		mySpinner2.setOnItemSelectedListener(
			  new AdapterView.OnItemSelectedListener() {
				  public void onItemSelected(
				  AdapterView<?> parent, View view, int position, long id) {
					  lg = position;
					  LangInit();
					  parent.setVisibility(View.VISIBLE);
				  }
			 
				  public void onNothingSelected(AdapterView<?> parent) {
					  // Do nothing.
				  }
			}
		);

			
		 mySpinner3.setOnItemSelectedListener(
			  new AdapterView.OnItemSelectedListener() {
				  public void onItemSelected(
				  AdapterView<?> parent, View view, int position, long id) {
					  // Stored one-based; LangInit subtracts one to restore the spinner position.
					  Fat = position + 1;
					  parent.setVisibility(View.VISIBLE);
				  }
			 
				  public void onNothingSelected(AdapterView<?> parent) {
					  // Do nothing.
				  }
			}
		);
	
		 // Opens the result page with send=OK; mb4 differs only in sending send=OKx.
		 mb3.setOnClickListener(new Button.OnClickListener() {
		@Override
			public void onClick(View v) {
				// A failed fetch is retried on each press, which also reruns LangInit.
				if(onErr) {
					UrlData();
				}
				
				// Nothing happens unless VersionNameI is 5 to 7 characters long; it is either the
				// installed version or the server's, which UrlData only accepts at 3 to 8
				// characters.
				if(VersionNameI.length()>4 && VersionNameI.length()<8) {

				if (Sex1.isChecked()) {
					mSex = "M"; 			
				} else { 
					mSex = "F";
				} 
				
				// Marks that the user left for the browser, so onResume may show an interstitial
				// on return.
				ClickOK = 1;
				
				try{
					Uri uri;
					// lg chooses the site path: "/gb/" for lg 1, "/en/" for 2, "/jp/" for 3, and
					// the root for 0.
					if (lg == 1) {
						// The month is sent one-based because the picker stores it zero-based;
						// March gives mMonth 2 and monin=3.
						uri = Uri.parse("http://"+WebUrl+"/gb/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OK");
					} else if (lg == 2) {
						uri = Uri.parse("http://"+WebUrl+"/en/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OK");
					} else if (lg == 3) {
						uri = Uri.parse("http://"+WebUrl+"/jp/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OK");
					} else {
						uri = Uri.parse("http://"+WebUrl+"/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OK");
					}
						// When no activity can handle the link, startActivity throws and the catch
						// shows the browser error dialog.
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					Dialog(Browser, BrowserMsg);
				}						
				}
			}
		});

		// Same as mb3 except that the query ends with send=OKx.
		mb4.setOnClickListener(new Button.OnClickListener() {
		@Override
			public void onClick(View v) {
				if(onErr) {
					UrlData();
				}
				
				if(VersionNameI.length()>4 && VersionNameI.length()<8) {

				if (Sex1.isChecked()) {
					mSex = "M"; 			
				} else { 
					mSex = "F";
				} 
				
				ClickOK = 1;

				try{
					Uri uri;					 
					if (lg == 1) {
						uri = Uri.parse("http://"+WebUrl+"/gb/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OKx");
					} else if (lg == 2) {
						uri = Uri.parse("http://"+WebUrl+"/en/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OKx");
					} else if (lg == 3) {
						uri = Uri.parse("http://"+WebUrl+"/jp/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OKx");
					} else {
						uri = Uri.parse("http://"+WebUrl+"/"+PageUrl+"?yearin="+mYear+"&monin="+(mMonth+1)+"&dayin="+mDay+"&hu="+mhr+"&mu="+mMin+"&sex="+mSex+"&Explain="+Explain+"&Fat="+Fat+"&send=OKx");
					}
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					Dialog(Browser, BrowserMsg);
				}	
				}
			}
		});
	
		 // Opens the site's calendar page for the chosen year and month; gender and time are not
		 // sent.
		 mb5.setOnClickListener(new Button.OnClickListener() {
		@Override
			public void onClick(View v) {
				if(onErr) {
					UrlData();
				}
				
				if(VersionNameI.length()>4 && VersionNameI.length()<8) {
				ClickOK = 1;
				
				try{
					Uri uri;

				// Only Simplified Chinese gets its own calendar path; every other language uses
				// the root page.
				if (lg == 1) {
					uri = Uri.parse("http://"+WebUrl+"/gb/calendar.htm?yearin="+mYear+"&monin="+(mMonth+1));
				} else {
					uri = Uri.parse("http://"+WebUrl+"/calendar.htm?yearin="+mYear+"&monin="+(mMonth+1));
				}					
					
				Intent it = new Intent(Intent.ACTION_VIEW,uri);		
				startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					Dialog(Browser, BrowserMsg);
				}					
				}
			}
		});

		// Gives the function spinner the initial focus.
		mySpinner3.setFocusable(true);
		mySpinner3.setFocusableInTouchMode(true);
		mySpinner3.requestFocus();
		mySpinner3.requestFocusFromTouch();

		// Sends one app-view hit under the package name; a failure is only logged.
		if(PROPERTY != null && PROPERTY != "") {
			try{
				Tracker t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY);
				t.setScreenName(getPackageName());
				t.send(new HitBuilders.AppViewBuilder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		

    }

	/**
	 * Shows a loaded interstitial and queues the next one, since one InterstitialAd is shown once;
	 * when called with no interstitial built, the null access is caught and nothing is shown.
	 */
	public void displayInterstitial() {
		try {
			if (interstitial.isLoaded()) {
				interstitial.show();
				AdTime = System.currentTimeMillis();
				// AdNum bit 32 resets ClickOK to 0, which lets onDestroy show another interstitial
				// on exit; otherwise ClickOK 2 blocks that.
				if ((AdNum & 32) == 32) {
					ClickOK = 0;
				} else {
					ClickOK = 2;
				}

				// The replacement is built only under the same conditions onCreate uses, so with
				// pacing active and LogTime3 recent no new ad is loaded.
				if(AdCode2!=null && AdCode2!="" && (LogTime3 + 60000*AdNum1 < System.currentTimeMillis() || (AdShow & 4) == 4)) { 
					if((AdNum & 4) == 4) {
						interstitial = new InterstitialAd(this);
						interstitial.setAdUnitId(AdCode2);
						interstitial.setAdListener(new AdListener() {
							@Override
							public void onAdOpened() {
								// ad show action
							}

							@Override
							public void onAdClosed() {
								LogTime3 = System.currentTimeMillis();
							}

							@Override
							public void onAdLeftApplication() {
								// ad leave
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								// show no ad
							}

							@Override
							public void onAdLoaded() {
								// get ad
							}
						});

						interstitial.loadAd(new AdRequest.Builder().build());
					}
				}
			} else {
				// With nothing loaded the click flag is cleared, so onResume does not retry until
				// the next button press.
				ClickOK = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	    
	/**
	 * Menu titles come from LangInit, so it must have run before the menu is built.
	 */
	@Override
			   public boolean onCreateOptionsMenu(Menu menu) {
			        try {
					   	MenuItem item1 = menu.add(0,AddAPP,0,AppAdd).setIcon(android.R.drawable.ic_menu_add);
					   	MenuItem item2 = menu.add(0,APPUpdate,0,update).setIcon(android.R.drawable.stat_sys_upload);
					   	MenuItem item3 = menu.add(0,MENU_ABOUT,0,about).setIcon(android.R.drawable.ic_menu_info_details);
					   	MenuItem item4 = menu.add(0,MENU_QUIT,0,quit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
					   	// When a newer version is offered in mode "Y", the update item is promoted
					   	// to always visible and the related-apps item drops to if-room.
					   	if(!VersionNameI.equals(VersionName) && updateMode.equals("Y")) {
			   				MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			   				MenuItemCompat.setShowAsAction(item1, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
					   	} else {
			   				MenuItemCompat.setShowAsAction(item1, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			   				MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
					   	}
					   	MenuItemCompat.setShowAsAction(item3, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
					   	MenuItemCompat.setShowAsAction(item4, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			        } catch (Exception e) {
			        	e.printStackTrace();
			        }
			        return super.onCreateOptionsMenu(menu);
			   }
	
	/**
	 * Every branch falls through to the superclass, so the return value is the default handling.
	 */
	@Override
			   public boolean onOptionsItemSelected(MenuItem item) {
			   switch (item.getItemId()) {
			   case AddAPP:
					try{
						Uri uri;
						
						if (lang.indexOf("zh_CN")==0) {
							uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev&hl=zh_CN");
						} else if (lang.indexOf("en")==0) {
							uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev&hl=en_US");
						} else if (lang.indexOf("ja")==0) {
							uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev&hl=ja_JP");
						} else {
							uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev&hl=zh_TW");
						}				
						
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
						Dialog(Browser, BrowserMsg);
					}
			    break;
			   case APPUpdate:
			    // Zeroing LogTime lifts the fetch pacing, so UrlData always contacts the server
			    // before the update dialog shows the version it got.
			    LogTime = 0;
			    UrlData();
			    UpDate();
			    break;
			   case MENU_QUIT:
			    finish();
			    break;
			   case MENU_ABOUT:
				openOptionsDialog(); 
			    break;
			   }
			   return super.onOptionsItemSelected(item);
			  }
	
	/**
	 * The positive button only closes the dialog; the negative one opens the site home page, using
	 * the "/gb/" path only for a zh_CN locale.
	 */
	private void openOptionsDialog() { 
		new AlertDialog.Builder(this)
		.setTitle(about)
		.setMessage(about_msg)
		
		.setPositiveButton(quit, new DialogInterface.OnClickListener() {  
		 @Override
		public void onClick(DialogInterface dialog, int which) {  
		 }
		})  
		.setNegativeButton(homepage, new DialogInterface.OnClickListener() {  
		 @Override
		public void onClick(DialogInterface dialog, int which) {  
		  try{
				Uri uri;
				if (lang.indexOf("zh_CN")==0) {
					uri = Uri.parse("http://"+WebUrl+"/gb/");
				} else {
					uri = Uri.parse("http://"+WebUrl+"/");
				}
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);				
			} catch (Exception e) {
				e.printStackTrace();
				Dialog(Browser, BrowserMsg);
			}			  
		 }  
		})  
		.show();
	}

	/**
	 * Posts to the UI thread because downloadUrl and downUrl call this from a worker thread and
	 * dialogs need the main thread.
	 */
	private void Dialog(final String Tit, final String Msg) {
		runOnUiThread(new Runnable() {
			public void run() {
		new AlertDialog.Builder(Fate.this)
        .setTitle(Tit)
        .setMessage(Msg)
        .setPositiveButton(onOk, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
               }
        })
        .show();
			}
		});
	}
			  
	/**
	 * Sets every visible string and the spinner item lists for lg; the update message embeds
	 * VersionName and VersionNameI, so it reflects the versions as of this call.
	 */
	public void LangInit() {
		if(lg==1) {
			AppAdd = "相关项目";
			Title = "紫微斗数占卜详解";		
			FatStr = "命盘(生年干),大限(年行运),小限(太岁干),流年(太岁干),流月(太岁干),流日(太岁干),流时(太岁干),流年(流年干),流月(流月干),流日(流日干),流时(流时干)".split(",");
			SayStr = "命宫(不含三方四正),兄弟宫(不含三方四正),夫妻宫(不含三方四正),子女宫(不含三方四正),财帛宫(不含三方四正),疾厄宫(不含三方四正),迁移宫(不含三方四正),交友宫(不含三方四正),事业宫(不含三方四正),田宅宫(不含三方四正),福德宫(不含三方四正),父母宫(不含三方四正),命宫(含三方四正),兄弟宫(含三方四正),夫妻宫(含三方四正),子女宫(含三方四正),财帛宫(含三方四正),疾厄宫(含三方四正),迁移宫(含三方四正),交友宫(含三方四正),事业宫(含三方四正),田宅宫(含三方四正),福德宫(含三方四正),父母宫(含三方四正),全部(不含三方四正),全部(含三方四正),格局".split(",");
			L3.setText("输入阳历出生日期");
			L4.setText("输入出生时辰");
			L5.setText("输入性别");
			L6.setText("解说");
			L7.setText("语系");
			L8.setText("功能");
			Sex1.setText("男性");
			Sex2.setText("女性");
			mb3.setText("依节气算");
			mb4.setText("依农历算");
			mb5.setText("万年历/农民历");
			about = "关于";
			about_msg = "版本：" + VersionName + "\r\n作者：Sample Author\r\nEmail: author@fortune.example\r\n网站：占卜网(fortune.example)\r\n网址：http://" + WebUrl;
			homepage = "首页";
			quit = "离开";
			update = "更新通知";
			updateM = "更新检查最新版本" + "\r\n\r\n" + "您目前版本为：" + VersionName + "\r\n\r\n最新版本为：" + VersionNameI;
			Browser = "开启浏览器(Browser)错误！";
			BrowserMsg = "目前的浏览器(Browser)无法开启\r\n或是未安装浏览器(Browser)。";
			updateGo = "Play商店";
			WebUpdate = "下载";
			NetDialog = "网络不通";
			NetMsg = "目前网络状态不通无法使用此软件，\r\n请确认是否有开启无线网络或3G上网功能。(也可能是系统目前维护中造成无法使用，请稍后再试谢谢！)\r\n\r\n(建议开启无线网络功能)";
			onOk = "确认";
			SetOk = "设置连线";
			SDDialog = "下载安装错误";
			SDMsg = "SD卡空间不足，请清出空间！";
			SDMsgN = "SD卡未安装，请安装SD卡！";
		}
		else if (lg==2) {
			AppAdd = "Related items";
			Title = "Detailed Astrology Divination";
			FatStr = "Life plate(生年干),Great limit(年行運),Little limit(太歲干),Current year(太歲干),Current month(太歲干),Current day(太歲干),Current hours(太歲干),Current year(流年干),Current month(流月干),Current day(流日干),Current hours(流時干)".split(",");

			SayStr = "Oneself(不含三方四正),Brother(不含三方四正),Couple(不含三方四正),Children(不含三方四正),Wealth(不含三方四正),Disease(不含三方四正),Migration(不含三方四正),Friend-making(不含三方四正),Undertaking(不含三方四正),Residence(不含三方四正),Ford(不含三方四正),Parents(不含三方四正),Oneself(含三方四正),Brother(含三方四正),Couple(含三方四正),Children(含三方四正),Wealth(含三方四正),Disease(含三方四正),Migration(含三方四正),Friend-making(含三方四正),Undertaking(含三方四正),Residence(含三方四正),Ford(含三方四正),Parents(含三方四正),All(不含三方四正),All(含三方四正),Pattern".split(",");
			L3.setText("Gregorian date of birth");
			L4.setText("Hour of birth");
			L5.setText("Gender");
			L6.setText("Commentary");
			L7.setText("Language");
			L8.setText("Function");
			Sex1.setText("Male");
			Sex2.setText("Female");
			mb3.setText("Solar terms");
			mb4.setText("Lunar calendar");
			mb5.setText("Calendar/Farmers almanac");
			about = "About";
			about_msg = "Version: " + VersionName + "\r\nAuthor: Sample Author\r\nEmail: author@fortune.example\r\nWebsite：Divination network(fortune.example)\r\nWebsite：http://" + WebUrl;
			homepage = "Home";
			quit = "Quit";
			update = "Update Notification";
			updateM = "Check the latest version update" + "\r\n\r\n" + "Your current version of : " + VersionName + "\r\n\r\nThe latest version : " + VersionNameI;
			Browser = "Open browser error!";
			BrowserMsg = "The browser can not open or is not installed browser.";
			updateGo = "Play Store";
			WebUpdate = "Download";
			NetDialog = "Network barrier";
			NetMsg = "Check the current network state barrier can not use this software , Please confirm whether there are open wireless network or 3G Internet access.(May also be the cause can not be used in the maintenance of the system currently, please try again later Thank you!)\r\n\r\n(Recommended that you turn the wireless networking features)";
			onOk = "Confirm";
			SetOk = "Set up the network";
			SDDialog = "Download installation errors";
			SDMsg = "SD card space is insufficient, please make space!";
			SDMsgN = "SD card is not installed, install the SD card!";
		}
		else if (lg==3) {
			AppAdd = "関連アイテム";
			Title = "詳細な占星術占い";			
			FatStr = "命の局(生年干),大きい限期(年行運),小さい限期(太歲干),今年(太歲干),今月(太歲干),今日(太歲干),今日の時(太歲干),今年(流年干),今月(流月干),今日(流日干),今日の時(流時干)".split(",");
			SayStr = "自身(不含三方四正),兄弟(不含三方四正),夫妻(不含三方四正),子女(不含三方四正),金運(不含三方四正),疾病(不含三方四正),移転する(不含三方四正),交友(不含三方四正),事業(不含三方四正),田宅(不含三方四正),フォ-ド(不含三方四正),父母(不含三方四正),自身(含三方四正),兄弟(含三方四正),夫妻(含三方四正),子女(含三方四正),金運(含三方四正),疾病(含三方四正),移転する(含三方四正),交友(含三方四正),事業(含三方四正),田宅(含三方四正),フォ-ド(含三方四正),父母(含三方四正),全体(不含三方四正),全体(含三方四正),パターン".split(",");
			L3.setText("輸入誕生日");
			L4.setText("輸入出生時辰");
			L5.setText("輸入性別");
			L6.setText("解説");
			L7.setText("言語");
			L8.setText("機能");
			Sex1.setText("男性");
			Sex2.setText("女性");
			mb3.setText("節気計算");
			mb4.setText("旧暦計算");
			mb5.setText("カレンダー/農民アルマナック");
			about = "上の";
			about_msg = "バージョン：" + VersionName + "\r\n著者：Sample Author\r\nEmail: author@fortune.example\r\nウェブサイト：占いネットワーク(fortune.example)\r\nウェブサイト：http://" + WebUrl;
			homepage = "ホーム";
			quit = "残す";
			update = "更新通知";
			updateM = "最新版のアップデートをチェックしてください" + "\r\n\r\n" + "あなたの現在のバージョン：" + VersionName + "\r\n\r\n最新バージョン：" + VersionNameI;
			Browser = "ブラウザエラーを開け！";
			BrowserMsg = "現在のブラウザが開かない\r\nまたはブラウザがインストールされていません。";
			updateGo = "Playストア";
			WebUpdate = "ダウンロード";
			NetDialog = "ネットワーク障壁";
			NetMsg = "現在のネットワーク状態の障壁を確認するには、このソフトウェアを使用することはできません，オープンなワイヤレスネットワークまたは3Gインターネットアクセスがあるかどうかを確認してください。(原因はシステムのメンテナンスに使用することはできませんまた、現在、後でありがとうございますもう一度試してください。されることがあります！)\r\n\r\n(あなたは、ワイヤレスネットワーキング機能をオンにすることをお勧めし)";
			onOk = "確認する";
			SetOk = "リガチュアを設立する";
			SDDialog = "インストールエラーをダウンロード";
			SDMsg = "SDカードの容量が不足している、スペースを確認してください！";
			SDMsgN = "SDカードがインストールされていない場合、SDカードを取り付ける！";
		}
		else {
			AppAdd = "相關項目";
			Title = "紫微斗數占卜詳解";
			FatStr = "命盤(生年干),大限(年行運),小限(太歲干),流年(太歲干),流月(太歲干),流日(太歲干),流時(太歲干),流年(流年干),流月(流月干),流日(流日干),流時(流時干)".split(",");
			SayStr = "命宮(不含三方四正),兄弟宮(不含三方四正),夫妻宮(不含三方四正),子女宮(不含三方四正),財帛宮(不含三方四正),疾厄宮(不含三方四正),遷移宮(不含三方四正),交友宮(不含三方四正),事業宮(不含三方四正),田宅宮(不含三方四正),福德宮(不含三方四正),父母宮(不含三方四正),命宮(含三方四正),兄弟宮(含三方四正),夫妻宮(含三方四正),子女宮(含三方四正),財帛宮(含三方四正),疾厄宮(含三方四正),遷移宮(含三方四正),交友宮(含三方四正),事業宮(含三方四正),田宅宮(含三方四正),福德宮(含三方四正),父母宮(含三方四正),全部(不含三方四正),全部(含三方四正),格局".split(",");
			L3.setText("輸入陽歷出生日期");
			L4.setText("輸入出生時辰");
			L5.setText("輸入性別");
			L6.setText("解說");
			L7.setText("語系");
			L8.setText("功能");
			Sex1.setText("男性");
			Sex2.setText("女性");
			mb3.setText("依節氣算");
			mb4.setText("依農歷算");
			mb5.setText("萬年曆/農民曆");
			about = "關於";
			about_msg = "版本：" + VersionName + "\r\n作者：Sample Author\r\nEmail: author@fortune.example\r\n網站：占卜網(fortune.example)\r\n網址：http://" + WebUrl;	
			homepage = "首頁";
			quit = "離開";
			update = "更新通知";
			updateM = "更新檢查最新版本" + "\r\n\r\n" + "您目前版本為：" + VersionName + "\r\n\r\n最新版本為：" + VersionNameI;
			Browser = "開啟瀏覽器(Browser)錯誤！";
			BrowserMsg = "目前的瀏覽器(Browser)無法開啟\r\n或是未安裝瀏覽器(Browser)。";
			updateGo = "Play商店";
			WebUpdate = "下載";
			NetDialog = "網路不通";
			NetMsg = "目前網路狀態不通無法使用此軟體，\r\n請確認是否有開啟無線網路或3G上網功能。(也可能是系統目前維護中造成無法使用，請稍後再試謝謝！)\r\n\r\n(建議開啟無線網路功能)";
			onOk = "確認";
			SetOk = "設定連線";
			SDDialog = "下載安裝錯誤";
			SDMsg = "SD卡空間不足，請清出空間！";
			SDMsgN = "SD卡未安裝，請安裝SD卡！";
		}

		// Adapters are rebuilt because the item texts change with the language.
		setTitle(Title);
		adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SayStr);
		mySpinner1.setAdapter(adapter1);
		// Ep and Fat survive a language switch, so the same choice stays selected in the new
		// language.
		mySpinner1.setSelection(Ep, true);
		
		adapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, FatStr);
		mySpinner3.setAdapter(adapter3);
		mySpinner3.setSelection(Fat - 1, true);
	}
	
    /**
     * The store button opens the listing for this package and closes the activity; the download
     * button starts downUrl; the quit button only closes the dialog.
     */
    public void UpDate() {
    	new AlertDialog.Builder(Fate.this)
		.setTitle(update)
		.setMessage(updateM)
		
		.setPositiveButton(updateGo, new DialogInterface.OnClickListener() {  
		 public void onClick(DialogInterface dialog, int which) {  
			 Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
		     Intent it = new Intent(Intent.ACTION_VIEW, uri);		     
		     it.setData(uri);
		     startActivity(it);
		     finish();
		 }
		})
		.setNeutralButton(WebUpdate, new DialogInterface.OnClickListener() {  
			 public void onClick(DialogInterface dialog, int which) {  
				 downUrl();
			 }
			})
		.setNegativeButton(quit, new DialogInterface.OnClickListener() {  
		 public void onClick(DialogInterface dialog, int which) {  
		 }
		})
		.show();
    }
    
	/**
	 * Runs the download on a new thread because downloadUrl blocks on the network and file writes.
	 */
	public void downUrl() {
		new Thread() {
			public void run() {
				try {
				   downloadUrl("http://" + WebUrl + "/Download.htm?Fate_Free.apk");
				   // SDState is 0 only when the download reached its end without a stream or file
				   // error.
				   if(SDState == 0) {
						String fileName = Environment.getExternalStorageDirectory() + "/ExampleDev/Fate_Free.apk";
						// The installer is started only when the downloaded archive has this app's
						// package name and the same signatures as the installed app.
						if(isOwnPackage(fileName)) {
						    Intent it = new Intent(Intent.ACTION_VIEW);
					    	it.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
					    	startActivity(it);
						}
				   }
				} catch (IOException e) {
					e.printStackTrace();
					Dialog(SDDialog, SDMsgN);
				}
			}
		}.start();
	}
	
	/**
	 * Returns false on any exception, when the archive cannot be parsed, when the package name
	 * differs, or when the archive has no signatures; otherwise it compares both signature arrays
	 * in order.
	 */
	private boolean isOwnPackage(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Streams the file to the external storage folder and reports through SDState: 0 written, 1
	 * file could not be opened, 2 other write error, 3 no stream obtained; the return value is
	 * always null.
	 */
	private String downloadUrl(String strUrl) throws IOException{
	    	
	        InputStream iStream = null;
	        HttpURLConnection urlConnection = null;
	        // Zeroed first so handler never shows figures from an earlier download.
	        fileSize=0; downSize=0;
	        
	      try{
	            URL url = new URL(strUrl);
	    		           
	            urlConnection = (HttpURLConnection) url.openConnection();
	            
	            // Connecting to url
	            urlConnection.connect();
	            
	            // Reading data from url
	            iStream = urlConnection.getInputStream();
	            // getContentLength gives -1 when the server sends no length.
	            fileSize = urlConnection.getContentLength(); 
	            
	        }catch(Exception e){
	        	// Connection errors are swallowed here; the finally block detects them by the null
	        	// stream.
	        	e.toString();
	        }finally{
				// All result handling sits in finally, so it runs whether or not the connection
				// step threw.
				SDState = 0;
			// A missing stream is reported with the network dialog rather than the storage one.
			if (iStream == null) {
				SDState = 3;
				Dialog(NetDialog, NetMsg);
			} else
			try {
				// mkdir creates only the last folder level; when it fails, opening the output
				// stream throws FileNotFoundException, which maps to SDState 1.
				File file = new File(Environment.getExternalStorageDirectory() + "/ExampleDev");
				if (!file.exists()){
				  file.mkdir();
				 }
				
				File apkFile = new File(Environment.getExternalStorageDirectory() + "/ExampleDev/Fate_Free.apk");
				if (!apkFile.exists()) {
					apkFile.createNewFile();
				}

				// FileOutputStream truncates an existing file, so a previous download is
				// overwritten from the start.
				OutputStream out = new FileOutputStream(apkFile);
				byte buf[] = new byte[1024];
				int len;
				while ((len = iStream.read(buf)) > 0) {					
					out.write(buf, 0, len);
					downSize += len;
					
					// The subtraction divided by 1000 is integer seconds, so the test passes only
					// after at least 2 whole seconds; AdTime starts at 0 or at the last
					// interstitial, so the first chunk usually reports at once.
					if((System.currentTimeMillis() - AdTime)/1000>1.99) {
						sendMsg(1);
						AdTime = System.currentTimeMillis();
					}
				}
				// The stream is closed only on this path; the completion message is sent after it.
				out.close();
				sendMsg(2);
				AdTime = 0;
			} catch (FileNotFoundException fnf) {
				// A FileNotFoundException, such as a full or missing storage folder, shows the
				// out-of-space message.
				SDState = 1;
				Dialog(SDDialog, SDMsg);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				SDState = 2;
				Dialog(SDDialog, SDMsgN);
			}
			
	            // Runs after either catch, but an exception thrown inside a catch, such as from
	            // close, would skip it.
	            if (iStream != null) iStream.close();
	            if (urlConnection != null) urlConnection.disconnect();
	        }
			return null;

	            
	    }
	
	/**
	 * Passes only the flag; handler reads fileSize and downSize straight from the fields.
	 */
	private void sendMsg (int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the default looper of the thread that builds the activity, so messages from the
	 * download thread are handled on the UI thread.
	 */
	private Handler handler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()){
        		float a = downSize;
        		float b = fileSize;

        		DecimalFormat df=new DecimalFormat("#.##");
        		String fileLength;
        		
				// Sizes above 1 MiB show in MB and above 1 KiB in KB, to two decimals; for
				// 2,500,000 total and 1,300,000 done bytes the text is "(2.38MB) 1.24MB " followed
				// by "52%".
				if(b>1024*1024)
        			fileLength = df.format(b/1024/1024)+"MB";
            	else if(b>1024)
        			fileLength = df.format(b/1024)+"KB";
        		else
        		    fileLength = b+"Byte";        			
				
				fileLength = "("+fileLength+") ";
				
        		// The downloaded amount uses the same thresholds, appended after the bracketed
        		// total.
        		if(a>1024*1024)
        			fileLength += df.format(a/1024/1024)+"MB ";
            	else if(a>1024)
            		fileLength += df.format(a/1024)+"KB ";
        		else
        			fileLength += a+"Byte ";
        		
                // Flag 1 shows a short progress toast; flag 2 shows a long toast fixed at 100%.
                switch(msg.what){
                case 1: //down
        			Toast.makeText(Fate.this, WebUpdate + " V" + VersionNameI + "\r\n" + Title + "\r\n" + fileLength + df.format(100*a/b)+"%", Toast.LENGTH_SHORT).show();
                    break;
                case 2: //finish
                	Toast.makeText(Fate.this, WebUpdate + " V" + VersionNameI + "\r\n" + Title + "\r\n" + fileLength + " 100%", Toast.LENGTH_LONG).show();
                    break;
                }
            }
            super.handleMessage(msg);
        }
	};

	/**
	 * The settings button opens Wi-Fi settings; the other only closes the dialog.
	 */
	public void NetErr() {
		new AlertDialog.Builder(this)
		.setTitle(NetDialog)
		.setMessage(NetMsg)

		.setNeutralButton(SetOk, new DialogInterface.OnClickListener() {  
			 public void onClick(DialogInterface dialog, int which) {  
				 startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));		  			  
			 }  
		})
		.setNegativeButton(quit, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		 }
		})
		.show();
	}
	
    /**
     * Banners are paused before the superclass call, and all state, including server-supplied
     * values, is saved so that onCreate restores it.
     */
    @Override
    protected void onPause(){
    	try {
			if(adView != null) {
				adView.pause();
			}
			
			if(adView1 != null) {
				adView1.pause();
			}
			
			super.onPause();
       
			// Gender is read from the radio buttons here because no listener tracks them.
			SharedPreferences settings = getSharedPreferences("Fate_Free", MODE_PRIVATE);		
			if (Sex1.isChecked()) {
				mSex = "M"; 			
			} else { 					
				mSex = "F";
			}
			// commit writes synchronously, so the values are on disk before onPause returns.
			settings.edit()
				.putInt("mYear",mYear)
				.putInt("mMonth",mMonth)
				.putInt("mDay",mDay)
				.putInt("mhr",mhr)
				.putInt("mMin",mMin)
				.putString("AdCode",AdCode)
				.putString("WebUrl",WebUrl)
				.putString("PageUrl",PageUrl)
            .putString("mSex",mSex)
            .putString("AdCode1",AdCode1)
            .putString("AdCode2",AdCode2)
            .putString("PAdW",PAdW)
            .putString("PAdH",PAdH)
            .putString("LAdW",LAdW)
            .putString("LAdH",LAdH)                       
                        .putString("PROPERTY",PROPERTY)
                        .putInt("AdNum",AdNum)
            .putInt("AdNum1",AdNum1)
            .putInt("AdShow",AdShow)
            .putInt("AdT",AdT)
				.putLong("LogTime",LogTime)
            .putLong("LogTime1",LogTime1)
            .putLong("LogTime2",LogTime2)
            .putLong("LogTime3",LogTime3)
				.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Besides resuming banners, this checks for an interstitial after a result button and checks
     * connectivity each time the activity comes back.
     */
    @Override
    protected void onResume(){
    	try {
	    	super.onResume();
	    	
			// Only a return after a result button (ClickOK 1) with AdNum bit 4 counts; AdNum bit
			// 16 must also be set for an ad to show.
			if((AdNum & 4) == 4 && ClickOK == 1) {
				
				if((AdNum & 16) == 16) {
					int Ad = AdNum & 64;				
					
					// Without AdNum bit 64 the interstitial shows on every such return; with it,
					// only after AdT minutes.
					if(Ad != 64) {
						displayInterstitial();
					}
					
					// With AdT at 60, an interstitial is shown when more than 3600 seconds have
					// passed since AdTime.
					if(Ad == 64  && (System.currentTimeMillis() - AdTime)/1000 > AdT*60) {
						displayInterstitial();
					}
				}
				
				// Clears the flag when no interstitial changed it, so a later return without a
				// button press shows nothing.
				if(ClickOK == 1) {
					ClickOK = 0;					
				}
			}
			
			if(adView != null)
				adView.resume();
			
			if(adView1 != null)
				adView1.resume();
	    	
	    	// getActiveNetworkInfo gives null when no network is connected, which brings up the
	    	// network dialog.
	    	ConnectivityManager  connectivityMgr = (ConnectivityManager)this  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	                        netinfo = connectivityMgr.getActiveNetworkInfo();
	    	
	    	if(netinfo == null) {
	    		NetErr();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * An exit interstitial is tried only while ClickOK is 0, so a 2 left by an earlier
     * interstitial skips it.
     */
    @Override
    public void onDestroy(){
    	try {
			// The interstitial is shown before the banners and the activity are destroyed.
			if((AdNum & 4) == 4 && ClickOK == 0) {
				displayInterstitial();
			}
			
			if(adView != null) {
				adView.destroy();
			}
			
			if(adView1 != null) {
				adView1.destroy();
			}
			
			super.onDestroy();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
   
    /**
     * Runs only when the activity handles configuration changes itself; both banners are destroyed
     * and rebuilt so size and container height match the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        // Each old view is destroyed and removed before a new one is added, so a container never
        // holds two banners.
        if(adView != null) {
        	adView.resume();
        	adView.pause();
        	adView.destroy();
        	Admob.removeView(adView);
        }
        
        if(adView1 != null) {
        	adView1.resume();
        	adView1.pause();
        	adView1.destroy();
        	Admob1.removeView(adView1);
        }
        
        // Only AdShow bit 1 collapses the containers here; a banner skipped below keeps its
        // previous height unless the else branches collapse it.
        if((AdShow & 1) == 1) {
        	Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        	Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
        
		// Ad is tested against AdNum bit 1 for the first banner, then reused as the smart/regular
		// choice, as in onCreate.
		int Ad = AdNum & 1;
		
		try {
										
			
			// Same pacing as in onCreate, so a banner closed within the last AdNum1 minutes is not
			// rebuilt on rotation.
			if(AdCode!=null && AdCode!="" && (LogTime1 + 60000*AdNum1 < System.currentTimeMillis() || (AdShow & 4) == 4)) {
								
			if(Ad == 1) {
				adView = new AdView(this);
				
				if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					if((AdNum & 8) == 8) {
						adView.setAdSize(AdSize.SMART_BANNER);
						Ad = 0;							
					} else {
						adView.setAdSize(AdSize.BANNER);
						Ad = 1;
					}
				} else {
					if((AdNum & 128) == 128) {
						adView.setAdSize(AdSize.SMART_BANNER);
						Ad = 0;
					} else {
						adView.setAdSize(AdSize.BANNER);
						Ad = 1;
					}
				}
				
				adView.setAdUnitId(AdCode);
				AdW = adView.getAdSize().getWidthInPixels(this);
				AdH = adView.getAdSize().getHeightInPixels(this);
				
				// Uses newConfig's orientation for the same half-pair update as in onCreate.
				W = PAdW.split(";"); H = PAdH.split(";");
				
				if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					if(Ad == 0) {
						PAdW = AdW + ";" + W[1];
						PAdH = AdH + ";" + H[1];
					} else if(Ad == 1) {
						PAdW = W[0] + ";" + AdW;
						PAdH = H[0] + ";" + AdH;
					}						
				} else {
					if(Ad == 0) {
						LAdW = AdW + ";" + W[1];
						LAdH = AdH + ";" + H[1];
					} else if(Ad == 1) {
						LAdW = W[0] + ";" + AdW;
						LAdH = H[0] + ";" + AdH;
					}
				}
				
				if((AdShow & 2) == 2)
					Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
				
				Admob.addView(adView);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						// ad show action
					}

					@Override
					public void onAdClosed() {
						if(adView != null) {
							adView.resume();
							adView.pause();
							adView.destroy();
						}
						
						Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
						LogTime1 = System.currentTimeMillis();
					}

					@Override
					public void onAdLeftApplication() {
						// ad leave
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						// show no ad
					}

					@Override
					public void onAdLoaded() {
						// get ad
						Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
					}
				});

				adView.loadAd(new AdRequest.Builder().build());
			} else {
				Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Admob.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}

		try {				
			
			// The second banner is rebuilt by the same rules, gated by AdNum bit 2 and LogTime2.
			if(AdCode1!=null && AdCode1!="" && (LogTime2 + 60000*AdNum1 < System.currentTimeMillis() || (AdShow & 4) == 4)) {
			
			if((AdNum & 2) == 2) {
				adView1 = new AdView(this);
				
				if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					if((AdNum & 8) == 8) {
						adView1.setAdSize(AdSize.SMART_BANNER);
						Ad = 0;							
					} else {
						adView1.setAdSize(AdSize.BANNER);
						Ad = 1;
					}
				} else {
					if((AdNum & 128) == 128) {
						adView1.setAdSize(AdSize.SMART_BANNER);
						Ad = 0;
					} else {
						adView1.setAdSize(AdSize.BANNER);
						Ad = 1;
					}
				}
				
				adView1.setAdUnitId(AdCode1);
				AdW = adView1.getAdSize().getWidthInPixels(this);
				AdH = adView1.getAdSize().getHeightInPixels(this);

				W = PAdW.split(";"); H = PAdH.split(";");
				
				if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					if(Ad == 0) {
						PAdW = AdW + ";" + W[1];
						PAdH = AdH + ";" + H[1];
					} else if(Ad == 1) {
						PAdW = W[0] + ";" + AdW;
						PAdH = H[0] + ";" + AdH;
					}						
				} else {
					if(Ad == 0) {
						LAdW = AdW + ";" + W[1];
						LAdH = AdH + ";" + H[1];
					} else if(Ad == 1) {
						LAdW = W[0] + ";" + AdW;
						LAdH = H[0] + ";" + AdH;
					}
				}				

				if((AdShow & 2) == 2)
					Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
				
				Admob1.addView(adView1);
				adView1.setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						// ad show action
					}

					@Override
					public void onAdClosed() {
						if(adView1 != null) {
							adView1.resume();
							adView1.pause();
							adView1.destroy();
						}

						Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
						LogTime2 = System.currentTimeMillis();
					}

					@Override
					public void onAdLeftApplication() {
						// ad leave
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						// show no ad
					}

					@Override
					public void onAdLoaded() {
						// get ad
						Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdH));
					}
				});

				adView1.loadAd(new AdRequest.Builder().build());
			} else {
				Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Admob1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}		
    
    }
				
	/**
	 * Performs a blocking HTTP request on the calling thread with a 10-second connect and
	 * 15-second read timeout, then always rebuilds the labels through LangInit.
	 */
	@SuppressWarnings("deprecation")
	private void UrlData() {
		// The defaults mean "no update": with no accepted reply the versions match and the mode is
		// "N".
		VersionNameI = VersionName;
		updateMode = "N";
		
		// Fetches at most once per AdNum1 minutes unless AdShow bit 8 is set; with AdNum1 6 and
		// LogTime 5 minutes ago, nothing is fetched and the defaults above stand.
		if(LogTime + 60000*AdNum1 < System.currentTimeMillis() || (AdShow & 8) == 8) {
			// Stays true unless the reply passes the checks below, so any exception leaves the
			// failure flag set.
			onErr = true;
			
			try {
				// The query reports whichever stored ad size pairs hold more than placeholder
				// text, plus the current AdNum.
				if(PAdW.length()>3 && PAdH.length()>3 && LAdW.length()>3 && LAdH.length()>3) {
					httpRequest = new HttpGet("http://" + WebUrl + "/fateset.htm?PAdW=" + PAdW + "&PAdH=" + PAdH + "&LAdW=" + LAdW + "&LAdH=" + LAdH + "&AdNum=" + AdNum);
				} else if(PAdW.length()>3 && PAdH.length()>3) {
					httpRequest = new HttpGet("http://" + WebUrl + "/fateset.htm?PAdW=" + PAdW + "&PAdH=" + PAdH + "&AdNum=" + AdNum);
				} else if(LAdW.length()>3 && LAdH.length()>3) {
					httpRequest = new HttpGet("http://" + WebUrl + "/fateset.htm?LAdW=" + LAdW + "&LAdH=" + LAdH + "&AdNum=" + AdNum);
				} else {
		  			httpRequest = new HttpGet("http://" + WebUrl + "/fateset.htm?AdNum=" + AdNum);
				}

				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 15000);

				//取得HTTP response
				httpResponse = new DefaultHttpClient(httpParams).execute(httpRequest); 

				// Only a 200 status is parsed; any other leaves onErr true and the settings
				// unchanged.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					//連線成功，取回網頁資料
					String ResultTxt = EntityUtils.toString(httpResponse.getEntity());  

					// Fields by index: 0 version, 1 update mode, 2/6/7 ad units, 3 ad control, 4
					// host, 5 page, 8 AdNum, 9 AdT, 10 property, 12 AdNum1, 13 AdShow; a reply
					// with fewer than 14 fields throws part-way, keeping the fields already
					// applied while onErr stays true.
					String[] SetStr = ResultTxt.split(",");
					// Field 8 must be 1 to 5 digits before anything is applied; for example "5"
					// sets AdNum to bits 1 and 4, enabling the first banner and the interstitial.
					if(SetStr[8]!=null && SetStr[8].length()>0 && SetStr[8].length()<6 && SetStr[8].matches("\\d+")) {
						AdNum = Integer.parseInt(SetStr[8]);
						if(SetStr[9]!=null && SetStr[9].length()>0 && SetStr[9].length()<6 && SetStr[9].matches("\\d+"))
							AdT = Integer.parseInt(SetStr[9]);
						
						// A version string is accepted at 3 to 8 characters starting with a digit;
						// the buttons then need it to be 5 to 7 characters long.
						if(SetStr[0].length()>2 && SetStr[0].length()<9 && SetStr[0].matches("\\d.+"))
							VersionNameI = SetStr[0];
						
						if(SetStr[1]!=null && SetStr[1].length()==1 && SetStr[1].matches("[ANY]+"))
							updateMode = SetStr[1];
						
						if(SetStr[3]!=null && SetStr[3].length()==1 && SetStr[3].matches("[NY]+"))
							adControl = SetStr[3];							
						
						// Ad unit fields must be 14 to 39 characters of letters, digits, slashes
						// and hyphens, or the current unit stays.
						if(SetStr[2]!=null && SetStr[2].length()>13 && SetStr[2].length()<40 && SetStr[2].matches("[a-zA-Z0-9/-]+"))
							AdCode = SetStr[2];

						// A new host needs 10 to 18 characters starting with a word character; it
						// is used by all later links and saved by onPause.
						if(SetStr[4]!=null && SetStr[4].length()>9 && SetStr[4].length()<19 && SetStr[4].matches("\\w.+"))
							WebUrl = SetStr[4];
						
						if(SetStr[5]!=null && SetStr[5].length()>6 && SetStr[5].length()<13 && SetStr[5].matches("\\w.+"))
							PageUrl = SetStr[5];
						
						if(SetStr[6]!=null && SetStr[6].length()>13 && SetStr[6].length()<40 && SetStr[6].matches("[a-zA-Z0-9/-]+"))
							AdCode1 = SetStr[6];

						if(SetStr[7]!=null && SetStr[7].length()>13 && SetStr[7].length()<40 && SetStr[7].matches("[a-zA-Z0-9/-]+"))
							AdCode2 = SetStr[7];
						
						if(SetStr[10]!=null && SetStr[10].length()>10 && SetStr[10].length()<19 && SetStr[10].matches("[a-zA-Z0-9-]+"))
							PROPERTY = SetStr[10];

						// AdNum1 sets the pacing in minutes for both the config fetch and the ads.
						if(SetStr[12]!=null && SetStr[12].length()>0 && SetStr[12].length()<6 && SetStr[12].matches("\\d+"))
							AdNum1 = Integer.parseInt(SetStr[12]);
						
						if(SetStr[13]!=null && SetStr[13].length()>0 && SetStr[13].length()<6 && SetStr[13].matches("\\d+"))
							AdShow = Integer.parseInt(SetStr[13]);

						// Marks success and restarts the fetch pacing from now.
						onErr = false;
						LogTime = System.currentTimeMillis();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		}
		
		// Runs even when no fetch happened, so the labels and update texts always match the
		// current lg and versions.
		LangInit();
		
		// The dialog appears only when a network was seen but the fetch failed; with no network,
		// onResume's own check covers it.
		if(onErr)
			if(netinfo!=null) {
				NetErr();
			}
		
	}
	
}
