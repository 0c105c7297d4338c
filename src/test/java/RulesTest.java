/*
 * Checks setup mode, rule switches and engine limits through one in-process server started once
 * for the class. In setup mode NEXT cycles the piece on a square, SWITCH changes the colour of the
 * pieces placed, and SETUPOFF accepts or refuses the position. The other tests set a position with
 * FEN, change a rule, and then compare the replies to moves and the FEN that follows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 11 to 13: setup, rule variants and engine limits, through a server. */
class RulesTest {

  static int port;

  @BeforeAll
  static void server() throws Exception {
    port=Client.startServer("");
  }

  /** Cycles the piece on a square: empty, pawn, knight, bishop, rook, queen, king. */
  static void next(Client c, String square, int times) throws Exception {
    // each step must answer OK; from an empty square 6 steps give a king and 4 a rook.
    for (int i=0; i<times; i++)
      assertEquals(Text.OK_DOT, c.send("NEXT "+square));
  }

  @Test
  void setupBuildsAPosition() throws Exception {
    try (Client c=Client.game(port)) {
      assertEquals(Text.OK_DOT, c.send("SETUPON"));
      next(c, "e2", 1);
      // SETNEW restores the start position and drops the knight just made on e2.
      c.send("SETNEW");
      assertEquals(Text.OK_DOT, c.send("SETUPOFF"));
      assertEquals(GameTest.START, c.send("GETFEN"));
      c.send("SETUPON");
      c.send("CLEAR");
      next(c, "e1", 6);
      next(c, "a1", 4);
      c.send("SWITCH");
      // after SWITCH the king on e8 and the pawn on h7 are placed as Black's.
      next(c, "e8", 6);
      next(c, "h7", 1);
      c.send("SWITCH");
      assertEquals(Text.OK_DOT, c.send("SETUPOFF"));
      // the castling right Q comes from the white king on e1 and rook on a1; Black, with no rook,
      // gets none.
      assertEquals("4k3/7p/8/8/8/8/8/R3K3 w Q - 0 1", c.send("GETFEN"));
    }
  }

