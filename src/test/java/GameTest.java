/*
 * Plays whole games over the socket protocol against one in-process server, which server() starts
 * once for the class. Each test opens its own connection with Client.game and compares reply lines
 * with Text messages, FEN strings and GETGAME records. Without MEMORY the engine answers each
 * move; MEMORY toggles that off and on. GETGAME gives each move a six-character slot: a
 * four-character move plus two spaces, a promotion letter plus one space, or an "ep" suffix with
 * none.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 10 and 14, through a server and a client as nc would be. */
class GameTest {

  static final String START="rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
  static int port;

  @BeforeAll
  static void server() throws Exception {
    port=Client.startServer("");
  }

  @Test
  void moveIsAnsweredByTheEngine() throws Exception {
    try (Client c=Client.game(port)) {
      // the engine reply is trimmed because it carries trailing spaces; GETGAME then records both
      // moves, each padded to six characters.
      String answer=c.send("e2e4").trim();
      assertEquals("e2e4  "+answer+"  ", c.send("GETGAME"));
      // a SAN move is stored in coordinate form, here g1f3.
      String second=c.send("Nf3").trim();
      assertEquals("e2e4  "+answer+"  g1f3  "+second+"  ", c.send("GETGAME"));
    }
  }

  @Test
  void illegalMoveChangesNothing() throws Exception {
    try (Client c=Client.game(port)) {
      // every move fails: e2e5 is too far, e7e5 is Black's on White's turn, no knight reaches f5,
      // f1 and g1 block O-O, and a pawn stands on e2.
      for (String move : new String[] {"e2e5", "e7e5", "Nf5", "O-O", "e1e2"})
        assertEquals(Text.ILLEGAL_MOVE, c.send(move));
      // refused moves leave both the position and the game record untouched.
      assertEquals(START, c.send("GETFEN"));
      assertEquals("", c.send("GETGAME"));
    }
  }

