// Stand-in for the Flickr API and its photo hosts, which can't be had here: a small HTTP server on
// this machine that answers flickr.photos.search from its own catalogue of titled placeholder
// photos and serves their _q (thumbnail) and _c (large) images. https.Handler points the app's
// https URLs at it.
package com.km.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FlickrServer {

    public static final int DEFAULT_PORT = 8766;

    /** The terms that the catalogue's titles are made of, one group per category of the app. */
    private static final String[] TERMS = {
            "Animals", "Spring Season", "Flowers", "Fall Season", "Beautiful Nature", "Waterfalls", "Beach",
            "Forest", "Mountains",
            "Niagara Waterfall", "Yosemite Waterfall", "Victoria Waterfall", "Angel Waterfall", "Jog Waterfall",
            "BridalVeil Waterfall", "Horseshoe Waterfall", "Shivanasamudra Waterfall", "Rainbow Waterfall",
            "Animal Tiger", "Animal Kangaroo", "Animal Penguin", "Animal Lion", "Animal Panda", "Animal Horse",
            "Animal Bear", "Animal Monkey", "Animal Zebra",
            "Sunset Beach", "Tropical Beach", "Wallpaper Beach", "Night Beach", "Maya Bay Beach", "Waikiki Beach",
            "Surfer Paradise Beach", "Miami Beach", "Goa Beach",
            "Rainforest", "Night Forest", "Fall Forest", "Forest Waterfall", "Forest Animals", "Island Forest",
            "Amazon Rainforest", "Sequoia National Forest", "Daintree Rainforest"};

    /** Two photos per term. */
    private static final String[] SUFFIXES = {"at dawn", "in the afternoon"};

    private static final Pattern IMAGE_PATH = Pattern.compile("/(\\d+)/(\\d+)_([0-9a-f]+)_([qc])\\.jpg");

    private static final List<Photo> CATALOGUE = new ArrayList<Photo>();

    static {
        for (String term : TERMS) {
            for (String suffix : SUFFIXES) {
                CATALOGUE.add(new Photo(CATALOGUE.size(), term + " " + suffix));
            }
        }
    }

    /** One placeholder photo: what the search reports, and the colour and shape of its images. */
    static class Photo {
        final String id;
        final String owner;
        final String secret;
        final String server;
        final int farm;
        final String title;
        final int colour;
        final boolean landscape;

        Photo(int index, String title) {
            this.title = title;
            id = String.valueOf(5100000000L + index * 37L);
            owner = (20000000 + index * 101) + "@N0" + (index % 8);
            secret = String.format("%010x", (title.hashCode() & 0xffffffffL) * 7L);
            server = String.valueOf(4000 + index % 50);
            farm = 1 + index % 9;
            colour = Color.HSBtoRGB(index / (float) (TERMS.length * SUFFIXES.length), 0.6f, 0.8f);
            landscape = index % 2 == 0;
        }

        /** True when every word of text is a word of the title, ignoring case. */
        boolean matches(String text) {
            List<String> titleWords = Arrays.asList(title.toLowerCase(Locale.ROOT).split("\\s+"));
            String[] words = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
            if (words[0].isEmpty()) {
                return false;
            }
            return titleWords.containsAll(Arrays.asList(words));
        }

        String toJson() {
            return "{\"id\":\"" + id + "\",\"owner\":\"" + owner + "\",\"secret\":\"" + secret + "\",\"server\":\""
                    + server + "\",\"farm\":" + farm + ",\"title\":\"" + title.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\"}";
        }
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port Port to listen on, 0 for any free one
     * @return The running server; stop it with stop(0)
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    respond(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/services/rest/") || path.equals("/services/rest")) {
            String method = queryParameter(exchange.getRequestURI().getRawQuery(), "method");
            String json;
            if ("flickr.photos.search".equals(method)) {
                json = search(queryParameter(exchange.getRequestURI().getRawQuery(), "text"));
            } else {
                json = "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method \\\"" + method + "\\\" not found\"}";
            }
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher matcher = IMAGE_PATH.matcher(path);
        if (matcher.matches()) {
            for (Photo photo : CATALOGUE) {
                if (photo.server.equals(matcher.group(1)) && photo.id.equals(matcher.group(2))
                        && photo.secret.equals(matcher.group(3))) {
                    // Served as plain bytes: a desktop JVM turns image/jpeg content into an AWT object.
                    send(exchange, 200, "application/octet-stream", image(photo, matcher.group(4).equals("q")));
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The search's JSON: the catalogue's photos whose titles hold every word of text. */
    static String search(String text) {
        StringBuilder photos = new StringBuilder();
        int total = 0;
        for (Photo photo : CATALOGUE) {
            if (text != null && photo.matches(text)) {
                photos.append(total++ == 0 ? "" : ",").append(photo.toJson());
            }
        }
        return "{\"photos\":{\"total\":" + total + ",\"photo\":[" + photos
                + "]},\"stat\":\"ok\"}";
    }

    /** A solid image in the photo's colour: 150 x 150 for the thumbnail, 800 x 533 (or turned) for the large one. */
    private static byte[] image(Photo photo, boolean thumbnail) throws IOException {
        int width = thumbnail ? 150 : photo.landscape ? 800 : 533;
        int height = thumbnail ? 150 : photo.landscape ? 533 : 800;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        Arrays.fill(row, photo.colour);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String queryParameter(String rawQuery, String name) throws UnsupportedEncodingException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the stand-in until the process ends; the port is the first argument, 8766 by default. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Flickr stand-in on http://127.0.0.1:" + port + "/");
    }
}
