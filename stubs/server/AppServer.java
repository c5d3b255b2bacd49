/*
 * Serves version check, patch info, patch download and upload routes from one folder on the
 * loopback address. checkVersion and patchInfo read multipart fields through form and compare the
 * posted version with newest, the largest number among <n>.apk files for type "1" or <n>.zip files
 * otherwise. patchInfo answers info type -1 unless the posted version's file exists, is older than
 * the newest and has the posted md5. In that case it writes a bsdiff patch into patches/ and
 * returns the patch's md5, the target version and its md5, and a download url built from the
 * request's Host header. upload stores each file part in uploads/ under the base name of its file
 * name.
 */
package server;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.sigpipe.jbsdiff.Diff;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the app's server, on this machine only: the version service the update check asks
 * and an upload address. Its folder holds front ends as <version>.zip (type 2) and APKs as
 * <versionCode>.apk (type 1); it makes bsdiff patches into patches/ and keeps uploads in uploads/.
 * Usage: server.AppServer <port> <folder>
 */
public class AppServer {
    private final File dir;

    private AppServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("AppServer on http://127.0.0.1:" + args[0] + " serving " + args[1]);
    }

    public static HttpServer start(int port, File dir) throws IOException {
        AppServer app = new AppServer(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version/checkVersion", ex -> app.answer(ex, app.checkVersion(form(ex, null))));
        server.createContext("/version/getPatchInfo", ex -> app.answer(ex, app.patchInfo(form(ex, null), ex)));
        server.createContext("/patches/", ex -> app.serve(ex, new File(app.dir, "patches/" + new File(ex.getRequestURI().getPath()).getName())));
        server.createContext("/upload", ex -> app.answer(ex, app.upload(ex)));
        server.start();
        return server;
    }

    /**
     * "002" when a newer version of the type than the posted one is held.
     */
    private JSONObject checkVersion(Map<String, byte[]> form) {
        long version = Long.parseLong(text(form, "version"));
        return JSONObject.of("status", true, "msg", newest(text(form, "type")) > version ? "002" : "001");
    }

    /**
     * A bsdiff patch from the posted version's file, known by its md5, to the newest one.
     */
    private JSONObject patchInfo(Map<String, byte[]> form, HttpExchange ex) throws IOException {
        String type = text(form, "type");
        String version = text(form, "version");
        long newest = newest(type);
        File old = file(type, version);
        if (!old.isFile() || newest <= Long.parseLong(version) || !DigestUtils.md5Hex(Files.readAllBytes(old.toPath())).equals(text(form, "hash"))) {
            return JSONObject.of("status", true, "info", JSONObject.of("type", -1));
        }
        byte[] target = Files.readAllBytes(file(type, String.valueOf(newest)).toPath());
        File patch = new File(dir, "patches/" + type + "_" + version + "_" + newest + ".patch");
        patch.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(patch)) {
            Diff.diff(Files.readAllBytes(old.toPath()), target, out);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return JSONObject.of("status", true, "info", JSONObject.of("type", 1,
                "file_hash", DigestUtils.md5Hex(Files.readAllBytes(patch.toPath())),
                "target_version", newest,
                "new_hash", DigestUtils.md5Hex(target),
                "download_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/patches/" + patch.getName()));
    }

    private JSONObject upload(HttpExchange ex) throws IOException {
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> form = form(ex, fileNames);
        File uploads = new File(dir, "uploads");
        uploads.mkdirs();
        for (Map.Entry<String, String> file : fileNames.entrySet()) {
            Files.write(new File(uploads, new File(file.getValue()).getName()).toPath(), form.get(file.getKey()));
        }
        return JSONObject.of("status", !fileNames.isEmpty());
    }

    private File file(String type, String version) {
        return new File(dir, version + ("1".equals(type) ? ".apk" : ".zip"));
    }

    private long newest(String type) {
        Pattern name = Pattern.compile("(\\d+)\\." + ("1".equals(type) ? "apk" : "zip"));
        long newest = -1;
        String[] names = dir.list();
        for (String each : names == null ? new String[0] : names) {
            Matcher m = name.matcher(each);
            if (m.matches()) {
                newest = Math.max(newest, Long.parseLong(m.group(1)));
            }
        }
        return newest;
    }

    private void answer(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, json.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void serve(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /**
     * The parts of a multipart/form-data body by name; the file names of file parts go into
     * fileNames.
     */
    private static Map<String, byte[]> form(HttpExchange ex, Map<String, String> fileNames) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(bytes);
        }
        Map<String, byte[]> form = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return form;
        }
        // ISO-8859-1 keeps every byte as one char, so the parts are cut out losslessly
        String body = bytes.toString(StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
        for (int start = body.indexOf(boundary); start >= 0; ) {
            int next = body.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = body.substring(start + boundary.length() + 2, next - 2);
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher m = disposition.matcher(part.substring(0, Math.max(headersEnd, 0)));
            if (headersEnd >= 0 && m.find()) {
                form.put(m.group(1), part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                if (m.group(2) != null && fileNames != null) {
                    fileNames.put(m.group(1), m.group(2));
                }
            }
            start = next;
        }
        return form;
    }
}
