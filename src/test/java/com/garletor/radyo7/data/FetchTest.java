/*
 * Runs the fetch classes against a local HTTP server and checks the rules they share.
 * FetchAppDetails parses each field and reads has_podcast, and FetchStations applies and rewrites
 * the saved station order. A result of false leaves the data unchanged, CallService's cookies
 * survive clearing the client held in DBConfig, and an unreachable endpoint leaves nothing loaded.
 * Each test begins with Host.newProcess() and no saved order.
 */
package com.garletor.radyo7.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garletor.radyo7.model.AppDetail;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;
import com.garletor.radyo7.util.Data;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The content API's rules: parsing, the saved station order, result false, and the cookies. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /** What the test route /t/ answers. */
    private static volatile String body;

    @Before
    public void setUp() throws Exception {
        server = Host.standIn();
        Host.newProcess();
        // Null clears any order an earlier test saved, so the stations keep the API's order unless
        // a test sets one.
        Data.getSettings(context).setSortStations(null);
    }

    /** Serves body for every path under /t/ and points the app's API there. */
    private void answer(String json) {
        // body is static and volatile because the server's handler reads it on the server's own
        // thread.
        body = json;
        DBConfig.PRIMARY_ENDPOINT = server.root() + "/t/";
    }

    private AppDetail appDetails(String data) {
        answer("{\"result\": true, \"data\": " + data + "}");
        // Clearing appDetail first means that a null afterwards shows the call set nothing.
        Data.appDetail = null;
        // The result is read as soon as Call returns, so Call must have finished the request by
        // then.
        new FetchAppDetails().Call(context);
        return Data.appDetail;
    }

    @Test
    public void appDetailsParsing() {
        // The length sent is the byte count of the UTF-8 body, so a body with multi-byte
        // characters is not cut short.
        server.handle("/t/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        });

        // has_podcast given as the string "1" counts as true.
        AppDetail detail = appDetails("{\"has_podcast\": \"1\", \"url_about\": \"https://localhost/about\"}");
        assertEquals(true, detail.getHasPodcast());
        assertEquals("https://localhost/about", detail.getUrlAbout());
        // missing fields come out null
        assertNull(detail.getUrlImpressum());
        assertNull(detail.getEmailContact());
        assertNull(detail.getUrlFacebook());
        assertNull(detail.getAdUnitFooter());

        // Of these values, only "1" and "true" give true; "yes", the number 0 and a missing field
        // all give false.
        assertEquals(true, appDetails("{\"has_podcast\": \"true\"}").getHasPodcast());
        assertEquals(false, appDetails("{\"has_podcast\": \"yes\"}").getHasPodcast());
        assertEquals(false, appDetails("{\"has_podcast\": 0}").getHasPodcast());
        assertEquals(false, appDetails("{}").getHasPodcast());
        // the default backgrounds are read also without an advertisement section
        assertEquals(Arrays.asList("https://localhost/a.png", "https://localhost/b.png"), appDetails(
                "{\"default_player_backgrounds\": [\"https://localhost/a.png\", \"https://localhost/b.png\"]}").getDefaultPlayerBackgrounds());

        // A result of false leaves appDetail null even when data is present.
        answer("{\"result\": false, \"data\": {\"has_podcast\": true}}");
        Data.appDetail = null;
        new FetchAppDetails().Call(context);
        assertNull(Data.appDetail);
    }

    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Station s : Data.stations) {
            // Each entry joins id and position with @, e.g. "3@0".
            ids.add(s.getId() + "@" + s.getPosition());
        }
        return ids;
    }

    @Test
    public void savedOrderSortsTheStations() throws Exception {
        // 9 is a station the API no longer lists
        Data.getSettings(context).setSortStations("[{\"position\":\"0\",\"station_id\":\"3\"},{\"position\":\"1\",\"station_id\":\"9\"},"
                + "{\"position\":\"2\",\"station_id\":\"1\"},{\"position\":\"3\",\"station_id\":\"2\"}]");
        // Station 9 is dropped: 3, 1 and 2 take positions 0, 1 and 2 with no gap, and the saved
        // order is rewritten with only these three.
        new FetchStations().Call(context);

        assertEquals(Arrays.asList("3@0", "1@1", "2@2"), ids());
        JSONArray saved = new JSONArray(Data.getSettings(context).getSortStations());
        assertEquals(3, saved.length());
        assertEquals("3", saved.getJSONObject(0).getString("station_id"));
        assertEquals("2", saved.getJSONObject(2).getString("station_id"));
    }

    @Test
    public void resultFalseChangesNothing() {
        // The stations are loaded first so there are rows whose now-playing could change.
        new FetchStations().Call(context);
        // the stand-in answers {"result": false} for a station it doesn't know
        new FetchCurrentSong().Call(context, "99");
        for (Station s : Data.stations) {
            assertNull(s.getNow_playing());
        }
        // Station 2 is the second loaded row, so its song appears at index 1.
        new FetchCurrentSong().Call(context, "2");
        assertEquals("Uzun İnce Bir Yol", Data.stations.get(1).getNow_playing().getTitle());
    }

    @Test
    public void cookieTheApiSetIsSentBackAlsoAfterARestart() throws Exception {
        // The handler sets a cookie only when the request brings none, and echoes back any Cookie
        // header it receives.
        server.handle("/cookie/", ex -> {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie == null) {
                ex.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/; Max-Age=3600");
            }
            byte[] b = ("{\"cookie\": \"" + (cookie == null ? "" : cookie) + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        });
        String url = server.root() + "/cookie/";

        // The first call sends no cookie and is given one; the second, from a new CallService,
        // sends it back, so the cookie is kept outside CallService.
        assertEquals("", new CallService(context).getService(null, "GET", url).getString("cookie"));
        assertEquals("session=abc123", new CallService(context).getService(null, "GET", url).getString("cookie"));

        // a restart: the client and its cookie jar are made anew over the same SharedPreferences
        java.lang.reflect.Field client = DBConfig.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        // Clearing the static okHttpClient field forces the next call to build a new client, which
        // must still find the saved cookie.
        client.set(null, null);
        assertEquals("session=abc123", new CallService(context).getService(null, "GET", url).getString("cookie"));
    }

    @Test
    public void noAnswerEndsEachFetchWithNothingLoaded() {
        // nothing listens on port 1
        DBConfig.PRIMARY_ENDPOINT = "https://localhost:1/app/";
        // Each fetch must return without throwing and leave its data unset; Data.shows is set to
        // an empty list first, so the check is that FetchShowEpisodes adds nothing to it.
        new FetchAppDetails().Call(context);
        new FetchStations().Call(context);
        new FetchCurrentSong().Call(context, "all");
        new FetchShows().Call(context);
        Data.shows = new ArrayList<>();
        new FetchShowEpisodes().Call(context, "1");
        assertNull(Data.appDetail);
        assertNull(Data.stations);
        assertEquals(0, Data.shows.size());
    }
}