  @Test
  void setupOffRefusesIllegalPositions() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("SETUPON");
      c.send("CLEAR");
      // an empty board is refused; so are the adjacent kings on a4 and a5 below.
      assertEquals(Text.ILLEGAL_PSN, c.send("SETUPOFF"));
      next(c, "a4", 6);
      c.send("SWITCH");
      next(c, "a5", 6);
      c.send("SWITCH");
      assertEquals(Text.ILLEGAL_PSN, c.send("SETUPOFF"));
      // setup is still on: the black king goes from a5 to a6
      next(c, "a5", 2);
      c.send("SWITCH");
      next(c, "a6", 6);
      c.send("SWITCH");
      // two bare kings are accepted but answered MATERIAL instead of OK, and the position stays.
      assertEquals("MATERIAL", c.send("SETUPOFF"));
      assertEquals("8/8/k7/8/K7/8/8/8 w - - 0 1", c.send("GETFEN"));
    }
  }

  @Test
  void pawnAndCastleSwitches() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("MEMORY");
      // NODOUBLE forbids the two-square pawn step until DOUBLE allows it again.
      c.send("NODOUBLE");
      assertEquals(Text.ILLEGAL_MOVE, c.send("e2e4"));
      c.send("DOUBLE");
      assertEquals(Text.OK_DOT, c.send("e2e4"));
      c.send("FEN 4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2");
      c.send("NOEP");
      assertEquals(Text.ILLEGAL_MOVE, c.send("e5d6"));
      c.send("EP");
      assertEquals(Text.OK_DOT, c.send("e5d6"));
      // en passant removes the d5 pawn, and the FEN keeps no en passant square.
      assertEquals("4k3/8/3P4/8/8/8/8/4K3 b - - 0 2", c.send("GETFEN"));
      c.send("FEN 4k3/8/8/8/8/8/8/4K2R w K - 0 1");
      c.send("NOCASTLE");
      assertEquals(Text.ILLEGAL_MOVE, c.send("e1g1"));
      c.send("NEW");
      // NOCASTLE also leaves the start position from NEW without castling rights until CASTLE.
      assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w - - 0 1", c.send("GETFEN"));
      c.send("CASTLE");
      c.send("NEW");
      assertEquals(GameTest.START, c.send("GETFEN"));
    }
  }

  @Test
  void castleWithAnotherPieceAndTarget() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("MEMORY");
      c.send("FEN 4k3/p7/8/8/8/8/P7/4K1N1 w K - 0 1");
      c.send("CASTLEWITH N");
      assertEquals(Text.OK_DOT, c.send("e1g1"));
      // with CASTLEWITH N, e1g1 moves the king to g1 and the g1 knight to f1, and the right K is
      // used up.
      assertEquals("4k3/p7/8/8/8/8/P7/5NK1 b - - 1 1", c.send("GETFEN"));
      c.send("FEN 4k3/p7/8/8/8/8/P7/4K2R w K - 0 1");
      c.send("CASTLEWITH R");
      c.send("TARGET[13131313]");
      assertEquals(Text.OK_DOT, c.send("e1g1"));
      // with the TARGET setting, the same e1g1 leaves the king on f1 and the rook on e1.
      assertEquals("4k3/p7/8/8/8/8/P7/4RK2 b - - 1 1", c.send("GETFEN"));
    }
  }

  @Test
  void promotionPiecesAndRows() throws Exception {
    try (Client c=Client.game(port)) {
      c.send("MEMORY");
      c.send("FEN 7k/4P1p1/8/8/8/8/8/4K3 w - - 0 1");
      c.send("PRMTO{N}");
      // after PRMTO{N} only a knight may be chosen.
      assertEquals(Text.ILLEGAL_MOVE, c.send("e7e8Q"));
      assertEquals(Text.OK_DOT, c.send("e7e8N"));
      c.send("PRMTO{QRBN}");
      c.send("FEN 7k/8/4P3/8/8/8/8/4K3 w - - 0 1");
      c.send("WHTPRMROW 7");
      // WHTPRMROW 7 makes rank 7 a promotion rank, so e6e7 needs a piece letter; BLKPRMROW 2 does
      // the same for Black.
      assertEquals(Text.ILLEGAL_MOVE, c.send("e6e7"));
      assertEquals(Text.OK_DOT, c.send("e6e7R"));
      c.send("FEN 7k/8/8/8/8/p7/7P/4K3 b - - 0 1");
      c.send("BLKPRMROW 2");
      assertEquals(Text.ILLEGAL_MOVE, c.send("a3a2"));
      assertEquals(Text.OK_DOT, c.send("a3a2B"));
      assertEquals("7k/8/8/8/8/8/b6P/4K3 w - - 0 2", c.send("GETFEN"));
      // e6 is no square, so with PRMAHD a pawn promotes on e5
      c.send("FEN 7k/8/4-3/8/4P3/8/8/4K3 w - - 0 1");
      // PRMAHD is in force here, so e4e5 needs a piece.
      assertEquals(Text.ILLEGAL_MOVE, c.send("e4e5"));
      c.send("PRMNOTAHD");
      assertEquals(Text.OK_DOT, c.send("e4e5"));
      c.send("PRMAHD");
      // BACK undoes the plain e4e5 so that it can be played again with PRMAHD.
      c.send("BACK");
      assertEquals(Text.OK_DOT, c.send("e4e5Q"));
    }
  }

  @Test
  void engineLimits() throws Exception {
    try (Client c=Client.game(port)) {
      // d5 is guarded: only a one-ply look without extension takes it
      String fen="FEN 4k3/8/2p5/3p4/8/8/8/3QK3 w - - 0 1";
      c.send(fen);
      c.send("PLY 1");
      c.send("XPLY 0");
      // with PLY 1 and XPLY 0 the queen takes on d5.
      assertEquals("d1d5", c.send("PLAY").trim());
      c.send(fen);
      c.send("XPLY 2");
      // XPLY 2 on top of PLY 1 changes the choice to d1d2.
      assertEquals("d1d2", c.send("PLAY").trim());
      c.send(fen);
      c.send("XPLY 0");
      c.send("PLY 2");
      assertEquals("d1d3", c.send("PLAY").trim());
      c.send("FEN r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4");
      c.send("PLY 9");
      c.send("TIME 10");
      long start=System.currentTimeMillis();
      // with PLY 9 and TIME 10 the reply must still be a coordinate move, timed around this send.
      assertTrue(c.send("PLAY").matches("[a-h][1-8][a-h][1-8] *"));
      long took=System.currentTimeMillis()-start;
      // the quick searches above may not hurry the clock of this one
      assertTrue(took>=1000 && took<4000, took+" ms");
    }
  }
}
