package com.lf.battman.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the network power sockets: the EnerGenie EG-PM2-LAN (also PMS2-LAN / PMS2-WLAN; four sockets,
 * web pages /login.html and /energenie.html) and the Delock 11826 / 11827 (one socket, Tasmota firmware,
 * /cm?user=admin&amp;password=..&amp;cmnd=Power[ ON|OFF]). One HTTP server on 127.0.0.1 serves both; the
 * socket states are kept in memory.
 * <br><br>
 * Usage: <code>PowerSocketEmulator [--port 8081] [--password 1] [--names A,B,C,D]</code>. In the program
 * the device's host is <code>127.0.0.1:8081</code> and its password the one given here.
 * <br><br>
 * EnerGenie: <code>POST /login.html</code> with <code>pw=PASSWORD</code> logs the client address in (until
 * it has been idle for 5 minutes) and answers the status page, a wrong password the login page
 * ("Password:"). <code>POST /energenie.html</code> with <code>cte&lt;n&gt;=&lt;0|1&gt;</code> switches socket n
 * and answers the status page: <code>var sockstates = [1,0,0,1];</code> and the socket names in
 * <code>&lt;td&gt;&lt;h2 class="ener"&gt;NAME&lt;/h2&gt;&lt;/td&gt;</code>.<br>
 * Tasmota: answers <code>{"POWER":"ON"}</code> or <code>{"POWER":"OFF"}</code>, with a wrong user or password
 * <code>{"WARNING":"Need user=&lt;username&gt;&amp;password=&lt;password&gt;"}</code>.
 */
public class PowerSocketEmulator {

    private static final long SESSION_MILLIS = 5 * 60 * 1000L;

    private final String password;
    private final String[] names;
    private final boolean[] energenie = new boolean[4];
    private boolean tasmota;
    private final Map<String, Long> sessions = new HashMap<>();

    PowerSocketEmulator(String password, String[] names) {
        this.password = password;
        this.names = names;
    }

    /**
     * Starts the server.
     *
     * @param args options (see the class comment)
     * @throws IOException if the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        int port = Integer.parseInt(options.getOrDefault("--port", "8081"));
        String[] names = options.getOrDefault("--names", "Charger 1,Charger 2,Lamp,Fan").split(",");
        PowerSocketEmulator sockets = new PowerSocketEmulator(options.getOrDefault("--password", "1"), names);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", sockets::handle);
        server.start();
        System.out.println("Power socket emulator on http://127.0.0.1:" + port + "/ (EnerGenie: /login.html, Delock/Tasmota: /cm)");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " [" + body.trim() + "]"));
            if (path.equals("/cm")) {
                send(exchange, 200, "application/json", tasmota(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/") || path.equals("/login.html")) {
                String pw = formValue(body, "pw");
                if (pw != null && pw.equals(password)) {
                    sessions.put(client, System.currentTimeMillis());
                    send(exchange, 200, "text/html", statusPage());
                } else {
                    sessions.remove(client);
                    send(exchange, 200, "text/html", loginPage());
                }
            } else if (path.equals("/energenie.html")) {
                Long last = sessions.get(client);
                if (last == null || System.currentTimeMillis() - last > SESSION_MILLIS) {
                    sessions.remove(client);
                    send(exchange, 200, "text/html", loginPage());
                    return;
                }
                sessions.put(client, System.currentTimeMillis());
                for (int n = 1; n <= energenie.length; n++) {
                    String value = formValue(body, "cte" + n);
                    if (value != null) {
                        energenie[n - 1] = value.equals("1");
                    }
                }
                send(exchange, 200, "text/html", statusPage());
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        }
    }

    /**
     * @return the value of name=value in a form body, null if absent. The program sends "\r\nname=value\r\n"
     * (the value as typed, not encoded), a browser "name=value&amp;..." (encoded).
     */
    private static String formValue(String body, String name) {
        boolean browser = !body.contains("\r") && !body.contains("\n");
        for (String field : body.split(browser ? "&" : "[\r\n]")) {
            if (field.startsWith(name + "=")) {
                String value = field.substring(name.length() + 1);
                return browser ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value;
            }
        }
        return null;
    }

    private String tasmota(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String field : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                query.put(field.substring(0, eq).toLowerCase(), URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"admin".equals(query.get("user")) || !password.equals(query.get("password"))) {
            return "{\"WARNING\":\"Need user=<username>&password=<password>\"}";
        }
        String[] command = query.getOrDefault("cmnd", "").trim().split("\\s+");
        if (!command[0].equalsIgnoreCase("Power") && !command[0].equalsIgnoreCase("Power1")) {
            return "{\"Command\":\"Unknown\"}";
        }
        if (command.length > 1) {
            String arg = command[1].toUpperCase();
            if (arg.equals("ON") || arg.equals("1")) {
                tasmota = true;
            } else if (arg.equals("OFF") || arg.equals("0")) {
                tasmota = false;
            } else if (arg.equals("TOGGLE") || arg.equals("2")) {
                tasmota = !tasmota;
            }
        }
        return "{\"POWER\":\"" + (tasmota ? "ON" : "OFF") + "\"}";
    }

    private static String loginPage() {
        return "<html><head><title>EnerGenie Web:</title></head><body>\n"
                + "<form action=\"login.html\" method=\"post\">\n"
                + "<div>Password: <input type=\"password\" name=\"pw\"></div>\n"
                + "<input type=\"submit\" value=\"Enter\">\n"
                + "</form></body></html>\n";
    }

    private String statusPage() {
        StringBuilder states = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < energenie.length; i++) {
            states.append(i > 0 ? "," : "").append(energenie[i] ? 1 : 0);
            rows.append("<tr><td><h2 class=\"ener\">").append(i < names.length ? names[i] : "Socket " + (i + 1))
                    .append("</h2></td><td>").append(energenie[i] ? "ON" : "OFF").append("</td></tr>\n");
        }
        return "<html><head><title>EnerGenie Web:</title>\n"
                + "<script>\nvar sockstates = [" + states + "];\nvar ctl = [" + states + "];\n</script></head><body>\n"
                + "<form action=\"energenie.html\" method=\"post\"><table>\n" + rows + "</table></form></body></html>\n";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
