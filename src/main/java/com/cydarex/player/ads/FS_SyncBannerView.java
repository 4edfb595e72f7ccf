/*
 * Loads a sync banner for a stream cue point. loadCuePoint hands a fetch to TaskRunner, and
 * CallService returns the XML to an OkHttp callback, which first checks that the text parses as
 * XML. Valid text goes to another TaskRunner task, where setAd runs it through
 * SyncBannerXMLHandler and shows whatever bundle ends up in AdConfig.syncBannerAd through
 * FS_AdView's showFSAd. Failed requests, HTTP errors and XML that does not parse all end without
 * showing anything.
 */
package com.cydarex.player.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.cydarex.player.Config;
import com.cydarex.player.connection.CallService;
import com.cydarex.player.custom.TaskKillableRunnable;
import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.TaskRunner;

import java.io.IOException;
import java.io.StringReader;
import java.net.ProtocolException;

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

public class FS_SyncBannerView extends FS_AdView {
    /**
     * Raw body of the latest response. It is reset to null at the start of each response and on
     * every failure path.
     */
    private String strXML;
    private Callback callback;

    public FS_SyncBannerView(Context context) {
        super(context);
    }

    public FS_SyncBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FS_SyncBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void cancelTask() {

    }

    /**
     * Releasing only closes the shown ad through closeFSAd.
     */
    public void release() {
        closeFSAd();
    }

    public void loadCuePoint(final String url) {
        cancelTask();
        // A url that fails Config.hasURL starts no request; trim() is called on it first, so it
        // must not be null.
        if (Config.hasURL(url.trim())) {
            Thread thread = new Thread() {
                public void run() {
                    syncBanner(url);
                }
            };
            // The fetch is handed to TaskRunner.executeAsync. The completion callback is empty
            // because the result is acted on in the HTTP callback.
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.executeAsync(new TaskKillableRunnable(thread, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                }
            }));
        }
    }

    private void showAd(Bundle bundle) {
        if (bundle != null) {
            showFSAd(bundle);
        }
    }

    private void syncBanner(String url) {
        // A new callback is made for each request and stored in the field, so a later load
        // replaces the reference.
        callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is cancelled and nothing is shown; no retry is made.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                strXML = null;
                try {
                    if (response.isSuccessful()) {
                        // peekBody with Long.MAX_VALUE copies the whole body, which leaves the
                        // original body to be closed below.
                        ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
                        strXML = responseBody.string();
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        // external entities are never fetched
                        documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        // This parse only checks that the text is well-formed XML, and its
                        // Document is discarded. A parse error lands in the catch, which leaves
                        // strXML null and starts no task.
                        documentBuilder.parse(new InputSource(new StringReader(strXML)));
                        // Read now, so a later response that resets the field does not change it.
                        final String responseXML = strXML;
                        // setAd parses the text a second time with SAX, in another TaskRunner
                        // task.
                        Thread thread = new Thread() {
                            public void run() {
                                setAd(responseXML);
                            }
                        };
                        TaskRunner taskRunner = new TaskRunner();
                        taskRunner.executeAsync(new TaskKillableRunnable(thread, new AsyncResponse() {

                            @Override
                            public void processFinish(Object output) {
                            }
                        }));
                    } else
                        strXML = null;
                } catch (ProtocolException e) {
                    strXML = null;
                } catch (Exception e) {
                    strXML = null;
                }
                // Reached after both branches, since every exception above is caught.
                response.body().close();
                call.cancel();
            }
        };
        CallService callService = new CallService(getContext());
        callService.getXML(null, "GET", url, callback);
    }

    private void setAd(String strXML) {
        // Cleared before parsing, so a bundle from an earlier cue point is shown again only if
        // this parse sets it anew. Any exception during the parse skips showAd.
        AdConfig.syncBannerAd = null;
        if (strXML != null) {
            try {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                // external entities are never fetched
                xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                SyncBannerXMLHandler syncBannerXMLHandler = new SyncBannerXMLHandler();
                xmlReader.setContentHandler(syncBannerXMLHandler);
                xmlReader.parse(new InputSource(new StringReader(strXML)));
                if (AdConfig.syncBannerAd != null) {
                    showAd(AdConfig.syncBannerAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
