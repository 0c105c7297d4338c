/*
 * Serves one client connection on its own thread. The constructor wraps the socket and secret in a
 * SocketHandle and starts a fresh EngineHandle game with NEW. run reads lines until end of stream
 * or QUIT and matches commands case-insensitively, while the engine gets the original text. It
 * writes one reply per line, and the socket is closed only if open succeeded.
 */
import java.net.Socket;

class ChessHandle extends Thread {
  EngineHandle engine;
  SocketHandle socket;

  public ChessHandle(Socket s, String secret) {
    socket=new SocketHandle(s, secret);
    engine=new EngineHandle();
    engine.execute("NEW");
  }

  public void run() {
    if (socket.open()) {
      String in, pattern;
      while (true) {
        in=socket.read();
        if (in==null) break;   // end of stream: the client left without QUIT
        pattern=in.toUpperCase();
        if (pattern.equals("QUIT"))
          break;
	// While setup is on, every line goes to the engine; leaving with SETUPOFF reports any game end
	// the new position already has.
	if (engine.isSetup()||pattern.equals("SETUPON")){
	  if (engine.execute(in))
	    if (pattern.equals("SETUPOFF")){
	      if (!engine.gameEndFEN().equals(""))
	        socket.write(engine.gameEndFEN());
	      else
          socket.write(Text.OK_DOT);
	    }
	    else
      socket.write(Text.OK_DOT);
	  else
      socket.write(Text.ILLEGAL_PSN);
	}
	else if (engine.isMove(in)) {
	  // A move is refused once the game has ended; otherwise the engine answers with its own move
	  // unless edit mode is on.
	  if (!engine.gameEndFEN().equals(""))
	    socket.write(engine.gameEndFEN());
	  else if (!engine.execute(in))
      socket.write(Text.ILLEGAL_MOVE);
	  else if (!engine.gameEndFEN().equals(""))
	    socket.write(engine.gameEndFEN());
	  else if (engine.isEdit())
      socket.write(Text.OK_DOT);
	  else {
	    engine.execute("PLAY");
	    socket.write(engine.lineOut+"  "+engine.gameEndFEN());
	  }
	}
	else if (pattern.equals("PLAY")) {
	  if (engine.gameEndFEN().equals("")) {
	    engine.execute("PLAY");
	    socket.write(engine.lineOut+"  "+engine.gameEndFEN());
	  }
	  else
	    socket.write(engine.gameEndFEN());
	}
	else if (pattern.startsWith("MATE")) {
	  if (engine.gameEndFEN().equals("")) {
	    engine.execute(in);
	    socket.write(engine.lineOut+engine.valueOut+"  "+engine.gameEndFEN());
	  }
	  else
	    socket.write(engine.gameEndFEN());
	}
	else if (pattern.equals("GETFEN")) {
	  socket.write(engine.getFEN());
	}
	else if (pattern.equals("GETGAME")) {
	  socket.write(engine.gameString(true));
	}
	else {
	  engine.execute(in);
	  if (engine.gameEndFEN().equals(""))
      socket.write(Text.OK_DOT);
	  else
	    socket.write(engine.gameEndFEN());
        }
      }
      socket.close();
    }
  }

}
