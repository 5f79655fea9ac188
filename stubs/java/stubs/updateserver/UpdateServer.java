/*
 * STAND-IN, not project code: a small program update server for the launcher (splash.Splash with
 * -Denable-update=true). A GET on /update answers the launcher's "|"-separated lines, built from a
 * folder of program files: each file in FOLDER/jar-path and FOLDER/nativeDir gives an
 * "update|destination|name|true|url|md5" line, each line of FOLDER/release-notes.txt a
 * "message|text" line. A GET on /files/destination/name sends that file.
 *
 * Start: java stubs.updateserver.UpdateServer PORT FOLDER   (binds to 127.0.0.1 only)
 */
package stubs.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

public class UpdateServer {

    private static final String[] DESTINATIONS = { "jar-path", "nativeDir" };

    private final HttpServer server;
    private final File folder;

    public UpdateServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update", this::list);
        server.createContext("/files/", this::file);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Update server listening on http://127.0.0.1:" + server.getPort() + "/update");
    }

    private void list(HttpExchange exchange) throws IOException {
        StringBuilder lines = new StringBuilder();
        File notes = new File(folder, "release-notes.txt");
        if (notes.isFile())
            for (String note : FileUtils.readLines(notes, "UTF-8"))
                lines.append("message|").append(note).append('\n');
        for (String destination : DESTINATIONS) {
            File[] files = new File(folder, destination).listFiles();
            for (File file : files == null ? new File[0] : files)
                lines.append(String.format("update|%s|%s|true|http://127.0.0.1:%d/files/%s/%s|%s%n", destination, file.getName(),
                        getPort(), destination, file.getName(), DigestUtils.md5Hex(FileUtils.readFileToByteArray(file))));
        }
        send(exchange, 200, lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
        send(exchange, found ? 200 : 404, found ? FileUtils.readFileToByteArray(file) : new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
