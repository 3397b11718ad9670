// Stand-in for the game's server: a small HTTP server (127.0.0.1 only) reached through the JVM proxy settings.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONObject;

/**
 * Requests arrive with absolute URLs (http://api.game.example/...) and are answered by path:
 * /api/<action>.php, /api/?_func= and /story/api/?_func=<action>, /config/ (the config XML),
 * /notice/, /upload/ (multipart POST), /file/ (uploaded files), /face/ and /pic/ (small PNGs).
 * A request carrying `p` (Base64 of the query XORed with the app's key) gets its reply in the same
 * encoding, as util/ConnectionUtil.accessAPI expects; other requests get plain replies.
 */
public class GameServer {
    static final String KEY = "YOUR_XOR_KEY", HOST = "http://api.game.example";
    static final java.nio.charset.Charset ISO = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;
    private static HttpServer server;
    private static ExecutorService pool;
    static Game game;

    /** Starts on port (0 = any free port) with the data set freshly loaded; returns the bound port. */
    public static synchronized int start(int port) {
        stop();
        try {
            game = new Game(Paths.get(System.getProperty("gameserver.data", "stubs/gameserver/data")));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", GameServer::handle);
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "gameserver"); t.setDaemon(true); return t; });
            server.setExecutor(pool);
            server.start();
            return server.getAddress().getPort();
        } catch (Exception e) {
            throw new RuntimeException("game server stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); server = null; }
    }

    /** From now on the server answers every call carrying this access token with 1002 (token invalid). */
    public static synchronized void expireToken(String token) {
        synchronized (game) { game.expired.add(token); }
    }

    /** Publishes a new system message: a new "sm" version that get_user_info hands to clients that have not seen it. */
    public static synchronized void systemMessage(String msg) throws Exception {
        synchronized (game) {
            org.json.JSONObject sm = game.misc.getJSONObject("sm");
            sm.put("v", String.valueOf(Game.num(sm.optString("v")) + 1)).put("msg", msg);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8099));
    }

    static void handle(HttpExchange x) {
        byte[] out;
        String type = "text/plain; charset=utf-8";
        int status = 200;
        try {
            URI u = x.getRequestURI();
            String path = u.getPath() == null ? "/" : u.getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> q = parse(u.getRawQuery());
            boolean enc = q.containsKey("p");
            if (enc) q.putAll(parse(xor(new String(Base64.getMimeDecoder().decode(q.get("p")), ISO))));
            String text = null;
            Matcher m = Pattern.compile("/api/(\\w+)\\.php").matcher(path);
            if (path.startsWith("/face/") || path.startsWith("/pic/")) {
                out = png(path); type = "image/png";
            } else if (path.startsWith("/file/")) {
                out = game.file(path);
                if (out == null) { out = new byte[0]; status = 404; } else type = "image/jpeg";
            } else if (path.startsWith("/config/")) {
                out = ascii(game.config, true).getBytes(ISO); type = "text/xml; charset=utf-8";
            } else if (path.startsWith("/notice")) {
                out = ascii(game.misc.getString("notice"), true).getBytes(ISO); type = "text/html; charset=utf-8";
            } else {
                JSONObject r;
                if (path.startsWith("/upload/")) r = game.upload(q, body, x.getRequestHeaders().getFirst("Content-Type"));
                else if (q.containsKey("_func")) r = game.call(q.get("_func"), q);
                else if (m.matches()) r = game.call(m.group(1), q);
                else r = new JSONObject().put("c", 1).put("d", new JSONObject());
                text = ascii(r.toString(), false);
                if (enc) text = Base64.getEncoder().encodeToString(xor(text).getBytes(ISO));
                out = text.getBytes(ISO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"c\":0,\"d\":{},\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(ISO);
            status = 500;
        }
        try {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) x.getResponseBody().write(out);
        } catch (Exception ignored) {
        } finally {
            x.close();
        }
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF8));
        }
        return m;
    }

    static String xor(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] ^= KEY.charAt(i % KEY.length());
        return new String(c);
    }

    /** Pure ASCII out, whatever the app's default charset: \\uXXXX in JSON, &#N; in XML/HTML. */
    static String ascii(String s, boolean xml) {
        StringBuilder b = new StringBuilder();
        if (xml) s.codePoints().forEach(cp -> { if (cp < 128) b.append((char) cp); else b.append("&#").append(cp).append(';'); });
        else for (char ch : s.toCharArray()) { if (ch < 128) b.append(ch); else b.append(String.format("\\u%04x", (int) ch)); }
        return b.toString();
    }

    /** A 32x32 PNG: a coloured square with a lighter disc, its colour picked from the path. */
    static byte[] png(String path) throws Exception {
        int h = path.replaceAll("\\D", "").isEmpty() ? path.hashCode() : Integer.parseInt(path.replaceAll("\\D", "")) * 40503;
        int rgb = 0x404040 | (h & 0x3f3f3f) << 2, w = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int i = 0; i < w; i++) {
                int c = (i - 16) * (i - 16) + (y - 13) * (y - 13) < 64 ? 0xf0f0f0 : rgb;
                raw.write(c >> 16); raw.write(c >> 8); raw.write(c);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(ByteArrayOutputStream o, String t, byte[] d) {
        CRC32 crc = new CRC32();
        crc.update(t.getBytes(ISO));
        crc.update(d);
        o.writeBytes(ByteBuffer.allocate(4).putInt(d.length).array());
        o.writeBytes(t.getBytes(ISO));
        o.writeBytes(d);
        o.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
