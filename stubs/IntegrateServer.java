// Stand-in for an Integrate server: sends each connection on a loopback port the lines of a log file, then each line appended later.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Usage: java stubs/IntegrateServer.java PORT LOGFILE */
public class IntegrateServer {

    public static void main(String[] args) throws IOException {
        Path log = Path.of(args[1]);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket connection = server.accept();
                new Thread(() -> follow(log, connection)).start();
            }
        }
    }

    /** Sends the log's lines as it grows, until the connection closes. */
    static void follow(Path log, Socket connection) {
        try (connection; BufferedReader lines = Files.newBufferedReader(log);
                PrintStream out = new PrintStream(connection.getOutputStream(), true)) {
            connection.setSoTimeout(200);
            InputStream peer = connection.getInputStream();
            while (true) {
                String line = lines.readLine();
                if (line != null) {
                    out.println(line);
                    continue;
                }
                try {
                    if (peer.read() < 0)
                        return;
                } catch (SocketTimeoutException e) {
                    // still connected: look at the log again
                }
            }
        } catch (IOException e) {
            System.err.println("connection ended: " + e.getMessage());
        }
    }
}
