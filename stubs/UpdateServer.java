// Update server stand-in: an HTTPS file server for game-downloads.example on 127.0.0.1:443 serving a folder as it is.
// Run: java stubs/UpdateServer.java FOLDER KEYSTORE (as stubs/release.sh writes them).
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves request paths as files under args[0] over TLS using keystore args[1]; paths escaping the
 * folder or naming no regular file get 404.
 */
public class UpdateServer {
  public static void main(String[] args) throws Exception {
    char[] password = "changeit".toCharArray();
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
    keys.init(KeyStore.getInstance(new File(args[1]), password), password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
    Path root = Path.of(args[0]).toAbsolutePath().normalize();
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(context));
    server.createContext("/", exchange -> {
      Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
      if (!file.startsWith(root) || !Files.isRegularFile(file)) exchange.sendResponseHeaders(404, -1);
      else {
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream output = exchange.getResponseBody()) { Files.copy(file, output); }
      }
      exchange.close();
    });
    server.start();
  }
}
