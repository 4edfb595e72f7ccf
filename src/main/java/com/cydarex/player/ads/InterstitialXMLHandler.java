/*
 * Turns a VAST-style ad XML into the Bundle in AdConfig.interstitialAdBundle that
 * FS_InterstitialView reads. Attributes are read on start tags and text on end tags. Companion
 * sizes and the last Tracking event carry over from one to the other in fields. Text collects in a
 * buffer that startElement resets, characters appends to and endElement reads. The bundle and the
 * impression list are static in AdConfig; the handler creates them when absent but never clears
 * them.
 */
package com.cydarex.player.ads;

import android.os.Bundle;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InterstitialXMLHandler extends DefaultHandler {
    /**
     * Text of the element that ended last, trimmed only where it is stored.
     */
    public String currentValue = null;
    /**
     * Replaced at each start tag. endElement reads it without a null check, relying on SAX calling
     * startElement first.
     */
    private StringBuffer stringBuffer;
    private Bundle companionAds;
    /**
     * URLs from Tracking elements inside 320x480 companions, collected across all such companions
     * and stored in companionAds under "tracking".
     */
    private ArrayList<String> tracking;
    /**
     * Event attribute of the last Tracking start tag, which endElement applies to that element's
     * text.
     */
    private String trackingEvent;
    private int companionWidth = 0;
    private int companionHeight = 0;

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        stringBuffer = new StringBuffer();
        // Created on the first element and reused if already present, so values from an earlier
        // parse stay unless this one overwrites them.
        if (AdConfig.interstitialAdBundle == null)
            AdConfig.interstitialAdBundle = new Bundle();

        if (localName.equalsIgnoreCase("MediaFile")) {
            // Only the type attribute is read here; the URL is the element's text, stored at the
            // end tag.
            AdConfig.interstitialAdBundle.putString("mediaType", attributes.getValue("type"));
        } else if (localName.equalsIgnoreCase("VASTAdTagURI")) {
            // A later end tag spelled exactly "VASTAdTagURI" overwrites this attribute value with
            // the element's text.
            AdConfig.interstitialAdBundle.putString("vastAdTagURI", attributes.getValue("VASTAdTagURI"));
        } else if (localName.equalsIgnoreCase("Companion")) {
            if (companionAds == null)
                companionAds = new Bundle();
            // The Companion's size is kept in these fields until its end tag. In endElement they
            // decide whether resources are stored, and only a 320x480 companion records width and
            // height.
            companionWidth = Integer.parseInt(attributes.getValue("width"));
            companionHeight = Integer.parseInt(attributes.getValue("height"));
            if (companionWidth == 320 && companionHeight == 480) {
                companionAds.putString("width", attributes.getValue("width"));
                companionAds.putString("height", attributes.getValue("height"));
            }
        } else if (localName.equalsIgnoreCase("StaticResource")) {
            // Stored for a companion of any size, so the type from the last StaticResource wins,
            // even one whose resource text was not kept.
            if (companionAds != null)
                companionAds.putString("staticResourceType", attributes.getValue("creativeType"));
        } else if (localName.equalsIgnoreCase("Linear")) {
            try {
                // getValue gives null for a missing skipoffset, and the null is stored;
                // FS_InterstitialView then makes no skip button.
                AdConfig.interstitialAdBundle.putString("videoSkipOffset", attributes.getValue("skipoffset"));
            } catch (Exception e) {
                AdConfig.interstitialAdBundle.putString("videoSkipOffset", "0");
            }
        } else if (localName.equalsIgnoreCase("Tracking")) {
            try {
                // A Tracking tag without an event leaves null here, and its text is then ignored
                // outside 320x480 companions.
                trackingEvent = attributes.getValue("event");
            } catch (Exception e) {
                trackingEvent = null;
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Holds the text gathered since the last start or end tag. Clearing it here means a parent
        // element sees only the text after its last child.
        currentValue = stringBuffer.toString();
        stringBuffer.setLength(0);
        if (AdConfig.interstitialAdBundle != null) {
            // End tags are matched case-sensitively, unlike the start tags above.
            if (localName.equals("Impression")) {
                if (AdConfig.impressionArrayList == null)
                    AdConfig.impressionArrayList = new ArrayList<>();
                // The static list is never cleared here, so impressions from earlier parses stay
                // in it; the bundle entry is rewritten after each addition.
                AdConfig.impressionArrayList.add(currentValue);
                AdConfig.interstitialAdBundle.putStringArrayList("impression", AdConfig.impressionArrayList);
            } else if (localName.equals("MediaFile")) {
                AdConfig.interstitialAdBundle.putString("mediaFile", currentValue.trim());
            } else if (localName.equals("VASTAdTagURI")) {
                AdConfig.interstitialAdBundle.putString("vastAdTagURI", currentValue.trim());
            } else if (localName.equals("Duration")) {
                AdConfig.interstitialAdBundle.putString("duration", currentValue.trim());
            } else if (localName.equals("AdTitle")) {
                AdConfig.interstitialAdBundle.putString("adTitle", currentValue.trim());
            } else if (localName.equals("ClickThrough")) {
                AdConfig.interstitialAdBundle.putString("clickThrough", currentValue.trim());
            } else if (localName.equals("Companion")) {
                // The size is the companion's own, so elements after it are not taken as its.
                companionWidth = 0;
                companionHeight = 0;
            } else if (companionWidth == 320 && companionHeight == 480 && (localName.equals("StaticResource")
                    || localName.equals("IFrameResource") || localName.equals("HTMLResource")
                    || localName.equals("Tracking") || localName.equals("CompanionClickThrough"))) {
                if (localName.equals("StaticResource")) {
                    if (companionAds != null)
                        companionAds.putString("staticResource", currentValue.trim());
                } else if (localName.equals("IFrameResource")) {
                    if (companionAds != null)
                        companionAds.putString("iFrameResource", currentValue.trim());
                } else if (localName.equals("HTMLResource")) {
                    if (companionAds != null)
                        companionAds.putString("htmlResource", currentValue.trim());
                } else if (localName.equals("Tracking")) {
                    if (tracking == null)
                        tracking = new ArrayList<>();
                    tracking.add(currentValue.trim());
                    // Every Tracking in such a companion joins this list, whatever its event;
                    // FS_InterstitialView sends the list on completion.
                    companionAds.putStringArrayList("tracking", tracking);
                } else if (localName.equals("CompanionClickThrough")) {
                    companionAds.putString("clickThrough", currentValue.trim());
                }
            } else {
                // Tracking elements are matched by event name. A later element with the same event
                // overwrites the earlier URL, and unknown events are dropped.
                if (trackingEvent != null && localName.equals("Tracking")) {
                    if (trackingEvent.equals("start")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingStart", currentValue.trim());
                    } else if (trackingEvent.equals("midpoint")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingMidPoint", currentValue.trim());
                    } else if (trackingEvent.equals("firstQuartile")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingFirstQuartile", currentValue.trim());
                    } else if (trackingEvent.equals("thirdQuartile")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingThirdQuartile", currentValue.trim());
                    } else if (trackingEvent.equals("complete")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingComplete", currentValue.trim());
                    } else if (trackingEvent.equals("mute")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingMute", currentValue.trim());
                    } else if (trackingEvent.equals("unmute")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingUnmute", currentValue.trim());
                    } else if (trackingEvent.equals("pause")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingPause", currentValue.trim());
                    } else if (trackingEvent.equals("resume")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingResume", currentValue.trim());
                    } else if (trackingEvent.equals("skip")) {
                        AdConfig.interstitialAdBundle.putString("videoTrackingSkip", currentValue.trim());
                    }
                }
            }
            // Stored again after every end tag once a Companion has been seen, so the bundle entry
            // stays current.
            if (companionAds != null)
                AdConfig.interstitialAdBundle.putBundle("companionAds", companionAds);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one text node in several chunks, so they are appended rather than
        // assigned.
        stringBuffer.append(new String(ch, start, length));
    }
}
