/*
 * Wraps one socket with line-based text I/O. open builds the streams and greets the peer. When a
 * non-empty password was given, the first line read must equal it, or the connection is closed.
 * read and write then exchange single lines, and close releases the streams and the socket. open
 * must succeed first, since the other methods use the streams it creates.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/** Handles all socket i/o. */
class SocketHandle {

  Socket socket;
  BufferedReader reader;
  PrintWriter writer;
  String passwd;

  public SocketHandle(Socket s, String pwd) {
    socket = s;
    passwd = pwd;
  }

  public boolean open() {
    try {
      writer = new PrintWriter(socket.getOutputStream(), true);
      reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }
    catch (IOException e) {
      System.out.println(Text.CON_ERROR);
      return false;
    }
    System.out.println(Text.CON_OPENED);

    if (passwd.equals(""))
      writer.println(Text.OK_DOT);
    else
      writer.println(Text.ENTER_PWD);

    if (!passwd.equals("")) {
      if (!passwd.equals(read())) {
        close();
        return false;
      }
      else
        writer.println(Text.OK_DOT);
    }

    return true;
  }

  public boolean close() {
    try {
      reader.close();
      writer.close();
      socket.close();
    }
    catch (IOException e) {
      System.out.println(Text.CON_ERROR);
      return false;
    }
    socket = null;
    System.out.println(Text.CON_CLOSED);
    return true;
  }

  public String read() {
    try {
      return reader.readLine();
    }
    catch (IOException e) {
      System.out.println(Text.READ_ERROR);
      // An I/O error yields an empty string, which callers cannot tell apart from an empty line.
      return "";
    }
  }

  public void write(String command) {
    writer.println(command);
  }

}
