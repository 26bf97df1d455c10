// Stand-in for the study server, which is not here: a small HTTP server on 127.0.0.1 that keeps
// what the app uploads and serves what it asks for, from one folder. The app reaches it through
// its own study-server setting (writeCods, cods.txt).
package studyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /p answers the file p under the root, or 404. POST or PUT /p stores the body as p; a
 * multipart/form-data body stores each part as p/name, where name is the part's file name, or
 * its field name when it has none.
 */
public class StudyServer {
    private final HttpServer http;
    public final File root;

    /** Serves root on 127.0.0.1 at port, or at a free port when port is 0. */
    public StudyServer(File root, int port) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public File file(String pth) { return new File(root, pth.replaceFirst("^/+", "")); }

    public void stop() { http.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        String pth = ex.getRequestURI().getPath();
        int code = 200;
        byte[] out = new byte[0];
        if (pth.contains("..")) code = 400;
        else if (ex.getRequestMethod().equals("GET")) {
            File f = file(pth);
            if (f.isFile()) out = Files.readAllBytes(f.toPath()); else code = 404;
        } else {
            byte[] body = readAll(ex.getRequestBody());
            String typ = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(typ == null ? "" : typ);
            if (typ != null && typ.startsWith("multipart/form-data") && b.find()) storeParts(pth, body, b.group(1));
            else store(file(pth), body);
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    private void storeParts(String pth, byte[] body, String boundary) throws IOException {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int hdrBgn = at + sep.length + 2, hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hdrBgn);
            int next = indexOf(body, sep, hdrBgn);
            if (hdrEnd < 0 || next < 0) break;
            String hdrs = new String(body, hdrBgn, hdrEnd - hdrBgn, StandardCharsets.UTF_8);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(hdrs), nm = Pattern.compile(" name=\"([^\"]*)\"").matcher(hdrs);
            String name = fn.find() ? fn.group(1) : nm.find() ? nm.group(1) : "part";
            byte[] part = new byte[Math.max(0, next - 2 - (hdrEnd + 4))];
            System.arraycopy(body, hdrEnd + 4, part, 0, part.length);
            store(file(pth + "/" + new File(name).getName()), part);
            at = next;
        }
    }

    private static void store(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        in.transferTo(o);
        return o.toByteArray();
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
