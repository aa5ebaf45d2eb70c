// A stand-in for the heater's setup socket: accepts connections on 127.0.0.1, reads one JSON line from each
// (the app sends {"serverURL","port","ssid","pass"}) and keeps it. Used by the tests and runnable by hand:
// java -cp <classes>:<gson.jar> server.HeaterSetupSocket [port]
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HeaterSetupSocket {

    private final int port;
    private final List<JsonObject> received = new ArrayList<>();
    private ServerSocket server;

    public HeaterSetupSocket(int port) { this.port = port; }

    public void start() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        ServerSocket listening = server;
        daemon(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    daemon(() -> readOneLine(client));
                } catch (IOException closed) { return; }
            }
        });
    }

    public void stop() {
        try { if (server != null) server.close(); } catch (IOException ignored) { }
        server = null;
    }

    /** Every JSON object read so far, oldest first. */
    public List<JsonObject> received() {
        synchronized (received) { return List.copyOf(received); }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new HeaterSetupSocket(port).start();
        System.out.println("HeaterSetupSocket listening on 127.0.0.1:" + port);
        Thread.currentThread().join();   // the accept thread is a daemon; keep the JVM alive
    }

    private void readOneLine(Socket client) {
        try (client; BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            client.setSoTimeout(10_000);
            String line = in.readLine();
            if (line == null || line.isBlank()) return;
            JsonObject json = JsonParser.parseString(line).getAsJsonObject();
            synchronized (received) { received.add(json); }
            System.out.println("HeaterSetupSocket received " + json);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            System.err.println("HeaterSetupSocket: ignored a connection: " + e);
        }
    }

    private static void daemon(Runnable task) {
        Thread t = new Thread(task, "heater-setup-socket");
        t.setDaemon(true);
        t.start();
    }
}
