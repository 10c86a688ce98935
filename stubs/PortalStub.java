// Stand-in for the portal server, for tests and tries only: a small HTTPS server on 127.0.0.1 that
// plays the portal's part for this app, with the self-signed key store portal.p12 beside it. It
// serves a folder:
//   GET /concierge/ucmapi/api/beforelogin/userlogoCMM answers {"isSuccess":true,"logo":"<base64>"}
//     with the folder's logo.png, or {"isSuccess":false} when the folder has none;
//   GET /concierge/<path> answers that file of the folder (404 when absent); given a token, only to
//     "Authorization: Bearer <token>", else 401.
// Started by itself from the project's root: java stubs/PortalStub.java PORT FOLDER [TOKEN]
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalStub {

    /** Starts the server on port (0 for a free one); getAddress() tells where it listens. */
    public static HttpsServer start(int port, Path folder, String token) throws Exception {
        char[] password = "portal".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs", "portal.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path logo = folder.resolve("logo.png");
            Path file = folder.resolve(path.replaceFirst("^/concierge/", ""));
            int code = 200;
            byte[] body = new byte[0];
            if (path.equals("/concierge/ucmapi/api/beforelogin/userlogoCMM")) {
                body = (Files.isRegularFile(logo)
                        ? "{\"isSuccess\":true,\"logo\":\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(logo)) + "\"}"
                        : "{\"isSuccess\":false}").getBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (token != null && !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
            } else if (path.startsWith("/concierge/") && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                code = 404;
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("Portal stand-in listening on 127.0.0.1:" + server.getAddress().getPort()
                + "; type that address in the app");
    }
}
