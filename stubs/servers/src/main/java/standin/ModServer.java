package standin;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the TweetChieve mod server, on loopback port 5560. Each connection carries one
 * request and gets one reply, then the socket is closed (the mod reads to the end of the stream):
 * <pre>
 * 00                       ping: a non-empty reply
 * 0A 10 20 PP version      mod version check, PP 02 from the 1.9+ build, 01 from the 1.8 build:
 *                          01 when the latest version for that platform is newer, else 00
 * 0A 10 21 version         achievement file check: 01 when achievements.json is newer, else 00
 * 0A 10 22                 achievements.json itself
 * </pre>
 * The latest mod versions are settings: -Dstandin.latest.1.9 and -Dstandin.latest.1.8 (2.1.0 if unset).
 */
public class ModServer implements Closeable {

    public static final int PORT = 5560;

    private final byte[] achievements;
    private final String achievementsVersion;
    private final ServerSocket serverSocket;
    private final Thread server = new Thread(this::serve, "mod server");

    public ModServer() throws IOException {
        try (InputStream in = ModServer.class.getResourceAsStream("/achievements.json")) {
            achievements = readAll(in);
        }
        achievementsVersion = new JsonParser().parse(new String(achievements, StandardCharsets.UTF_8))
                .getAsJsonObject().get("version").getAsString();
        serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        server.start();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                // A closed server socket may still hand over one connection: that one gets no reply.
                if (!serverSocket.isClosed()) {
                    client.getOutputStream().write(answer(read(client)));
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Waits for a thread that serves a closed server socket: the port is free once it has left accept. */
    public static void join(Thread server) throws IOException {
        try {
            server.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Reads a stream to its end. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            all.write(buffer, 0, read);
        }
        return all.toByteArray();
    }

    /** Reads one request: all that arrives until the client is quiet for 100 ms. */
    private static byte[] read(Socket client) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        InputStream in = client.getInputStream();
        byte[] buffer = new byte[1024];
        int read = in.read(buffer);
        client.setSoTimeout(100);
        try {
            while (read > 0) {
                request.write(buffer, 0, read);
                read = in.read(buffer);
            }
        } catch (SocketTimeoutException quiet) {
            // the request is complete
        }
        return request.toByteArray();
    }

    private byte[] answer(byte[] request) {
        if (request.length == 1 && request[0] == 0x00) {
            return new byte[] {0x01};
        }
        if (request.length < 3 || request[0] != 0x0A || request[1] != 0x10) {
            return new byte[0];
        }
        switch (request[2]) {
            case 0x20:
                String latest = System.getProperty(request[3] == 0x02 ? "standin.latest.1.9" : "standin.latest.1.8", "2.1.0");
                return answer(isNewer(latest, text(request, 4)));
            case 0x21:
                return answer(isNewer(achievementsVersion, text(request, 3)));
            case 0x22:
                return achievements;
            default:
                return new byte[0];
        }
    }

    private static byte[] answer(boolean yes) {
        return new byte[] {(byte) (yes ? 0x01 : 0x00)};
    }

    private static String text(byte[] request, int from) {
        return new String(Arrays.copyOfRange(request, from, request.length), StandardCharsets.UTF_8);
    }

    /** Compares two versions such as 2.0.10 and 2.0.9 numerically, part by part. */
    static boolean isNewer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        join(server);
    }
}
