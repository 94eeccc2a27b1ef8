package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the crash-report server: an HTTP receiver on 127.0.0.1 that takes multipart/form-data
 * reports, keeps each one's fields and file parts, and prints them.
 */
public class CrashReportReceiver {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** One report: its fields, and its files by name. */
    public static class Report {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> files = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final List<Report> reports = new ArrayList<>();

    public CrashReportReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::receive);
        server.start();
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int code = 400;
        if (type != null && type.startsWith("multipart/form-data; boundary=")) {
            Report report = parse(body, "--" + type.substring(type.indexOf('=') + 1));
            synchronized (this) {
                reports.add(report);
            }
            System.out.println("receiver: report " + report.fields + " files " + report.files.keySet());
            for (Map.Entry<String, String> file : report.files.entrySet()) {
                System.out.println("receiver: " + file.getKey() + ": " + file.getValue().trim().split("\n")[0]);
            }
            code = 200;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private static Report parse(String body, String boundary) {
        Report report = new Report();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = new String(part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            Matcher filename = FILENAME.matcher(headers);
            Matcher name = NAME.matcher(headers);
            if (filename.find()) {
                report.files.put(filename.group(1), content);
            } else if (name.find()) {
                report.fields.put(name.group(1), content);
            }
        }
        return report;
    }
}
