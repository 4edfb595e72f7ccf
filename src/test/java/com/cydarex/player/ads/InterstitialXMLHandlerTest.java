/*
 * Feeds VAST documents through InterstitialXMLHandler with a namespace-aware SAX reader and reads
 * back the static AdConfig.interstitialAdBundle that the handler fills. Each test builds an InLine
 * or Wrapper ad from string pieces and checks which fields come out trimmed, kept as written, left
 * null or dropped. Because the handler writes static AdConfig fields, each test starts from
 * fresh() clearing them, and the wrapper test relies on the impression list surviving when only
 * the bundle is reset.
 */
package com.cydarex.player.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class InterstitialXMLHandlerTest {

    @Before
    public void fresh() {
        // Both static fields are cleared so a bundle or impressions from the previous parse do not
        // leak in.
        AdConfig.interstitialAdBundle = null;
        AdConfig.impressionArrayList = null;
    }

    /** Parses as FS_InterstitialAd does and returns the bundle the handler wrote. */
    private static Bundle parse(String inLine) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness changes which names SAX passes to the handler, so this matches the
        // parse in FS_InterstitialAd.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(new InterstitialXMLHandler());
        // Wraps the fragment in a VAST 3.0 Ad element so each test writes only the InLine or
        // Wrapper part.
        reader.parse(new InputSource(new StringReader("<VAST version=\"3.0\"><Ad>" + inLine + "</Ad></VAST>")));
        return AdConfig.interstitialAdBundle;
    }

    /**
     * Builds an InLine with a space-padded title, two impressions, a 15 s Linear and one MediaFile
     * whose URL has newlines around it; skipoffset goes into the Linear tag and inside goes before
     * MediaFiles. The caller closes Creatives and InLine, so more creatives can follow.
     */
    private static String linear(String skipoffset, String inside) {
        return "<InLine><AdTitle> Spot </AdTitle><Impression>http://ads/i1</Impression><Impression>http://ads/i2</Impression>"
                + "<Creatives><Creative><Linear" + skipoffset + "><Duration>00:00:15</Duration>" + inside
                + "<MediaFiles><MediaFile type=\"video/mp4\">\n http://ads/v.mp4 \n</MediaFile></MediaFiles></Linear></Creative>";
    }

    @Test
    public void skipoffsetIsKeptAsWrittenAndNullWithoutIt() throws Exception {
        // The offset comes back exactly as the attribute text, not converted to seconds.
        assertEquals("00:00:05", parse(linear(" skipoffset=\"00:00:05\"", "") + "</Creatives></InLine>").getString("videoSkipOffset"));
        // Called by hand to clear the static fields between two parses in one test.
        fresh();
        Bundle b = parse(linear("", "") + "</Creatives></InLine>");
        // Without the attribute, the key is still present with a null value.
        assertTrue(b.containsKey("videoSkipOffset") && b.getString("videoSkipOffset") == null);
        assertEquals("video/mp4", b.getString("mediaType"));
        // The newlines and spaces around the MediaFile URL, and around the title, are trimmed.
        assertEquals("http://ads/v.mp4", b.getString("mediaFile"));
        assertEquals("Spot", b.getString("adTitle"));
        assertEquals("00:00:15", b.getString("duration"));
    }

    @Test
    public void linearTrackersAreKeptByEventAndOthersDropped() throws Exception {
        Bundle b = parse(linear("", "<TrackingEvents><Tracking event=\"start\"> http://ads/start </Tracking>"
                + "<Tracking event=\"midpoint\">http://ads/mid</Tracking><Tracking event=\"complete\">http://ads/done</Tracking>"
                + "<Tracking event=\"skip\">http://ads/skip</Tracking><Tracking event=\"progress\">http://ads/progress</Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough> http://ads/click </ClickThrough></VideoClicks>")
                + "</Creatives></InLine>");
        assertEquals("http://ads/start", b.getString("videoTrackingStart"));
        assertEquals("http://ads/mid", b.getString("videoTrackingMidPoint"));
        assertEquals("http://ads/done", b.getString("videoTrackingComplete"));
        assertEquals("http://ads/skip", b.getString("videoTrackingSkip"));
        // progress is not one of the kept events, so its URL appears nowhere in the bundle.
        assertFalse(b.toString().contains("http://ads/progress"));
        assertEquals("http://ads/click", b.getString("clickThrough"));
        // Impressions are collected in document order into a string list.
        assertEquals(Arrays.asList("http://ads/i1", "http://ads/i2"), b.getStringArrayList("impression"));
    }

    @Test
    public void onlyThe320x480CompanionIsKept() throws Exception {
        // Two companions; only the 320x480 one ends up in companionAds, even though the 300x250
        // one comes first.
        Bundle companion = parse(linear("", "") + "<Creative><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><StaticResource creativeType=\"image/gif\">http://ads/small.gif</StaticResource>"
                + "<CompanionClickThrough>http://ads/small</CompanionClickThrough></Companion>"
                + "<Companion width=\"320\" height=\"480\"><StaticResource creativeType=\"image/png\">http://ads/big.png</StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\">http://ads/view</Tracking></TrackingEvents>"
                + "<CompanionClickThrough>http://ads/big</CompanionClickThrough></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine>").getBundle("companionAds");
        assertEquals("320", companion.getString("width"));
        assertEquals("480", companion.getString("height"));
        assertEquals("http://ads/big.png", companion.getString("staticResource"));
        assertEquals("image/png", companion.getString("staticResourceType"));
        assertEquals("http://ads/big", companion.getString("clickThrough"));
        // The companion's tracking URLs are its own list, separate from the linear trackers.
        assertEquals(Arrays.asList("http://ads/view"), companion.getStringArrayList("tracking"));
    }

    @Test
    public void wrapperGivesItsTagUriAndItsImpressionsStayForTheAdItLeadsTo() throws Exception {
        // The tag URI sits in CDATA with spaces around it and comes out trimmed.
        Bundle wrapper = parse("<Wrapper><VASTAdTagURI><![CDATA[ http://ads/inline.xml ]]></VASTAdTagURI>"
                + "<Impression>http://ads/w</Impression></Wrapper>");
        assertEquals("http://ads/inline.xml", wrapper.getString("vastAdTagURI"));
        // A Wrapper carries no media, so mediaType stays null.
        assertNull(wrapper.getString("mediaType"));
        AdConfig.interstitialAdBundle = null; // as FS_InterstitialAd does before each parse
        Bundle inline = parse(linear("", "") + "</Creatives></InLine>");
        // The wrapper's impression comes first, then the InLine's two, because fresh() was not
        // called and the static impression list kept it.
        assertEquals(Arrays.asList("http://ads/w", "http://ads/i1", "http://ads/i2"), inline.getStringArrayList("impression"));
    }
}