  @Test
  void sanFormsArePlayed() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("FEN r3k2r/6P1/8/3p4/4P3/8/8/R3K2R w KQkq - 0 1");
      // MEMORY stops the engine answers, so both sides' moves can be entered in turn.
      c.send("MEMORY");
      for (String move : new String[] {"exd5", "O-O-O", "O-O", "Rxd5", "gxh8=Q"})
        assertEquals(Text.OK_DOT, c.send(move));
      // the promotion g7h8Q fills its six-character slot with one trailing space.
      assertEquals("e4d5  e8c8  e1g1  d8d5  g7h8Q ", c.send("GETGAME"));
      // the knight on e2 is pinned, so Nd4 can only be the one on b5
      c.send("FEN 4r1k1/8/8/1N6/8/8/4N3/4K3 w - - 0 1");
      assertEquals(Text.OK_DOT, c.send("Nd4"));
    }
  }

  @Test
  void playAnswersTheMovePlayed() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("FEN r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4");
      // PLAY makes the engine move for the side to move, and that move is the game's only entry.
      String answer=c.send("PLAY").trim();
      assertEquals(answer, c.send("GETGAME").trim());
    }
  }

  @Test
  void mateIsFoundAndContinued() throws Exception {
    try (Client c=Client.game(port)) {
      String fen="k7/8/2K5/8/8/8/8/7R w - - 0 1";
      c.send("FEN "+fen);
      // MATE n searches to depth n, and MATE 0 reports the next first move that mates at the same
      // depth, until "no more mate".
      assertEquals("no mate in 1  ", c.send("MATE 1"));
      assertEquals("c6c7 mate in 2  ", c.send("MATE 2"));
      assertEquals("c6b6 mate in 2  ", c.send("MATE 0"));
      assertEquals("no more mate in 2  ", c.send("MATE 0"));
      // the mate searches leave the position as it was set.
      assertEquals(fen, c.send("GETFEN"));
    }
    try (Client c=Client.game(port)) {
      c.send("FEN k7/8/2K5/8/8/8/8/7R w - - 0 1");
      // on a fresh connection the reply names the requested depth 3, although a mate in 2 exists.
      assertEquals("c6c7 mate in 3  ", c.send("MATE 3"));
      assertEquals("c6b6 mate in 3  ", c.send("MATE 0"));
    }
  }

  @Test
  void fenIsSetAndRead() throws Exception {
    try (Client c=Client.game(port)) {
      for (String fen : new String[] {"rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2",
                                      "r3k2r/8/8/8/8/8/8/R3K2R b Kq - 7 30",
                                      "4k3/8/8/8/8/8/8/R3K3 w - - 10 3"}) {
        assertEquals(Text.OK_DOT, c.send("FEN "+fen));
        assertEquals(fen, c.send("GETFEN"));
      }
    }
  }

  @Test
  void fenAfterCastlesAndPromotion() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("FEN r3k2r/7p/8/8/8/8/4P3/R3K2R w KQkq - 5 10");
      c.send("MEMORY");
      c.send("O-O");
      c.send("O-O-O");
      // both castles clear all rights, and the halfmove clock goes from 5 to 7 and the full move
      // from 10 to 11.
      assertEquals("2kr3r/7p/8/8/8/8/4P3/R4RK1 w - - 7 11", c.send("GETFEN"));
      c.send("FEN 7k/4P3/8/8/8/8/8/4K3 w - - 5 40");
      c.send("e8=Q");
      // the promotion resets the halfmove clock to 0, and the full move stays 40 because Black is
      // now to move.
      assertEquals("4Q2k/8/8/8/8/8/8/4K3 b - - 0 40", c.send("GETFEN"));
    }
  }

  @Test
  void gameIsReplayed() throws Exception {
    try (Client c=Client.game(port)) {
      assertEquals(Text.OK_DOT, c.send("GAME e2e4 e7e5 Nf3 Nc6 Bb5 a6"));
      String game=c.send("GETGAME");
      assertEquals("e2e4  e7e5  g1f3  b8c6  f1b5  a7a6  ", game);
      c.send("NEW");
      // the GETGAME output, with its padding, is accepted again by GAME.
      c.send("GAME "+game);
      assertEquals(game, c.send("GETGAME"));
      c.send("FEN 7k/4P3/8/8/8/8/8/4K3 w - - 0 1");
      c.send("GAME e7e8Q h8h7  ");
      assertEquals("e7e8Q h8h7  ", c.send("GETGAME"));
      c.send("FEN 4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2");
      c.send("GAME e5d6ep e8d7  ");
      // the "ep" suffix fills the slot, so the next move follows with no space.
      assertEquals("e5d6epe8d7  ", c.send("GETGAME"));
    }
  }

  @Test
  void newStartsAgain() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("e2e4");
      assertEquals(Text.OK_DOT, c.send("NEW"));
      assertEquals(START, c.send("GETFEN"));
      assertEquals("", c.send("GETGAME"));
      String fairy="4k3/pppppppp/8/8/8/8/PPPPPPPP/4K3 w - - 0 1";
      c.send("FEN "+fairy);
      c.send("FAIRY");
      c.send("e2e4");
      c.send("NEW");
      // NEW returns to the position last set by FEN, not to the standard start.
      assertEquals(fairy, c.send("GETFEN"));
    }
  }

  @Test
  void browseAndCut() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("MEMORY");
      c.send("GAME e2e4 e7e5 d2d4");
      String end=c.send("GETFEN");
      c.send("BACK");
      assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2", c.send("GETFEN"));
      c.send("BEGIN");
      assertEquals(START, c.send("GETFEN"));
      c.send("FORWARD");
      assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1", c.send("GETFEN"));
      c.send("END");
      assertEquals(end, c.send("GETFEN"));
      c.send("BACK");
      c.send("BACK");
      // a move played after stepping back cuts off the rest of the line, so FORWARD has nothing
      // left to replay.
      c.send("c7c5");
      c.send("FORWARD");
      assertEquals("e2e4  c7c5  ", c.send("GETGAME"));
    }
  }

  @Test
  void memoryRecordsWithoutReply() throws Exception {
    try (Client c=Client.game(port)) {
      assertEquals(Text.OK_DOT, c.send("MEMORY"));
      assertEquals(Text.OK_DOT, c.send("e2e4"));
      assertEquals(Text.OK_DOT, c.send("e7e5"));
      // a second MEMORY turns engine answers back on.
      c.send("MEMORY");
      String answer=c.send("g1f3").trim();
      assertEquals("e2e4  e7e5  g1f3  "+answer+"  ", c.send("GETGAME"));
    }
  }

  @Test
  void gameEndWordsStopTheEngine() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("FEN r1bqkb1r/pppp1ppp/2n2n2/4p2Q/2B1P3/8/PPPP1PPP/RNB1K1NR w KQkq - 4 4");
      // a game-ending word is appended to the reply; afterwards PLAY and further moves answer only
      // MATE, and the record keeps just h5f7.
      assertEquals("h5f7 mate in 1  MATE", c.send("MATE 1"));
      assertEquals("MATE", c.send("PLAY"));
      assertEquals("MATE", c.send("e8e7"));
      assertEquals("h5f7  ", c.send("GETGAME"));
      assertEquals("STALEMATE", c.send("FEN 7k/5Q2/6K1/8/8/8/8/8 b - - 0 1"));
      c.send("FEN 4k3/8/8/8/8/8/8/R3K3 w - - 99 80");
      // the clock stands at 99, so this quiet move makes 100 half-moves.
      assertEquals("FIFTY MOVES", c.send("a1a2"));
      c.send("NEW");
      c.send("MEMORY");
      c.send("GAME g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1");
      // the knight shuffle brings the start position back a third time.
      assertEquals("THIRD REPETITION", c.send("f6g8"));
      assertEquals("THIRD REPETITION", c.send("PLAY"));
      c.send("MEMORY");
      assertEquals("MATERIAL", c.send("FEN 4k3/8/8/8/8/8/8/4KN2 w - - 0 1"));
      c.send("FAIRY");
      // after FAIRY the engine still plays a move in the bare knight position.
      assertTrue(c.send("PLAY").matches("[a-h][1-8][a-h][1-8] *"));
    }
  }
}
