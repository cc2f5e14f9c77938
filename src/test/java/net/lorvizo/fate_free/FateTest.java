/*
 * Drives the Fate activity under Robolectric against a local HTTP server. Each test writes the
 * server's settings line, starts the activity and reads the result from the emulated device:
 * started intents, dialogs, toasts, views and written files. Before each test a fresh server and
 * temp folder are set up and the app's stored site address is pointed at them, and the server is
 * stopped after the test. The helpers run queued main-thread work before they read anything, so
 * callbacks the app posts have already run.
 */
package net.lorvizo.fate_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Site;

@RunWith(RobolectricTestRunner.class)
public class FateTest {
	/**
	 * Fills fields 2 to 7 of a settings line. Fields 3 to 5 keep the default "N", empty and
	 * "android.htm", so only the ad unit ids differ from the default line.
	 */
	private static final String ADS = "ca-app-pub-0000000000000000/0000000000,N,,android.htm,ca-app-pub-0000000000000000/0000000001,ca-app-pub-0000000000000000/0000000002";
	private Site site;
	/**
	 * The temp folder the server serves from. It holds "fateset.htm" and any file named in a
	 * download query.
	 */
	private Path folder;
	/**
	 * The "host:port" of the local server, which tests compare against the URLs the app opens.
	 */
	private String web;

	/**
	 * The settings file is written before the server starts, so the first fetch finds it. Port 0
	 * makes the system pick a free port.
	 */
	@Before
	public void startSite() throws Exception {
		folder = Files.createTempDirectory("site");
		settings("1.0.0,N,,N,,android.htm,,,0,60,,,6,0");
		site = new Site(0, folder);
		web = "127.0.0.1:" + site.server.getAddress().getPort();
		// commit() writes synchronously, so the address is stored before any activity is built.
		// The activity then reads "WebUrl" instead of its own site.
		RuntimeEnvironment.getApplication().getSharedPreferences("Fate_Free", Context.MODE_PRIVATE).edit().putString("WebUrl", web).commit();
	}

	@After
	public void stopSite() {
		// A delay of 0 stops the server at once, which frees the port between tests.
		site.server.stop(0);
	}

	/**
	 * Replaces the whole reply that the server gives for /fateset.htm. Tests call it again
	 * mid-test to change what the next fetch sees.
	 */
	private void settings(String line) throws Exception {
		Files.writeString(folder.resolve("fateset.htm"), line);
	}

	/**
	 * Runs every task queued on the main looper, so posted UI updates, dialogs and toasts exist
	 * before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fate start() {
		return Robolectric.buildActivity(Fate.class).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the activities
	 * started since the last call. It gives null when nothing was started.
	 */
	private static String started(Fate fate) {
		idle();
		Intent it = shadowOf(fate).getNextStartedActivity();
		return it == null ? null : it.getDataString();
	}

	private static String click(Fate fate, int id) {
		fate.findViewById(id).performClick();
		return started(fate);
	}

	private static String menu(Fate fate, int item) {
		shadowOf(fate).clickMenuItem(item);
		return started(fate);
	}

	private static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks a button of the newest dialog and returns the intent that click started, or null.
	 */
	private static Intent press(Fate fate, int button) {
		dialog().getButton(button).performClick();
		idle();
		return shadowOf(fate).getNextStartedActivity();
	}

	/**
	 * The path the app writes the downloaded package to on emulated external storage. The install
	 * intent is expected to carry the same path.
	 */
	private static String apk() {
		return Environment.getExternalStorageDirectory() + "/ExampleDev/Fate_Free.apk";
	}

	private static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	private static String text(Fate fate, int id) {
		return ((TextView) fate.findViewById(id)).getText().toString();
	}

	/**
	 * DatePicker months are zero-based, so 4 is May and shows up as "monin=5" in URLs. Checking
	 * sex2 gives "sex=F".
	 */
	private static void birth(Fate fate) {
		((DatePicker) fate.findViewById(R.id.dPicker)).updateDate(1990, 4, 17);
		((TimePicker) fate.findViewById(R.id.tPicker)).setHour(8);
		((TimePicker) fate.findViewById(R.id.tPicker)).setMinute(30);
		((RadioButton) fate.findViewById(R.id.sex2)).setChecked(true);
		((Spinner) fate.findViewById(R.id.mySpinner1)).setSelection(3);
		((Spinner) fate.findViewById(R.id.mySpinner3)).setSelection(1);
		idle();
	}

