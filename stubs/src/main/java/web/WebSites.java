// Stand-in for the web sites that /plugpilot update reaches (www.google.com's search, spigotmc.org and
// builtbybit.com), not part of the PlugPilot plug-in. It serves a folder of <host>/<path> over HTTPS on
// 127.0.0.1:443 with the key of -Djavax.net.ssl.keyStore; stubs/hosts points the names here.
package web;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class WebSites {
    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        System.out.println("Serving " + args[0] + " on https://127.0.0.1:443");
    }

    public static HttpsServer start(Path folder) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            URI uri = exchange.getRequestURI();
            Path file = folder.resolve(host + uri.getPath());
            byte[] body = null;
            if (host.equals("www.google.com") && uri.getPath().equals("/search")) {
                // Unlike a real search, everything after a leading q= is read as the query, so any
                // later parameter joins the words, and results come only from file paths under the
                // folder.
                body = search(folder, URLDecoder.decode(uri.getRawQuery().replaceFirst("^q=", ""), UTF_8)).getBytes(UTF_8);
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    // "site:<host>/<dir> <words>": a link for each file under <folder>/<host>/<dir> whose path holds every word
    private static String search(Path folder, String query) throws IOException {
        String[] words = query.toLowerCase().split(" ");
        String site = words[0].substring("site:".length());
        Path dir = folder.resolve(site);
        List<String> paths = List.of();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                paths = files.filter(Files::isRegularFile).map(file -> dir.relativize(file).toString()).sorted().collect(Collectors.toList());
            }
        }
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String path : paths) {
            if (Stream.of(words).skip(1).allMatch(path.toLowerCase()::contains)) {
                page.append("<a href=\"/url?q=https://").append(site).append('/').append(path).append("&sa=U\">").append(path).append("</a>\n");
            }
        }
        return page.append("</body></html>\n").toString();
    }
}
