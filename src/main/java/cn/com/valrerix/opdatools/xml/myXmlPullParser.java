/*
 * Reads XML from a stream with Android's pull parser and collects values from one named element.
 * getInfo starts collecting at the first start tag that matches key, ignoring case. It copies the
 * text of the child tags it knows into an UpdateInfo and stops at the matching end tag, so only
 * the first such element is read. uploadTelState walks the upload element the same way and reports
 * whether received or allow says true. Both print and swallow any parse or I/O exception and
 * return whatever was gathered so far.
 */
package cn.com.valrerix.opdatools.xml;

import android.content.Context;
import android.util.Xml;

import cn.com.valrerix.opdatools.model.UpdateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析xml文件
 */
public class myXmlPullParser {
	
	public static UpdateInfo getInfo(Context context,InputStream is,String key) {

		// Stays null only if setInput or the first event fails; otherwise START_DOCUMENT creates
		// it, so a document without the key element yields an empty UpdateInfo.
		UpdateInfo info = null;
		XmlPullParser pullParser = Xml.newPullParser();
		boolean ifbreak=false;
		boolean showContent=false;
		try {
			pullParser.setInput(is, null);
			int eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(ifbreak)
				{
					break;
				}
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					info = new UpdateInfo();
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();						
					if (name.equalsIgnoreCase(key)) {
						showContent= true;
					}
					if (showContent) {						
						if (name.equalsIgnoreCase("versioncode")) {
							info.setVersionCode(pullParser.nextText());
						} else if (name.equalsIgnoreCase("versionname")) {
							info.setVersionName(pullParser.nextText());
						} else if (name.equalsIgnoreCase("packagename")) {				
							info.setPackageName(pullParser.nextText());
						} else if (name.equalsIgnoreCase("downloadurl")) {
							info.setDownloadUrl(pullParser.nextText());
						} else if (name.equalsIgnoreCase("market")) {
							// The text is compared without trimming, so anything but true in some
							// letter case, including " true ", sets market to false.
							if ("true".equalsIgnoreCase(pullParser.nextText())) {
								info.setMarket(true);
							} else {
								info.setMarket(false);
							}					
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equalsIgnoreCase(key)) {
						ifbreak=true;
						showContent=false;		
					}				
					break;
				}
                // After nextText the parser sits on that child's end tag, so this call steps past
                // it without it reaching the END_TAG case.
                eventType = pullParser.next(); 				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return info;
	}
	
	/*
	 * 解析<upload>节点：<received>或<allow>为true时返回true
	 */
	public static boolean uploadTelState(Context context,InputStream is) {

		boolean result=false;
		XmlPullParser pullParser = Xml.newPullParser();
		boolean ifbreak=false;
		boolean showContent=false;
		try {
			pullParser.setInput(is, null);
			int eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(ifbreak)
				{
					break;
				}
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();						
					if (name.equalsIgnoreCase("upload")) {
						showContent= true;
					}
					if (showContent) {						
						if (name.equalsIgnoreCase("received")) {						
							// Either flag being true is enough; once set, result is never reset to
							// false.
							if (pullParser.nextText().trim().equalsIgnoreCase("true")) {
								result=true;
							}
							
						}
						else if (name.equalsIgnoreCase("allow")) {
							if (pullParser.nextText().trim().equalsIgnoreCase("true")) {
								result=true;
							}							
						}							
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equalsIgnoreCase("upload")) {
						ifbreak=true;
						showContent=false;		
					}				
					break;
				}
                eventType = pullParser.next(); 				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}
}
