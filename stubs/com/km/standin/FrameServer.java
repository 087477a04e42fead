// Stand-in for the app's frame server, which can't be had: serves each category's frame zip.
package com.km.standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves http://127.0.0.1:&lt;port&gt;/frames/&lt;category&gt;.zip for the five categories. Each
 * zip is built at start from placeholder frames (solid PNG images of several sizes, portrait and
 * landscape, one colour per frame) and frames.db, the frame-info file computed from them: one line
 * "width,height,file name" per frame.
 */
public class FrameServer {

    static final String[] CATEGORIES = {"nature", "waterfall", "forest", "beach", "animal"};
    /** Frame name, colour, width, height. */
    static final Object[][] FRAMES = {
            {"Meadow.png", new Color(0x4caf50), 480, 800},
            {"lake.png", new Color(0x2196f3), 800, 480},
            {"Sunset.png", new Color(0xff9800), 600, 900},
            {"cliff.png", new Color(0x795548), 1024, 576},
            {"Snow.png", new Color(0xeceff1), 640, 640},
    };

    public static HttpServer start(int port) throws IOException {
        Map<String, byte[]> zips = new HashMap<>();
        for (String category : CATEGORIES) {
            zips.put("/frames/" + category + ".zip", buildZip());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/frames/", exchange -> {
            byte[] zip = zips.get(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(zip == null ? 404 : 200, zip == null ? -1 : zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (zip != null) {
                    out.write(zip);
                }
            }
        });
        server.start();
        return server;
    }

    private static byte[] buildZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder info = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Object[] frame : FRAMES) {
                BufferedImage image = new BufferedImage((int) frame[2], (int) frame[3], BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor((Color) frame[1]);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                zip.putNextEntry(new ZipEntry((String) frame[0]));
                ImageIO.write(image, "png", zip);
                zip.closeEntry();
                info.append(image.getWidth()).append(',').append(image.getHeight()).append(',').append(frame[0]).append('\n');
            }
            zip.putNextEntry(new ZipEntry("frames.db"));
            zip.write(info.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Frame server stand-in on http://127.0.0.1:" + port + "/frames/");
    }
}
