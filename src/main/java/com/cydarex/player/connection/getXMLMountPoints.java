/*
 * Fetches a station's live-stream XML, retrying until a well-formed document arrives, and turns it
 * into the mount list in Config.mountSparseArray before starting the player. The constructor
 * stores the station name in Config and hands TaskRunner a thread that runs mountPointsTask. Its
 * callback reissues the request through CallService after each failure or unusable response, and
 * on a well-formed body it runs xmlParse as a separate task. xmlParse picks the mount name for
 * Config.streamQuality, keeps the matching AAC mount whose SSE sideband is enabled, and collects
 * its servers and ports. cancelTask sets a volatile flag that the callback checks before parsing
 * and before each retry.
 */
package com.cydarex.player.connection;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.cydarex.player.Config;
import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.R;
import com.cydarex.player.custom.TaskKillableRunnable;
import com.cydarex.player.model.Mount;
import com.cydarex.player.model.MountPoints;
import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.TaskRunner;

import java.io.IOException;
import java.io.StringReader;
import java.net.ProtocolException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.xml.sax.InputSource;

public class getXMLMountPoints {
    /**
     * Set only by xmlParse when the body equals the no_connection string; getXMLError returns it.
     */
    private String errorMessage = null;
    private Context context;
    private Callback callback;
    private Call activeCall;
    private Response activeResponse;
    /**
     * Raw response body; an empty value after a response or failure is the signal to retry.
     */
    private String strXML;
    /**
     * Copy of the body read by xmlParse; both fields are nulled together on any bad response.
     */
    private String xmlData = null;
    /**
     * Volatile because cancelTask writes it on the caller's thread while the callbacks read it on
     * network threads.
     */
    private volatile boolean cancelled = false;

