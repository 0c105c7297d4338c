/** The messages of the server and the engine. */
class Text {

  // server console
  static final String ILLEGAL_OP="Operation not permitted.";
  static final String OP_ERROR="Server error.";
  static final String SERVER_STARTED="Chess server started.";
  static final String SERVER_STOPPED="Chess server stopped.";

  // connection
  static final String CON_ERROR="Connection error.";
  static final String CON_OPENED="Connection opened.";
  static final String ENTER_PWD="Password:";
  static final String CON_CLOSED="Connection closed.";
  static final String READ_ERROR="Read error.";

  // answers to the client
  static final String OK_DOT="OK.";
  static final String ILLEGAL_PSN="Illegal position.";
  static final String ILLEGAL_MOVE="Illegal move.";

  // the mate depth follows each of these
  static final String MATE_IN="mate in ";
  static final String NO_MATE="no mate in ";
  static final String NO_MORE_MATE="no more mate in ";

}
