/*
 * Stand-in for a station's HLS stream, which can't be had here: made on request by StandInServer
 * from its name, so nothing binary is kept. /media/hls/NAME.m3u8 is a media playlist of SEGMENTS
 * two-second packed-audio segments (/media/hls/NAME/N.aac); each is silent AAC-LC (mono, 44.1 kHz)
 * in ADTS frames after an ID3 tag whose TIT2 frame names the track on air, a new one every
 * TRACK_SEGMENTS segments, as stations send their now-playing titles in the stream.
 */
package com.garletor.radyo7.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class StandInHls implements HttpHandler {

    static final int SEGMENTS = 150;
    static final int TRACK_SEGMENTS = 5;
    /** 1024-sample frames per segment: 86 * 1024 / 44100 s, just under two seconds. */
    static final int FRAMES = 86;
    /** A 7-byte ADTS header (AAC-LC, 44.1 kHz, mono, 11 bytes long) and a silent raw data block. */
    static final byte[] SILENT_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = StandInServer.name(ex, "/media/hls/");
        if (path.endsWith(".m3u8")) {
            String name = path.substring(0, path.length() - 5);
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int n = 0; n < SEGMENTS; n++) {
                list.append(String.format(Locale.ROOT, "#EXTINF:%.5f,\n%s/%d.aac\n", FRAMES * 1024 / 44100.0, name, n));
            }
            list.append("#EXT-X-ENDLIST\n");
            StandInServer.send(ex, 200, "application/vnd.apple.mpegurl", list.toString().getBytes(StandardCharsets.US_ASCII));
        } else if (path.matches("[\\w-]+/\\d+\\.aac")) {
            int n = Integer.parseInt(path.substring(path.indexOf('/') + 1, path.length() - 4));
            ByteArrayOutputStream segment = new ByteArrayOutputStream();
            segment.write(id3(path.substring(0, path.indexOf('/')) + " track " + (n / TRACK_SEGMENTS + 1)));
            for (int i = 0; i < FRAMES; i++) {
                segment.write(SILENT_FRAME);
            }
            StandInServer.send(ex, 200, "audio/aac", segment.toByteArray());
        } else {
            StandInServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An ID3v2.3 tag with one TIT2 (title) frame in ISO-8859-1. */
    static byte[] id3(String title) {
        byte[] text = title.getBytes(StandardCharsets.ISO_8859_1);
        int frameSize = 1 + text.length;
        int tagSize = 10 + frameSize;
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[]{'I', 'D', '3', 3, 0, 0}, 0, 6);
        // the tag size is "syncsafe": seven bits a byte
        tag.write(new byte[]{(byte) (tagSize >> 21 & 0x7f), (byte) (tagSize >> 14 & 0x7f), (byte) (tagSize >> 7 & 0x7f), (byte) (tagSize & 0x7f)}, 0, 4);
        tag.write(new byte[]{'T', 'I', 'T', '2', (byte) (frameSize >> 24), (byte) (frameSize >> 16), (byte) (frameSize >> 8), (byte) frameSize, 0, 0, 0}, 0, 11);
        tag.write(text, 0, text.length);
        return tag.toByteArray();
    }
}
