/*
 * Stand-in for the media that the app's content API points at, which can't be had here: made on
 * request by StandInServer, each from its name, so nothing binary is kept: a solid-colour PNG
 * (/media/img/NAME.png), a WAV tone of a few seconds (/media/audio/NAME.wav?secs=N, default 12; a
 * "Range: bytes=N-" request gets the rest from N), an endless WAV tone stream
 * (/media/stream/NAME.wav) and a plain HTML page (/pages/NAME.html).
 */
package com.garletor.radyo7.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class StandInMedia {

    static final int RATE = 8000; // mono, 16-bit PCM
    static final int HEADER = 44;

    /** A 96x96 PNG in one colour that the name picks. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] page(String name) {
        String title = name.replace(".html", "");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>Radyo 7 stand-in page.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** secs seconds of tone, whole or from the start of a "bytes=N-" range. */
    static void wav(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getQuery();
        int secs = query != null && query.matches("secs=\\d+") ? Integer.parseInt(query.substring(5)) : 12;
        int dataSize = secs * RATE * 2;
        byte[] file = ByteBuffer.allocate(HEADER + dataSize).put(header(dataSize)).put(samples(name, 0, dataSize / 2)).array();
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0 && from < file.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            ex.sendResponseHeaders(206, file.length - from);
        } else {
            ex.sendResponseHeaders(200, file.length);
            from = 0;
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file, from, file.length - from);
        }
    }

    /** A tone that goes on (chunked) until the client closes the connection. */
    static void stream(HttpExchange ex, String name) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        out.write(header(0x7ffffff0));
        for (long sample = 0; ; sample += RATE) {
            out.write(samples(name, sample, RATE));
        }
    }

    /** The 44-byte header of a mono 16-bit PCM WAV with dataSize bytes of samples. */
    static byte[] header(int dataSize) {
        ByteBuffer b = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return b.array();
    }

    /** count samples from sample number first of a sine tone whose pitch the name picks. */
    static byte[] samples(String name, long first, int count) {
        double hz = 220 + (name.hashCode() & 0xff) * 2;
        ByteBuffer b = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (long i = first; i < first + count; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        return b.array();
    }
}
