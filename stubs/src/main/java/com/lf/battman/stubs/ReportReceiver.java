package com.lf.battman.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the support-report upload server that com.lf.commons.util.ReportSender posts to.
 * <br><br>
 * Usage: <code>ReportReceiver &lt;folder&gt; [--port 8090]</code>. It listens on 127.0.0.1 and stores
 * the body of each POST (any path) as a file in the folder, named by the header X-Report-Name (a number is
 * added when the name is taken), next to it <code>NAME.headers</code> with X-Report-Name, X-Product,
 * Content-Type, the client and the time; it answers 200. The program finds it through the preference
 * <code>OptionsSupport:uploadUrl</code> or the system property
 * <code>com.lf.support.url=http://127.0.0.1:8090/upload</code>.
 */
public class ReportReceiver {

    private final File folder;

    ReportReceiver(File folder) {
        this.folder = folder;
    }

    /**
     * Starts the server.
     *
     * @param args folder and options (see the class comment)
     * @throws IOException if the folder cannot be made or the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: ReportReceiver <folder> [--port 8090]");
            System.exit(2);
        }
        File folder = new File(args[0]);
        Files.createDirectories(folder.toPath());
        int port = args.length > 2 && args[1].equals("--port") ? Integer.parseInt(args[2]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ReportReceiver(folder)::handle);
        server.start();
        System.out.println("Report receiver on http://127.0.0.1:" + port + "/upload, storing in " + folder.getAbsolutePath());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, "POST a report here\n");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String name = exchange.getRequestHeaders().getFirst("X-Report-Name");
            name = (name == null || name.isBlank()) ? "report" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
            File file = new File(folder, name);
            for (int n = 2; file.exists(); n++) {
                file = new File(folder, n + "-" + name);
            }
            Files.write(file.toPath(), body);
            String headers = "X-Report-Name: " + exchange.getRequestHeaders().getFirst("X-Report-Name") + "\n"
                    + "X-Product: " + exchange.getRequestHeaders().getFirst("X-Product") + "\n"
                    + "Content-Type: " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + "Client: " + exchange.getRemoteAddress() + "\n"
                    + "Received: " + new Date() + "\n";
            Files.write(new File(folder, file.getName() + ".headers").toPath(), headers.getBytes(StandardCharsets.UTF_8));
            System.out.println("Stored " + body.length + " bytes as " + file.getAbsolutePath());
            answer(exchange, 200, "Stored " + file.getName() + "\n");
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
