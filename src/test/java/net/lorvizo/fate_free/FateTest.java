package net.lorvizo.fate_free;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.Site;

@RunWith(RobolectricTestRunner.class)
public class FateTest {
	private Site site;
	private Path folder;

	@Before
	public void startSite() throws Exception {
		folder = Files.createTempDirectory("site");
		settings("1.0.0,N,,N,,android.htm,,,0,60,,,6,0");
		site = new Site(0, folder);
		RuntimeEnvironment.getApplication().getSharedPreferences("Fate_Free", 0).edit()
				.putString("WebUrl", "127.0.0.1:" + site.server.getAddress().getPort()).commit();
	}

	@After
	public void stopSite() {
		site.server.stop(0);
	}

	private void settings(String line) throws Exception {
		Files.writeString(folder.resolve("fateset.htm"), line);
	}

	private Fate start() {
		return Robolectric.buildActivity(Fate.class).setup().get();
	}

	@Test
	public void mainScreenOpensInDeviceLanguage() {
		Fate fate = start();
		assertEquals("Detailed Astrology Divination", fate.getTitle().toString());
		assertEquals("Gregorian date of birth", ((TextView) fate.findViewById(R.id.textView3)).getText().toString());
		assertEquals(27, ((Spinner) fate.findViewById(R.id.mySpinner1)).getCount());
		assertEquals(11, ((Spinner) fate.findViewById(R.id.mySpinner3)).getCount());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void mainScreenOpensInSimplifiedChinese() {
		assertEquals("紫微斗数占卜详解", start().getTitle().toString());
	}
}
