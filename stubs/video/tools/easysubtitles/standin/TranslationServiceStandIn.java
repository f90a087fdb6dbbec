/*
 * STAND-IN for the translation web service (https://translations.example and
 * https://service.example/translations), which can't be had here. It is a small HTTP server on
 * 127.0.0.1 that serves the paths the app calls once NetworkHelper.SERVICE_ROOT_PROPERTY points
 * the app at it. There is NO translation engine here: a "translated" file is the uploaded
 * subtitle text handed back as it was.
 */
package video.tools.easysubtitles.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import video.tools.easysubtitles.helper.NetworkHelper;

/**
 * Paths, under the service root: POST /translations/service, GET /translations/languages,
 * POST /translations/start, POST /translations/{id}/upload, GET /translations/{id}/status and
 * GET /translations/{id}/download-text.
 */
public class TranslationServiceStandIn {
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final String[][] LANGUAGES = {
            {"en", "English"}, {"es", "Spanish"}, {"fr", "French"}, {"de", "German"}, {"it", "Italian"}, {"pt", "Portuguese"}
    };

    private final HttpServer server;
    private final HashMap<String, Translation> translations = new HashMap<String, Translation>();
    private volatile boolean available = true;
    private int lastId = 0;

    private static class Translation {
        String languageOrigin;
        String languageTarget;
        byte[] text;
        int polls;
    }

    private TranslationServiceStandIn() throws IOException {
        // Port 0 takes a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/translations/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (JSONException e) {
                    answer(exchange, 400, error(e.getMessage()));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /**
     * Starts on a free port.
     */
    public static TranslationServiceStandIn start() throws IOException {
        return new TranslationServiceStandIn();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The service root, such as "http://127.0.0.1:8080", to set as the app's service root.
     */
    public String getRoot() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The availability check answers "available" unless this is set false.
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/translations/".length()).split("/");
        byte[] body = readAll(exchange.getRequestBody());

        if (path.length == 1 && path[0].equals("service") && method.equals("POST")) {
            answer(exchange, 200, new JSONObject().put("status", available ? "available" : "unavailable"));
        } else if (path.length == 1 && path[0].equals("languages") && method.equals("GET")) {
            JSONArray languages = new JSONArray();
            for (String[] language : LANGUAGES) {
                languages.put(new JSONObject().put("language", language[0]).put("name", language[1]));
            }
            answer(exchange, 200, new JSONObject().put("languages", languages));
        } else if (path.length == 1 && path[0].equals("start") && method.equals("POST")) {
            JSONObject request = new JSONObject(new String(body, "UTF-8"));
            Translation translation = new Translation();
            translation.languageOrigin = request.getString("language_origin");
            translation.languageTarget = request.getString("language_target");
            if (!isLanguage(translation.languageOrigin) || !isLanguage(translation.languageTarget)) {
                answer(exchange, 400, error("unknown language"));
                return;
            }
            String id = String.valueOf(++lastId);
            translations.put(id, translation);
            answer(exchange, 200, new JSONObject().put("id", id));
        } else if (path.length == 2 && translations.containsKey(path[0])) {
            serveTranslation(exchange, method, path[0], path[1], body);
        } else {
            answer(exchange, 404, error("not found"));
        }
    }

    private void serveTranslation(HttpExchange exchange, String method, String id, String action, byte[] body) throws IOException, JSONException {
        Translation translation = translations.get(id);

        if (action.equals("upload") && method.equals("POST")) {
            byte[] file = fileOf(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (file == null) {
                answer(exchange, 400, error("no file part"));
                return;
            }
            translation.text = file;
            translation.polls = 0;
            answer(exchange, 200, new JSONObject().put("id", id).put("size", file.length));
        } else if (action.equals("status") && method.equals("GET")) {
            // Without a file there is nothing to do. The first poll after an upload finds the work
            // half done, a later one finds it done.
            JSONObject status = new JSONObject();
            if (translation.text == null) {
                status.put("translated", false).put("progress", 0);
            } else if (++translation.polls == 1) {
                status.put("translated", false).put("progress", 50);
            } else {
                status.put("translated", true).put("progress", 100);
            }
            answer(exchange, 200, status);
        } else if (action.equals("download-text") && method.equals("GET")) {
            if (translation.text == null || translation.polls < 2) {
                answer(exchange, 409, error("not translated"));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            send(exchange, 200, translation.text);
        } else {
            answer(exchange, 404, error("not found"));
        }
    }

    private static boolean isLanguage(String code) {
        for (String[] language : LANGUAGES) {
            if (language[0].equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The content of the first part that carries a filename, or null.
     */
    private static byte[] fileOf(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String delimiter = "--" + contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes come back unchanged.
        String text = new String(body, ISO_8859_1);
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            if (text.substring(start, headersEnd).contains("filename=")) {
                return text.substring(headersEnd + 4, end).getBytes(ISO_8859_1);
            }
            start = end + 2;
        }
        return null;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, json.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
