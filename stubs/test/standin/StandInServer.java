// Stand-in for the app's servers (https://songs.example and https://songbox.example), which can't
// be had: answers on this machine, from a catalog file, with the JSON that the app parses, and
// serves the song files and images that its JSON points at.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    public static final int PAGE_SIZE = 10;

    private static final Pattern LIST = Pattern.compile("/api/(artists|albums|songs)/(\\d+)");
    private static final Pattern SEARCH = Pattern.compile("/api/search/(\\d+)");
    private static final Pattern VERSION = Pattern.compile("/version/(\\d+)");
    private static final Pattern DOWNLOAD = Pattern.compile("/download/(\\w+)");
    private static final Pattern FILE = Pattern.compile("/files/(\\w+)\\.mp3");
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w.]+)\\.png");

    private final JSONObject catalog;
    private final HttpServer server;
    private final String address;

    public StandInServer(File catalogFile) throws IOException, JSONException {
        catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that the app's raajje.server setting points at. */
    public String address() {
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Matcher m;
        try {
            if ((m = LIST.matcher(path)).matches()) {
                String kind = m.group(1).substring(0, m.group(1).length() - 1);
                send(exchange, 200, "application/json", page(kind, null, Integer.parseInt(m.group(2))));
            } else if ((m = SEARCH.matcher(path)).matches() && query != null && query.contains("=")) {
                String kind = query.substring(0, query.indexOf('='));
                String text = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
                send(exchange, 200, "application/json", page(kind, text, Integer.parseInt(m.group(1))));
            } else if ((m = VERSION.matcher(path)).matches()) {
                JSONObject version = new JSONObject();
                version.put("enabled", Integer.parseInt(m.group(1)) >= catalog.getInt("min_version") ? 1 : 0);
                version.put("message", catalog.optString("version_message"));
                version.put("url", catalog.optString("version_url"));
                send(exchange, 200, "application/json", new JSONArray().put(version).toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = DOWNLOAD.matcher(path)).matches() && song(m.group(1)) != null) {
                JSONObject song = song(m.group(1));
                synchronized (catalog) {
                    song.put("song_download_total", String.valueOf(song.optInt("song_download_total") + 1));
                }
                send(exchange, 200, "application/json", new JSONArray().put(songJson(song)).toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = FILE.matcher(path)).matches() && song(m.group(1)) != null) {
                send(exchange, 200, "audio/mpeg", songFile(song(m.group(1))));
            } else if ((m = IMAGE.matcher(path)).matches()) {
                send(exchange, 200, "image/png", image(m.group(1)));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Page n of the artists, albums or songs, those whose name contains text when it is given. */
    private byte[] page(String kind, String text, int n) throws JSONException {
        JSONArray all = catalog.getJSONArray(kind + "s");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            String name = item.optString(kind + "_name").toLowerCase(Locale.ROOT);
            if (text == null || name.contains(text.toLowerCase(Locale.ROOT))) {
                found.put(item);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (n - 1) * PAGE_SIZE; n > 0 && i < Math.min(n * PAGE_SIZE, found.length()); i++) {
            JSONObject item = found.getJSONObject(i);
            page.put(kind.equals("song") ? songJson(item) : groupJson(kind, item));
        }
        return page.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject song(String id) throws JSONException {
        JSONArray songs = catalog.getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            if (id.equals(songs.getJSONObject(i).optString("song_id"))) {
                return songs.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject songJson(JSONObject song) throws JSONException {
        JSONObject json = new JSONObject(song.toString());
        json.put("song_file", address + "/files/" + song.optString("song_id") + ".mp3");
        return json;
    }

    /** An artist or album with its image address and its songs in full. */
    private JSONObject groupJson(String kind, JSONObject item) throws JSONException {
        JSONObject json = new JSONObject(item.toString());
        if (item.has(kind + "_image")) {
            json.put(kind + "_image", address + "/images/" + item.getString(kind + "_image"));
        }
        JSONArray ids = item.optJSONArray(kind + "_songs");
        if (ids != null) {
            JSONArray songs = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject song = song(ids.getString(i));
                if (song != null) {
                    songs.put(songJson(song));
                }
            }
            json.put(kind + "_songs", songs);
        }
        return json;
    }

    /** The song's file: song_size bytes made from its id and name. */
    private static byte[] songFile(JSONObject song) {
        byte[] seed = (song.optString("song_id") + " " + song.optString("song_name") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] file = new byte[song.optInt("song_size", 1024)];
        for (int i = 0; i < file.length; i++) {
            file[i] = seed[i % seed.length];
        }
        return file;
    }

    /** A small square image in a colour taken from its name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
