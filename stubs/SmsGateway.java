/*
 * Stand-in for the two operators' SMS web gateways, www.kyivstar.net and www.sim-sim.com, which
 * can't be reached here. It is not the real service: a small HTTP server on 127.0.0.1 that SMS
 * Sender reaches through its own proxy setting (Options > Proxy: host 127.0.0.1, port PORT), so
 * each request arrives with the gateway's full URL. It keeps every message it accepts in memory
 * and prints one line for it: gateway, number, text.
 *
 * Run: java stubs/SmsGateway.java PORT [USER:PASSWORD]
 * With USER:PASSWORD a request whose Proxy-Authorization is not Basic of those gets 407.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsGateway {
    /** The messages accepted, the id of each being its index plus one: {number, text}. */
    static final List<String[]> messages = new ArrayList<>();
    static String expectedAuth;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        if (args.length > 1) {
            expectedAuth = "Basic " + Base64.getEncoder().encodeToString(args[1].getBytes(StandardCharsets.ISO_8859_1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        if (expectedAuth != null && !expectedAuth.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
            exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"SMS gateway\"");
            exchange.sendResponseHeaders(407, -1);
            return;
        }
        URI uri = exchange.getRequestURI();
        String page;
        String charset;
        switch (uri.getHost() + uri.getPath()) {
            case "www.kyivstar.net/cgi-bin/sms1.pl": {
                charset = "KOI8_R";
                Map<String, String> form = readForm(exchange, charset);
                int id = accept("kyivstar", form.get("to_addr"), form.get("new_body"));
                page = "Message " + id + " to " + describe(id)
                        + "<form action=status1.pl><input type=hidden name=cross_ref value=" + id + ">"
                        + "<input type=submit value=\"Check status\"></form>"
                        + "<a href=\"status1.pl?cross_ref=" + id + "\">Message status</a>";
                break;
            }
            case "www.kyivstar.net/cgi-bin/status1.pl": {
                charset = "KOI8_R";
                String query = uri.getQuery() == null ? "" : uri.getQuery();
                int id = query.startsWith("cross_ref=") ? parseId(query.substring("cross_ref=".length())) : 0;
                page = id > 0 && id <= messages.size()
                        ? "Message " + id + " to " + describe(id) + "<br>Status: delivered"
                        : "There is no such message";
                break;
            }
            case "www.sim-sim.com/cgi-bin/mail.cgi": {
                charset = "Cp1251";
                Map<String, String> form = readForm(exchange, charset);
                int id = accept("umc", form.get("Phone2"), form.get("Message"));
                page = "Message to " + describe(id);
                break;
            }
            default:
                exchange.sendResponseHeaders(404, -1);
                return;
        }
        byte[] body = ("<html><body>" + page + "</body></html>").getBytes(charset);
        exchange.getResponseHeaders().add("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    static Map<String, String> readForm(HttpExchange exchange, String charset) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                form.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), charset));
            }
        }
        return form;
    }

    static int accept(String gateway, String number, String text) {
        messages.add(new String[] {number, text});
        System.out.println(gateway + " " + number + " " + text);
        return messages.size();
    }

    static int parseId(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number and the text of a stored message, for a page. */
    static String describe(int id) {
        String[] message = messages.get(id - 1);
        String text = message[1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return message[0] + " received: " + text;
    }
}
