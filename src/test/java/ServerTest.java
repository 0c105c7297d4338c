/*
 * Checks server start, connection handling and quitting. Two tests run ChessServer as a child JVM
 * from target/classes and read its console lines in order; the others start servers inside this
 * JVM with Client.startServer. The tests also cover the password prompt, separate games for each
 * connection, and QUIT.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2 and 15: start, connect and quit. */
class ServerTest {

  /** Runs the start command of the README in its own process. */
  static Process start(int port) throws Exception {
    // uses the java binary of the running JVM so that the child runs the same Java.
    String java=Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    // redirectErrorStream merges stderr into stdout, so one reader sees all console lines in their
    // order.
    return new ProcessBuilder(java, "-cp", "target/classes", "ChessServer", ""+port)
      .redirectErrorStream(true).start();
  }

  @Test
  void startListensAndPlays() throws Exception {
    int port=Client.freePort();
    Process server=start(port);
    try {
      BufferedReader out=new BufferedReader(new InputStreamReader(server.getInputStream()));
      assertEquals(Text.SERVER_STARTED, out.readLine());
      try (Client c=Client.game(port)) {
        assertTrue(c.send("e2e4").matches("[a-h][1-8][a-h][1-8] *"));
      }
      // the connection lines are read only after the client closes; they wait in the process pipe
      // until then.
      assertEquals(Text.CON_OPENED, out.readLine());
      assertEquals(Text.CON_CLOSED, out.readLine());
      // a client that leaves without QUIT is closed all the same
      Client.game(port).socket.close();
      assertEquals(Text.CON_OPENED, out.readLine());
      assertEquals(Text.CON_CLOSED, out.readLine());
    }
    finally {
      // destroy runs in finally, so the child process ends even when an assertion fails.
      server.destroy();
    }
  }

  @Test
  void takenPortIsReported() throws Exception {
    try (ServerSocket taken=new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Process server=start(taken.getLocalPort());
      BufferedReader out=new BufferedReader(new InputStreamReader(server.getInputStream()));
      // the port is held by taken, so the child reports OP_ERROR and SERVER_STOPPED and exits with
      // 0.
      assertEquals(Text.OP_ERROR, out.readLine());
      assertEquals(Text.SERVER_STOPPED, out.readLine());
      assertEquals(0, server.waitFor());
    }
  }

  @Test
  void passwordNoneRightAndWrong() throws Exception {
    int open=Client.startServer("");
    try (Client c=new Client(open)) {
      assertEquals(Text.OK_DOT, c.read());
    }
    int guarded=Client.startServer("secret");
    try (Client c=new Client(guarded)) {
      // a server with a password prompts first and sends OK only after the right line.
      assertEquals(Text.ENTER_PWD, c.read());
      assertEquals(Text.OK_DOT, c.send("secret"));
      assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", c.send("GETFEN"));
    }
    try (Client c=new Client(guarded)) {
      assertEquals(Text.ENTER_PWD, c.read());
      // a wrong password ends the connection, so readLine returns null at end of stream.
      assertNull(c.send("guess"));
    }
  }

  @Test
  void eachConnectionHasItsOwnGame() throws Exception {
    int port=Client.startServer("");
    try (Client a=Client.game(port); Client b=Client.game(port)) {
      a.send("MEMORY");
      a.send("e2e4");
      assertEquals("e2e4  ", a.send("GETGAME"));
      // the second connection's game is empty although the first one has a move.
      assertEquals("", b.send("GETGAME"));
    }
  }

  @Test
  void quitClosesTheConnection() throws Exception {
    int port=Client.startServer("");
    try (Client c=Client.game(port)) {
      // QUIT closes the connection, so no answer line comes back.
      assertNull(c.send("QUIT"));
    }
  }
}
