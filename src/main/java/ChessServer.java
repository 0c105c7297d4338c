/*
 * Accepts TCP connections on the given port and hands each to its own ChessHandle thread with the
 * shared password. If the ServerSocket cannot be opened, ssock stays null, so the accept loop is
 * skipped and only the stopped message prints.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class ChessServer extends Thread {

  ServerSocket ssock;
  int serverPort;
  String passwd;

  public ChessServer(int serverPort, String passwd) {
    this.serverPort=serverPort;
    this.passwd=passwd;
  }

  /** Takes PORT and an optional PASSWORD; without one, no password is asked. */
  public static void main(String[] args) {
    new ChessServer(Integer.parseInt(args[0]), args.length>1 ? args[1] : "").start();
  }

  public void run() {
    try {
      ssock=new ServerSocket(serverPort);
    }
    catch(SecurityException se) {System.out.println(Text.ILLEGAL_OP);}
    catch(IOException ioe) {System.out.println(Text.OP_ERROR);}
    if (ssock!=null)
      System.out.println(Text.SERVER_STARTED);
    // Nothing in this class sets ssock back to null, so an accept failure is only logged and the
    // loop continues.
    while (ssock!=null) {
      try {
        Socket sock = ssock.accept();
	new ChessHandle(sock,passwd).start();
      }
      catch(IOException ioe) {System.out.println(Text.OP_ERROR);}
      catch(SecurityException se) {System.out.println(Text.ILLEGAL_OP);}
    }
    System.out.println(Text.SERVER_STOPPED);
  }

}
