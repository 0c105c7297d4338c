import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A line client of a ChessServer on a free loopback port, as nc would be. */
class Client implements AutoCloseable {

  Socket socket;
  BufferedReader reader;
  PrintWriter writer;

  static int freePort() throws IOException {
    try (ServerSocket s=new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }

  /** Starts a ChessServer in this JVM with the password, "" for none, and returns its port. */
  static int startServer(String passwd) throws IOException {
    int port=freePort();
    ChessServer server=new ChessServer(port, passwd);
    server.setDaemon(true);
    server.start();
    return port;
  }

  /** Connects to a server without password and reads its OK. */
  static Client game(int port) throws Exception {
    Client c=new Client(port);
    if (!Text.OK_DOT.equals(c.read()))
      throw new IOException("no OK.");
    return c;
  }

  /** Connects, waiting while the server is still starting. */
  Client(int port) throws Exception {
    for (int i=0; socket==null; i++) {
      try {
        socket=new Socket(InetAddress.getLoopbackAddress(), port);
      }
      catch (IOException e) {
        if (i==100) throw e;
        Thread.sleep(50);
      }
    }
    socket.setSoTimeout(60000);
    reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
    writer=new PrintWriter(socket.getOutputStream(), true);
  }

  String read() throws IOException {
    return reader.readLine();
  }

  /** Sends one command and returns its answer line. */
  String send(String command) throws IOException {
    writer.println(command);
    return reader.readLine();
  }

  public void close() throws IOException {
    writer.println("QUIT");
    socket.close();
  }
}
