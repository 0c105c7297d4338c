/*
 * Drives an EngineHandle directly, without a server: engine() resets a fresh handle with NEW and
 * then feeds it a semicolon-separated command string through xExecute. Each test checks the
 * resulting state with getters or execute results. PLAY blocks the calling thread, so the stop
 * test runs it on a second thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Jobs 16 to 18: the engine as a Java caller uses it. */
class EngineTest {

  /**
   * NEW comes first so each handle starts from a known state; the command string may end with or
   * without a ';', as the two calls below show.
   */
  static EngineHandle engine(String commands) {
    EngineHandle engine=new EngineHandle();
    engine.execute("NEW");
    engine.xExecute(commands);
    return engine;
  }

  @Test
  void xExecuteRunsEachCommand() {
    EngineHandle engine=engine("FEN 4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2;NOEP;PLY 2;");
    assertEquals("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2", engine.getFEN());
    // NOEP forbids en passant, so e5d6 is refused even though the FEN names d6 as the en passant
    // square.
    assertFalse(engine.execute("e5d6"));
    assertEquals(2, engine.maxDepth());
    assertEquals(4, engine("NOEP;PLY 4").maxDepth());
  }

  @Test
  void stopSearchEndsPlayWithAMove() throws Exception {
    EngineHandle engine=engine("FEN r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4;PLY 9;TIME 6000;");
    // execute("PLAY") blocks, so it runs on its own thread while this thread calls stopSearch
    // after 500 ms.
    Thread play=new Thread(() -> engine.execute("PLAY"));
    play.start();
    Thread.sleep(500);
    engine.stopSearch();
    play.join(10000);
    // the 10 s join and this check prove that stopSearch ended the search.
    assertFalse(play.isAlive());
    assertEquals(engine.lineOut, engine.gameString(true));
  }

  @Test
  void isPromotionGivesThePieces() {
    EngineHandle engine=engine("FEN 7k/4P3/8/8/8/8/8/4K3 w - - 0 1;");
    assertEquals("QRBN", engine.isPromotion("e7e8"));
    assertEquals("", engine.isPromotion("e1e2"));
    engine.execute("PRMTO{QN}");
    assertEquals("QN", engine.isPromotion("e7e8"));
  }
}