    public getXMLMountPoints(Context context, String selectedRadioName) {
        this.context = context;
        Config.selectedRadioName = selectedRadioName;
        // The fsplayer.livestream system property replaces the base URL; for station XYZ with the
        // default this gives the base followed by ?station=XYZ&version=1.9.
        String urlXml = System.getProperty("fsplayer.livestream", "http://playerservices.streamtheworld.com/api/livestream") + "?station=" + selectedRadioName + "&version=1.9";

        Thread requestThread = new Thread() {
            public void run() {
                mountPointsTask(urlXml);
            }
        };

        TaskRunner taskRunner = new TaskRunner();
        taskRunner.executeAsync(new TaskKillableRunnable(requestThread, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
            }
        }));
    }

    public void xmlParse() {
        String mountPoint = null;
        // Cleared first, so a failed or empty parse leaves no mounts from an earlier station.
        Config.mountSparseArray = null;
        Config.activeMount = null;

        // Quality 1 picks mountHQ, 2 picks mount and 3 picks mountLQ; any other value or a blank
        // key leaves mountPoint null, so nothing matches and the list ends empty.
        if (Config.streamQuality == 1 && Config.isNotNull(Config.stations.getString("mountHQ", null))) {
            mountPoint = Config.stations.getString("mountHQ", null);
        } else if (Config.streamQuality == 2 && Config.isNotNull(Config.stations.getString("mount", null))) {
            mountPoint = Config.stations.getString("mount", null);
        } else if (Config.streamQuality == 3 && Config.isNotNull(Config.stations.getString("mountLQ", null))) {
            mountPoint = Config.stations.getString("mountLQ", null);
        }

        // An empty body does nothing: errorMessage is untouched and the player is not started.
        if (this.xmlData == null || this.xmlData.trim().equals("")) {
        } else if (this.xmlData.trim().equals(this.context.getResources().getString(R.string.no_connection))) {
            this.errorMessage = this.context.getResources().getString(R.string.no_connection);
        } else {
            try {
                JSONObject xmlJSONObj = XML.toJSONObject(this.xmlData);
                if (xmlJSONObj != null) {
                    Log.d("xmltoJSON", xmlJSONObj.toString());
                }

                // A missing key throws here, the catch logs it, and startPlayerTask is skipped.
                JSONObject config = xmlJSONObj.getJSONObject("live_stream_config");
                JSONObject mountpoints = config.getJSONObject("mountpoints");
                JSONArray mountpoint = asArray(mountpoints, "mountpoint");
                Config.mountSparseArray = new SparseArray<Mount>();
                int j=0, k=0;

                for (int index = 0; index < mountpoint.length(); index++) {
                    JSONObject mountpointItem = (JSONObject) mountpoint.get(index);

                    if (mountpointItem.has("mount") && Config.isNotNull(mountpointItem.getString("mount"))) {
                        // Both sides are trimmed, and the listed mount needs the AAC suffix: a
                        // chosen mount XYZ matches only XYZAAC.
                        if (Config.isNotNull(mountPoint) && mountpointItem.getString("mount").trim().equals(mountPoint.trim() + "AAC")) {
                            if (mountpointItem.has("metadata")) {
                                JSONObject metadata = mountpointItem.getJSONObject("metadata");
                                // The sideband entry must exist and hold enabled true; a mount
                                // without it is skipped.
                                if (metadata.has("sse-sideband") && metadata.getJSONObject("sse-sideband").has("enabled") && metadata.getJSONObject("sse-sideband").getBoolean("enabled")) {
                                    if (mountpointItem.has("servers")) {
                                        Mount mount = new Mount();
                                        SparseArray<MountPoints> mountPoints = new SparseArray<MountPoints>();
                                        JSONObject servers = mountpointItem.getJSONObject("servers");
                                        JSONArray server = asArray(servers, "server");

                                        // Servers and ports are appended at index size(), so their
                                        // order follows the XML.
                                        for (j = 0; j < server.length(); j++) {
                                            JSONObject serverObject = (JSONObject) server.get(j);
                                            MountPoints mountServer = new MountPoints();
                                            mountServer.setIp(serverObject.getString("ip"));
                                            JSONObject ports = serverObject.getJSONObject("ports");
                                            JSONArray port = asArray(ports, "port");
                                            SparseArray<String> portList = new SparseArray<String>();

                                            for (k = 0; k < port.length(); k++) {
                                                JSONObject portObject = (JSONObject) port.get(k);
                                                // The port text is read from the content key that
                                                // XML.toJSONObject uses for an element's text when
                                                // the element also has attributes.
                                                portList.put(portList.size(), portObject.getString("content"));
                                            }
                                            mountServer.setPort(portList);
                                            mountPoints.put(mountPoints.size(), mountServer);
                                            // These are set inside the server loop, so a mount
                                            // with no servers stays unnamed yet is still added
                                            // below.
                                            mount.setMountName(mountpointItem.getString("mount"));
                                            mount.setMountPoints(mountPoints);
                                        }
                                        Config.mountSparseArray.put(Config.mountSparseArray.size(), mount);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs after the loop whether or not any mount matched.
                FS_RadioPlayer.getInstance.startPlayerTask();
            } catch (Exception e) {
                Log.e("XMLTOJSON exception", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    public String getXMLError() {
        return this.errorMessage;
    }

    private void mountPointsTask(String url) {
        // The callback is kept in a field so each retry passes the same one. Retries chain until
        // strXML holds data or cancelTask is called, with no limit on their number.
        this.callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failed call is cancelled and cleared, so cancelTask has nothing to close.
                call.cancel();
                activeCall = null;
                activeResponse = null;

                // Retries 300 ms after a transport failure, using the same callback.
                if (!Config.isNotNull(strXML)) {
                    try {
                        Thread.sleep(300);
                        // Checked after the sleep, so cancelTask called during the wait stops the
                        // retry.
                        if (cancelled) return;
                        FS_RadioPlayer.getInstance.setHasThrottleConnection(true);
                        CallService cs = new CallService(context);
                        cs.getXML(null, "GET", url, callback);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Exposed so that cancelTask can close this response while it is being handled.
                activeCall = call;
                activeResponse = response;
                strXML = null;
                xmlData = null;
                try {
                    if (!cancelled && response.isSuccessful()) {
                        // peekBody copies up to the given byte count without consuming the body;
                        // Long.MAX_VALUE takes the whole of it, and the body is closed further
                        // down.
                        ResponseBody body = response.peekBody(Long.MAX_VALUE);
                        strXML = body.string();
                        xmlData = strXML;

                        // This DOM parse only checks that the document is well formed and its
                        // result is discarded; a parse error falls into the catch, nulls both
                        // fields and leads to a retry.
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Do not resolve external entities from the downloaded document
                        try {
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException ignored) {
                        }
                        factory.setExpandEntityReferences(false);
                        factory.newDocumentBuilder().parse(new InputSource(new StringReader(strXML)));

                        // xmlParse reads the xmlData field on its own task rather than taking the
                        // body as an argument.
                        Thread parse = new Thread() {
                            public void run() {
                                xmlParse();
                            }
                        };

                        TaskRunner taskRunner = new TaskRunner();
                        taskRunner.executeAsync(new TaskKillableRunnable(parse, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                            }
                        }));
                    } else {
                        strXML = null;
                        xmlData = null;
                    }
                } catch (ProtocolException e) {
                    strXML = null;
                    xmlData = null;
                } catch (Exception e) {
                    strXML = null;
                    xmlData = null;
                }

                // Reached after every outcome above, so the body is closed and the call cancelled
                // before any retry.
                response.body().close();
                call.cancel();
                activeCall = null;
                activeResponse = null;

                // Retries 3000 ms after an unsuccessful, cancelled or malformed response, the same
                // way as after a failure.
                if (!Config.isNotNull(strXML)) {
                    try {
                        Thread.sleep(3000);
                        if (cancelled) return;
                        FS_RadioPlayer.getInstance.setHasThrottleConnection(true);
                        CallService cs = new CallService(context);
                        cs.getXML(null, "GET", url, callback);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        CallService cs = new CallService(context);
        cs.getXML(null, "GET", url, this.callback);
    }

    /**
     * Stops further retries, and a response that comes after this is not parsed. activeResponse and
     * activeCall are cleared at the end of onResponse, so closing and cancelling act only while a
     * response is being handled.
     */
    public void cancelTask() {
        cancelled = true;
        Response response = activeResponse;
        if (response != null) {
            response.body().close();
        }
        Call call = activeCall;
        if (call != null) {
            call.cancel();
            activeCall = null;
        }
    }

    /** A single element comes out of the XML as an object, several as an array; both give an array. */
    private static JSONArray asArray(JSONObject parent, String key) throws JSONException {
        // A missing key throws JSONException, which xmlParse catches and logs without starting the
        // player.
        Object value = parent.get(key);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
    }
}
