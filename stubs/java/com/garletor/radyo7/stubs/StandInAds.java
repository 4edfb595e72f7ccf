/*
 * Stand-in for the ad server that a station's "vast" URL points at, which can't be had here:
 * /vast/NAME.xml serves the VAST document stubs/data/vast/NAME.xml ("{base}" filled in: an audio
 * ad, a video ad with skipoffset, tracking and click-through, a wrapper, a broken one), and
 * /vast/event/... answers the impression and tracking requests those documents name with an empty
 * 200, so a run reads them from StandInServer.requests(). The audio they play is StandInMedia's.
 */
package com.garletor.radyo7.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

public class StandInAds implements HttpHandler {

    private final File dir;
    private final Supplier<String> root;

    StandInAds(File dir, Supplier<String> root) {
        this.dir = new File(dir, "data/vast");
        this.root = root;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = StandInServer.name(ex, "/vast/");
        File f = new File(dir, name);
        if (name.startsWith("event/")) {
            StandInServer.send(ex, 200, "text/plain", new byte[0]);
        } else if (name.matches("[\\w-]+\\.xml") && f.isFile()) {
            String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", root.get());
            StandInServer.send(ex, 200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
