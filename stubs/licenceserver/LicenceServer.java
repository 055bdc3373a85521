package licenceserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the card-key licence server (HttpApiGb.ashx?action=...&data=a|b|...), which can't be had
 * here. A plain-socket HTTP server on 127.0.0.1, since the app sends the '|' of the query unencoded.
 * It refuses every request: GetInfo answers a failure, UserLogin "2|reason", CheckTime the refusal code 1.
 * Run: java -cp app/target/classes licenceserver.LicenceServer PORT
 */
public class LicenceServer extends Thread {

    private final ServerSocket serverSocket;

    public LicenceServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /**
     * The action of a request target such as /HttpApiGb.ashx?action=GetInfo&data=a|b; the target itself when it has none.
     */
    protected static String action(String target) {
        return target.replaceAll("^[^?]*\\?action=(\\w+).*", "$1");
    }

    /**
     * The body that answers a request target; null: not found.
     */
    protected byte[] answer(String target) {
        String action = action(target);
        String body = action.equals("GetInfo") ? "0|服务不可用"
                : action.equals("UserLogin") ? "2|卡密无效"
                : action.equals("CheckTime") ? "1" : null;
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String target = reader.readLine().split(" ")[1];
                String header;
                while ((header = reader.readLine()) != null && !header.isEmpty()) {
                    // headers are not needed
                }
                byte[] body = answer(target);
                String status = body != null ? "200 OK" : "404 Not Found";
                body = body != null ? body : new byte[0];
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
                        + "\r\nContent-Type: text/plain; charset=utf-8\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
            } catch (IOException | RuntimeException e) {
                // a closed server or a broken request: go on with the next one
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        new LicenceServer(Integer.parseInt(args[0])).join();
    }
}
