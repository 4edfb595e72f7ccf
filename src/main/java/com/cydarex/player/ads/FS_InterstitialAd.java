/*
 * Shows interstitial ads in one of two ways: through the Google Ad Manager interstitial object, or
 * as a custom ad described by XML fetched over HTTP. On the Google path, loadAd sends a request
 * with one targeting pair and, once it loads, shows it and tells whichever player
 * `Config.activePlayer` selects. On the custom path, setAd stores the request URL and calls
 * customAd, and customAd fetches it through CallService. The callback checks that the body is
 * well-formed XML and buffers it into `xmlInputStream`, then hands setCustomAd to a TaskRunner.
 * setCustomAd parses it into `AdConfig.interstitialAdBundle` and shows FS_InterstitialView only
 * when that bundle is non-empty; every failure reports error 8004 to the listener, so setListener
 * must come before setAd.
 */
package com.cydarex.player.ads;

import android.content.Context;

import com.cydarex.player.Config;
import com.cydarex.player.FS_PodcastPlayer;
import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.connection.CallService;
import com.cydarex.player.custom.TaskKillableRunnable;
import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.TaskRunner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FS_InterstitialAd {

    private Context context;
    private String ad_request;
    private InterstitialListener interstitialListener;
    private PublisherInterstitialAd publisherInterstitialAd;
    /**
     * Shared between the network callback that fills it and the background task that parses it; it
     * is null after any failed fetch, so setCustomAd then reports an error.
     */
    private InputStream xmlInputStream;
    private String strXML;
    private Callback callback;
    /**
     * Stored even when null, although a null id is not passed on to the Google ad object.
     */
    public String unitID;

    /**
     * The Google ad object is created here and never reassigned, so later methods only need an ad
     * unit id before loading.
     */
    public FS_InterstitialAd(Context context) {
        this.context = context;
        publisherInterstitialAd = new PublisherInterstitialAd(context);
    }

    public void setAdUnitID(String adUnitId) {
        this.unitID = adUnitId;

        if (publisherInterstitialAd != null && adUnitId != null) {
            publisherInterstitialAd.setAdUnitId(adUnitId);
        }
    }

    /**
     * The key and keyword become a single custom-targeting pair, and the listener is attached to
     * the same ad object right after the load request.
     */
    public void loadAd(String key, String keyword, String triggeredBy) {
        if (publisherInterstitialAd != null) {
            PublisherAdRequest request = new PublisherAdRequest.Builder().addCustomTargeting(key, keyword).addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

            publisherInterstitialAd.loadAd(request);

            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown as soon as it loads; there is no separate show call.
                    publisherInterstitialAd.show();
                    // A value of 1 selects the radio player and 2 the podcast player; any other
                    // value, or a missing player instance, shows the ad without telling a player.
                    if (Config.activePlayer == 1 && FS_RadioPlayer.getInstance != null) {
                        FS_RadioPlayer.getInstance.setShowInterstitial(true);
                        FS_RadioPlayer.getInstance.getRadioPlayerListener().onShowAdvertisement();
                    } else if (Config.activePlayer == 2 && FS_PodcastPlayer.getInstance != null) {
                        FS_PodcastPlayer.getInstance.showAd = true;
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onShowAdvertisement();
                    }
                }
            });
        }
    }

    /**
     * There is no null check, so setListener must have been called first.
     */
    public void closeAd() {
        interstitialListener.onInterstitialClosed(this);
    }

    /**
     * Without a listener nothing is fetched and no error is raised; only the request is stored and
     * `AdConfig.customAd` cleared. With a listener, a null builder gives error 8004.
     */
    public void setAd(FS_AdRequestBuilder fs_adRequestBuilder) {
        ad_request = fs_adRequestBuilder != null ? fs_adRequestBuilder.build() : null;
        AdConfig.customAd = null;
        if (fs_adRequestBuilder != null && interstitialListener != null) {
            customAd(fs_adRequestBuilder.build());
        } else if (interstitialListener != null) {
            interstitialListener.onInterstitialError(this, 8004);
        }
    }

    /**
     * Same rules as the builder overload: a listener is needed for any fetch or error, and a null
     * request string with a listener gives error 8004.
     */
    public void setAd(String ad_request) {
        this.ad_request = ad_request;
        AdConfig.customAd = null;
        if (ad_request != null && interstitialListener != null) {
            customAd(ad_request);
        } else if (interstitialListener != null) {
            interstitialListener.onInterstitialError(this, 8004);
        }
    }

    public final void setListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public final InterstitialListener getListener() {
        return this.interstitialListener;
    }

    private void customAd(String url) {
        callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                getListener().onInterstitialError(FS_InterstitialAd.this, 8004);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reset so that a body left over from an earlier request is never parsed for this
                // one.
                strXML = null;
                try {
                    if (response.isSuccessful()) {
                        // peekBody with `Long.MAX_VALUE` reads the whole body with no size cap;
                        // the real body is closed further down.
                        ResponseBody body = response.peekBody(Long.MAX_VALUE);
                        strXML = body.string();
                        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
                        // Parsed only to make sure the response is well-formed XML
                        documentBuilder.parse(new InputSource(new StringReader(strXML)));
                        // Buffered in memory as UTF-8 bytes so the SAX parse in setCustomAd reads
                        // the already checked text.
                        xmlInputStream = new ByteArrayInputStream(strXML.getBytes(StandardCharsets.UTF_8.name()));
                    } else {
                        strXML = null;
                        xmlInputStream = null;
                    }
                } catch (ProtocolException ex) {
                    strXML = null;
                    xmlInputStream = null;
                } catch (Exception e) {
                    strXML = null;
                    xmlInputStream = null;
                }

                response.body().close();
                call.cancel();

                // The Thread is handed to TaskKillableRunnable for TaskRunner rather than started
                // here.
                Thread t = new Thread() {

                    public void run() {
                        setCustomAd(xmlInputStream);
                    }
                };
                TaskRunner taskRunner = new TaskRunner();
                // The async result is not used; all outcomes go to the listener from inside
                // setCustomAd.
                AsyncResponse asyncTask = new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                    }
                };
                taskRunner.executeAsync(new TaskKillableRunnable(t, asyncTask));
            }
        };
        CallService callService = new CallService(context);
        callService.getXMLIS(null, "GET", url, callback);
    }

    /**
     * The shared bundle is cleared first so that a bundle left over from an earlier ad cannot be
     * shown when this parse yields nothing.
     */
    private void setCustomAd(InputStream inputStream) {
        AdConfig.interstitialAdBundle = null;
        if (inputStream != null) {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                InterstitialXMLHandler interstitialXMLHandler = new InterstitialXMLHandler();
                xr.setContentHandler(interstitialXMLHandler);
                // InterstitialXMLHandler is what fills `AdConfig.interstitialAdBundle`; the check
                // below reads that static after the parse.
                xr.parse(new InputSource(inputStream));

                // An empty or missing bundle counts as a failed ad, the same as a parse exception.
                if (AdConfig.interstitialAdBundle != null && AdConfig.interstitialAdBundle.size() > 0) {
                    // Started fires before the view is created, and any exception from the view or
                    // the player listeners falls into the catch below and also reports an error.
                    interstitialListener.onInterstitialStarted(this);
                    new FS_InterstitialView(context).showInterstitial();
                    if (Config.activePlayer == 1 && FS_RadioPlayer.getInstance != null) {
                        FS_RadioPlayer.getInstance.getRadioPlayerListener().onShowAdvertisement();
                    } else if (Config.activePlayer == 2 && FS_PodcastPlayer.getInstance != null) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onShowAdvertisement();
                    }
                } else {
                    interstitialListener.onInterstitialError(this, 8004);
                }

            } catch (Exception e) {
                e.printStackTrace();
                interstitialListener.onInterstitialError(this, 8004);
            }
        } else {
            interstitialListener.onInterstitialError(this, 8004);
        }
    }


    /*
     * Interstitial listener
     */
    public interface InterstitialListener {

        /**
         * Called only by the custom XML path, after a non-empty ad bundle is parsed.
         */
        void onInterstitialStarted(FS_InterstitialAd fs_InterstitialAd);

        /**
         * Raised only from closeAd.
         */
        void onInterstitialClosed(FS_InterstitialAd fs_InterstitialAd);

        /**
         * Every call in this class passes 8004.
         */
        void onInterstitialError(FS_InterstitialAd fs_InterstitialAd, int errorCode);
    }

}