	/**
	 * downUrl works off the main thread, so this waits up to 10 seconds for each thread that
	 * appeared during the call. It then idles so results the app posted back to the main thread
	 * are shown.
	 */
	private static void download(Fate fate) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		fate.downUrl();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				t.join(10000);
			}
		}
		idle();
	}

	@Test
	public void mainScreenOpensInDeviceLanguage() {
		Fate fate = start();
		assertEquals("Detailed Astrology Divination", fate.getTitle().toString());
		assertEquals("Gregorian date of birth", text(fate, R.id.textView3));
		// Counts the entries of the two choice spinners in the English layout.
		assertEquals(27, ((Spinner) fate.findViewById(R.id.mySpinner1)).getCount());
		assertEquals(11, ((Spinner) fate.findViewById(R.id.mySpinner3)).getCount());
	}

	@Test
	public void settingsFetchSetsPageAndSite() throws Exception {
		// Field 4 of the settings line replaces the stored site and field 5 the chart page, so the
		// chart button goes to localhost with "/en/chart.htm".
		settings("1.0.0,N,,N,localhost:" + site.server.getAddress().getPort() + ",chart.htm,,,0,60,,,6,0");
		String url = click(start(), R.id.button3);
		assertTrue(url, url.startsWith("http://localhost:" + site.server.getAddress().getPort() + "/en/chart.htm?"));
	}

	@Test
	public void shortSettingsReplyKeepsPageAndShowsNetworkDialog() throws Exception {
		// A six-field reply is too short to be taken. The page stays "android.htm" and the app
		// shows its network dialog.
		settings("1.0.1,Y,,N,,chart.htm");
		String url = click(start(), R.id.button3);
		assertTrue(url, url.startsWith("http://" + web + "/en/android.htm?"));
		assertEquals("Network barrier", title());
	}

	@Test
	public void networkDialogOpensWifiSettings() {
		// With the server down the settings fetch fails, which brings up the network dialog.
		site.server.stop(0);
		ActivityController<Fate> controller = Robolectric.buildActivity(Fate.class).setup();
		click(controller.get(), R.id.button3);
		assertEquals("Network barrier", title());
		// The neutral button of that dialog opens Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, press(controller.get(), AlertDialog.BUTTON_NEUTRAL).getAction());

		ShadowAlertDialog.reset();
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, resuming the activity shows the network dialog again without any
		// click.
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.pause().resume();
		assertEquals("Network barrier", title());
	}

	@Test
	public void chartAndCalendarButtonsOpenTheSite() {
		Fate fate = start();
		birth(fate);
		// English chart URLs carry the "/en/" prefix, while calendar URLs have no language folder.
		assertEquals("http://" + web + "/en/android.htm?yearin=1990&monin=5&dayin=17&hu=8&mu=30&sex=F&Explain=9|0&Fat=2&send=OK", click(fate, R.id.button3));
		assertEquals("http://" + web + "/calendar.htm?yearin=1990&monin=5", click(fate, R.id.button5));

		// From here Robolectric throws ActivityNotFoundException for intents no activity can
		// handle, so the click starts nothing and the app shows its browser error dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(click(fate, R.id.button3));
		assertEquals("Open browser error!", title());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void simplifiedChineseScreenOpensLunarChartAndCalendar() {
		Fate fate = start();
		assertEquals("紫微斗数占卜详解", fate.getTitle().toString());
		birth(fate);
		// The lunar button sends "OKx" where the solar chart sends "OK", and Simplified Chinese
		// uses the "/gb/" folder for both pages.
		assertEquals("http://" + web + "/gb/android.htm?yearin=1990&monin=5&dayin=17&hu=8&mu=30&sex=F&Explain=9|0&Fat=2&send=OKx", click(fate, R.id.button4));
		assertEquals("http://" + web + "/gb/calendar.htm?yearin=1990&monin=5", click(fate, R.id.button5));
	}

	@Test
	public void languageChoiceRelabelsScreenAndKeepsChosenItems() {
		Fate fate = start();
		Spinner commentary = (Spinner) fate.findViewById(R.id.mySpinner1), function = (Spinner) fate.findViewById(R.id.mySpinner3);
		commentary.setSelection(20);
		function.setSelection(5);
		((Spinner) fate.findViewById(R.id.mySpinner2)).setSelection(3);
		// Item 3 of the language spinner relabels the screen and title in Japanese. The commentary
		// and function spinners keep their positions 20 and 5.
		idle();
		assertEquals("輸入誕生日", text(fate, R.id.textView3));
		assertEquals("節気計算", text(fate, R.id.button3));
		assertEquals("詳細な占星術占い", fate.getTitle().toString());
		assertEquals(20, commentary.getSelectedItemPosition());
		assertEquals(5, function.getSelectedItemPosition());

		((Spinner) fate.findViewById(R.id.mySpinner2)).setSelection(0);
		// Item 0 switches the labels to Traditional Chinese, and the function choice still
		// survives.
		idle();
		assertEquals("輸入陽歷出生日期", text(fate, R.id.textView3));
		assertEquals(5, function.getSelectedItemPosition());
	}

	@Test
	public void birthDataKeptAcrossRestart() {
		ActivityController<Fate> controller = Robolectric.buildActivity(Fate.class).setup();
		birth(controller.get());
		// Destroying the first activity before building the second shows that the birth data is
		// kept and not held in memory only.
		controller.pause().stop().destroy();
		Fate fate = start();
		DatePicker dp = (DatePicker) fate.findViewById(R.id.dPicker);
		TimePicker tp = (TimePicker) fate.findViewById(R.id.tPicker);
		// getMonth() is also zero-based, so the stored May reads back as 4.
		assertEquals("1990-4-17 8:30", dp.getYear() + "-" + dp.getMonth() + "-" + dp.getDayOfMonth() + " " + tp.getHour() + ":" + tp.getMinute());
		assertTrue(((RadioButton) fate.findViewById(R.id.sex2)).isChecked());
	}

	@Test
	public void menuRelatedItemsOpensDeveloperPage() {
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleDev&hl=en_US", menu(start(), Fate.AddAPP));
	}

	@Test
	public void menuUpdateOffersStore() throws Exception {
		Fate fate = start();
		// Field 0 of the default reply equals the app version 1.0.0, so no update dialog appears
		// at start.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Mode Y with a newer version makes the menu's refetch offer the update.
		settings("1.0.1,Y,,N,,android.htm,,,0,60,,,6,0");
		menu(fate, Fate.APPUpdate);
		assertEquals("Update Notification", title());
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message, message.contains(": 1.0.0") && message.contains(": 1.0.1"));
		// The positive button opens the store page and also finishes the activity.
		assertEquals("https://play.google.com/store/apps/details?id=net.lorvizo.fate_free", press(fate, AlertDialog.BUTTON_POSITIVE).getDataString());
		assertTrue(fate.isFinishing());
	}

	@Test
	public void downloadWritesFileAndInstallsOnlyOwnSignedPackage() throws Exception {
		byte[] apk = {1, 2, 3, 4, 5};
		Files.write(folder.resolve("Fate_Free.apk"), apk);
		Fate fate = start();
		// The same signature is set on the installed package and on the archive, so the only
		// difference between the two runs is the package name.
		Signature signature = new Signature(new byte[] {7, 7});
		PackageManager pm = fate.getPackageManager();
		PackageInfo own = pm.getPackageInfo(fate.getPackageName(), 0);
		own.signatures = new Signature[] {signature};
		shadowOf(pm).installPackage(own);
		PackageInfo archive = new PackageInfo();
		archive.packageName = "net.other.app";
		archive.signatures = new Signature[] {signature};
		shadowOf(pm).setPackageArchiveInfo(apk(), archive);

		download(fate);
		assertArrayEquals(apk, Files.readAllBytes(Path.of(apk())));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("100%"));
		// An archive with another package name is downloaded in full but never handed to the
		// installer.
		assertNull(shadowOf(fate).getNextStartedActivity());

		// With its own package name the archive gets an install intent with the package MIME type
		// and a file URI.
		archive.packageName = fate.getPackageName();
		shadowOf(pm).setPackageArchiveInfo(apk(), archive);
		download(fate);
		Intent it = shadowOf(fate).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", it.getType());
		assertEquals("file://" + apk(), it.getDataString());
	}

	@Test
	public void downloadErrorShowsDialog() throws Exception {
		Fate fate = start();
		// No apk in the folder makes the server answer 404, which shows the network dialog.
		download(fate);
		assertEquals("Network barrier", title());

		Files.write(folder.resolve("Fate_Free.apk"), new byte[] {1});
		Path sd = Path.of(Environment.getExternalStorageDirectory() + "/ExampleDev");
		// A plain file where the download folder should be means the folder can't be made, and the
		// app maps that to its SD card missing message.
		Files.writeString(sd, "not a folder");
		download(fate);
		assertEquals("Download installation errors", title());
		assertEquals("SD card is not installed, install the SD card!", shadowOf(dialog()).getMessage().toString());

		Files.delete(sd);
		// A directory at the apk path makes writing the file fail, and the app maps that to its
		// space message.
		Files.createDirectories(Path.of(apk()));
		download(fate);
		assertEquals("SD card space is insufficient, please make space!", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void modeADownloadsAtStartWithoutAsking() throws Exception {
		byte[] apk = {9, 8, 7};
		Files.write(folder.resolve("Fate_Free.apk"), apk);
		settings("1.0.1,A,,N,,android.htm,,,0,60,,,6,0");
		start();
		// Mode A starts the download in the background with no handle to join, so this polls for
		// up to 10 seconds until the toast shows 100%. String.valueOf turns a missing toast into
		// "null" rather than failing.
		for (int i = 0; i < 100 && !String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("100%"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertArrayEquals(apk, Files.readAllBytes(Path.of(apk())));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuAboutShowsVersionAndOpensHome() {
		Fate fate = start();
		menu(fate, Fate.MENU_ABOUT);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Version: 1.0.0"));
		// The negative button of the about dialog opens the site root.
		assertEquals("http://" + web + "/", press(fate, AlertDialog.BUTTON_NEGATIVE).getDataString());
	}

	@Test
	public void menuQuitFinishes() {
		Fate fate = start();
		menu(fate, Fate.MENU_QUIT);
		assertTrue(fate.isFinishing());
	}

	@Test
	public void adsLaidKeptAndLaidAgainOnRotation() throws Exception {
		// Field 8 is 7 here. A nonzero value lays ads in both frames, and the same value comes
		// back as "AdNum=7" in the app's next request.
		settings("1.0.0,N," + ADS + ",7,60,UA-00000000-0,,6,8");
		ActivityController<Fate> controller = Robolectric.buildActivity(Fate.class).setup();
		FrameLayout top = (FrameLayout) controller.get().findViewById(R.id.adView), bottom = (FrameLayout) controller.get().findViewById(R.id.adView1);
		View first = top.getChildAt(0);
		assertTrue(first instanceof AdView && bottom.getChildAt(0) instanceof AdView);

		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// A rotation adds a new AdView as the last child of the top frame rather than reusing the
		// first one.
		assertTrue(top.getChildAt(top.getChildCount() - 1) instanceof AdView);
		assertNotSame(first, top.getChildAt(top.getChildCount() - 1));
		controller.pause().stop().destroy();

		start();
		// The newest request the server saw is the one the restarted activity made, and it carries
		// the ad sizes and count.
		String query = site.requests.get(site.requests.size() - 1).getQuery();
		assertEquals("PAdW=0;320&PAdH=0;50&LAdW=0;320&LAdH=0;50&AdNum=7", query);

		// With field 8 set to 0 the app lays no ad in either frame.
		settings("1.0.0,N," + ADS + ",0,60,UA-00000000-0,,6,8");
		Fate fate = start();
		assertEquals(0, ((FrameLayout) fate.findViewById(R.id.adView)).getChildCount() + ((FrameLayout) fate.findViewById(R.id.adView1)).getChildCount());
	}
}
