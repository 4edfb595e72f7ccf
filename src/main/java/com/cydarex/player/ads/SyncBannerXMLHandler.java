/*
 * Fills the shared static Bundle AdConfig.syncBannerAd from a SAX parse of companion banner XML.
 * Each start tag resets the text buffer, creates the bundle with type "syncBanner" if it is
 * missing, and on a Companion tag records its size and decides whether it is a mobile-banner size.
 * Each end tag stores the buffered text under "MB"-suffixed keys or plain keys, depending on that
 * decision.
 */
package com.cydarex.player.ads;

import android.os.Bundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SyncBannerXMLHandler extends DefaultHandler {
		/**
		 * Set at each Companion start tag and kept until the next one, so it picks the key set for
		 * every resource, tracking and click-through element that follows.
		 */
		private Boolean hasMobileBanner=false;

		private String currentValue;



		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {

			// A new buffer at every start tag means that at an end tag it holds only the text
			// after the most recent start tag, which for a leaf element such as StaticResource is
			// its whole text.
			stringBuffer = new StringBuffer();
			if (AdConfig.syncBannerAd == null) {
				AdConfig.syncBannerAd = new Bundle();
                AdConfig.syncBannerAd.putString("type","syncBanner");
			}
if (localName.equalsIgnoreCase("Companion")){
	// Values are trimmed before comparing, so width " 320 " with height "50" counts as mobile,
	// while 300x250 or 320x100 sets the flag to false.
	if ((attributes.getValue("width").trim().equals("320") && attributes.getValue("height").trim().equals("50")) || (attributes.getValue("width").trim().equals("640") && attributes.getValue("height").trim().equals("100"))){
		hasMobileBanner=true;
		AdConfig.syncBannerAd.putBoolean("hasMobileBanner",true);

		AdConfig.syncBannerAd.putString("widthMB",attributes.getValue("width"));
		AdConfig.syncBannerAd.putString("heightMB",attributes.getValue("height"));
	}else{
		hasMobileBanner=false;
	}
	// The plain width and height are overwritten by every Companion, so the last one parsed wins;
	// the MB keys change only for mobile sizes.
	AdConfig.syncBannerAd.putString("width",attributes.getValue("width"));
	AdConfig.syncBannerAd.putString("height",attributes.getValue("height"));

}else if (localName.equalsIgnoreCase("StaticResource")){
				// Stored whatever the mobile flag is, so a later StaticResource start tag
				// overwrites the creativeType of an earlier one.
				AdConfig.syncBannerAd.putString("staticResourceType",attributes.getValue("creativeType"));
		}
			}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			currentValue = stringBuffer.toString();
			if (AdConfig.syncBannerAd != null) {
				// Example: a StaticResource inside a 640x100 companion goes to "staticResourceMB",
				// and inside a 300x250 one to "staticResource". Names here are matched
				// case-sensitively.
				if (hasMobileBanner) {
					if (localName.equals("StaticResource")) {
						AdConfig.syncBannerAd.putString("staticResourceMB", currentValue.trim());
					} else if (localName.equals("IFrameResource")) {
						AdConfig.syncBannerAd.putString("iFrameResourceMB", currentValue.trim());
					} else if (localName.equals("HTMLResource")) {
						AdConfig.syncBannerAd.putString("htmlResourceMB", currentValue.trim());
					} else if (localName.equals("Tracking")) {
						AdConfig.syncBannerAd.putString("trackingURLMB", currentValue.trim());
					} else if (localName.equals("CompanionClickThrough")) {
						AdConfig.syncBannerAd.putString("clickThroughURLMB", currentValue.trim());
					}
				}else{
					if (localName.equals("StaticResource")) {
						AdConfig.syncBannerAd.putString("staticResource", currentValue.trim());
					} else if (localName.equals("IFrameResource")) {
						AdConfig.syncBannerAd.putString("iFrameResource", currentValue.trim());
					} else if (localName.equals("HTMLResource")) {
						AdConfig.syncBannerAd.putString("htmlResource", currentValue.trim());
					} else if (localName.equals("Tracking")) {
						AdConfig.syncBannerAd.putString("trackingURL", currentValue.trim());
					} else if (localName.equals("CompanionClickThrough")) {
						AdConfig.syncBannerAd.putString("clickThroughURL", currentValue.trim());
					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may deliver one text node in several chunks, so each chunk is appended rather
			// than assigned.
			stringBuffer.append(new String(ch, start, length));
		}

		/**
		 * Created only in startElement, so characters and endElement rely on a start tag having
		 * come first.
		 */
		private StringBuffer stringBuffer;
	}
