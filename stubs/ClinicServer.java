// Stand-in for the clinic server, which can't be had here: its one endpoint, on 127.0.0.1, answers
// with the notifications in stubs/notifications.tsv posted on the asked day (success 0 if none).
// Run from the project's folder: java stubs/ClinicServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.StringJoiner;

public class ClinicServer {

    static LocalDate day(String text) {
        String[] parts = text.split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/app/notification.php", exchange -> {
            String reply;
            int status = 200;
            try {
                LocalDate asked = day(exchange.getRequestURI().getQuery().replaceAll(".*post_date=([^&]*).*", "$1"));
                StringJoiner userlist = new StringJoiner(",");
                List<String> lines = Files.readAllLines(Path.of("stubs/notifications.tsv"));
                // Each line after the header: id, notification, notification_url, post_date, tab-separated.
                for (String line : lines.subList(1, lines.size())) {
                    String[] f = line.split("\t");
                    if (day(f[3]).equals(asked)) {
                        userlist.add("{\"id\":" + Integer.parseInt(f[0]) + ",\"notification\":" + quote(f[1])
                                + ",\"notification_url\":" + quote(f[2]) + ",\"post_date\":" + quote(f[3]) + "}");
                    }
                }
                reply = "{\"success\":" + (userlist.length() > 0 ? 1 : 0) + ",\"userlist\":[" + userlist + "]}";
            } catch (RuntimeException e) {
                status = 400;
                reply = "{\"success\":0}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Clinic server stand-in on http://127.0.0.1:" + args[0] + "/app/notification.php");
    }
}
