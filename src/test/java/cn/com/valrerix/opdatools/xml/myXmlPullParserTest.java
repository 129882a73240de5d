/*
 * Checks how myXmlPullParser.getInfo fills an UpdateInfo from an XML stream, and how
 * uploadTelState reads a yes-or-no answer. Each test passes its XML as an in-memory stream built
 * by xml(). Together they fix which element is read when several match, and how tag-name case is
 * handled. They also fix how strict each true check is, and what comes back from a broken document
 * or a null stream.
 */
package cn.com.valrerix.opdatools.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.valrerix.opdatools.model.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class myXmlPullParserTest {
	private Context context = RuntimeEnvironment.getApplication();

	private static InputStream xml(String text) {
		// getBytes() uses the platform charset, which is fine here because every test string is
		// plain ASCII.
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	public void getInfoReadsTheFirstKeyElementOnly() {
		// Key "app" must match the element written <App>, and the field tags must match in any
		// case (VersionCode, versionname). The later <app> holding versionCode 7 must not override
		// it, so "3" is expected.
		UpdateInfo info = myXmlPullParser.getInfo(context, xml("<root>"
				+ "<other><versionName>outside</versionName></other>"
				+ "<App><VersionCode>3</VersionCode><versionname>1.2</versionname>"
				+ "<packageName>cn.example</packageName><downloadUrl>http://localhost/a.apk</downloadUrl>"
				+ "<market>TRUE</market></App>"
				+ "<app><versionCode>7</versionCode></app></root>"), "app");
		assertEquals("3", info.getVersionCode());
		assertEquals("1.2", info.getVersionName());
		assertEquals("cn.example", info.getPackageName());
		assertEquals("http://localhost/a.apk", info.getDownloadUrl());
		// The market text "TRUE" counts as true, so this check ignores case.
		assertTrue(info.isMarket());
	}

	@Test
	public void getInfoWithoutTheKeyOrAnExactTrueFillsNothing() {
		// The fields sit outside any app element, so none of them are taken and versionCode stays
		// null.
		UpdateInfo absent = myXmlPullParser.getInfo(context,
				xml("<root><versionCode>3</versionCode><market>true</market></root>"), "app");
		assertNull(absent.getVersionCode());
		assertFalse(absent.isMarket());
		// Whitespace around true makes market false here, unlike allow in uploadTelState below,
		// which accepts " True ".
		assertFalse(myXmlPullParser.getInfo(context, xml("<app><market> true </market></app>"), "app").isMarket());
	}

	@Test
	public void getInfoKeepsWhatWasReadBeforeAnErrorAndIsNullWhenNothingParses() {
		// The document breaks at </bad>. versionCode, read before that, is kept; versionName,
		// whose end tag never parsed, stays null.
		UpdateInfo partial = myXmlPullParser.getInfo(context,
				xml("<app><versionCode>3</versionCode><versionName>1.2</bad>"), "app");
		assertEquals("3", partial.getVersionCode());
		assertNull(partial.getVersionName());
		// A null stream gives null rather than an empty UpdateInfo.
		assertNull(myXmlPullParser.getInfo(context, null, "app"));
	}

	@Test
	public void uploadTelStateIsTrueWhenReceivedOrAllowInsideUploadIsTrue() {
		// Inside upload, allow " True " is accepted, so that check trims and ignores case; either
		// allow or received being true is enough.
		assertTrue(myXmlPullParser.uploadTelState(context,
				xml("<r><upload><received>false</received><allow> True </allow></upload></r>")));
		assertTrue(myXmlPullParser.uploadTelState(context,
				xml("<upload><received>true</received><allow>false</allow></upload>")));
		// Only values inside upload count: the allow and the received outside it are ignored, and
		// the received inside reads "no".
		assertFalse(myXmlPullParser.uploadTelState(context,
				xml("<r><allow>true</allow><upload><received>no</received></upload><received>true</received></r>")));
	}
}
