/**
 * Derived from BoardFEN, the MateEngine actually find the mate.
 */
public class MateEngine extends BoardFEN {

  /**
   * These fields feed the display and are filled by snapOutput and searchMate. plyOut is twice the
   * depth in moves, noOut is the one-based index of the root move being tried, and totalNoOut is
   * the root move count.
   */
  int plyOut;
  int valueOut;
  int noOut;
  int totalNoOut;
  String nowOut;
  String lineOut;

  /** Killer moves, one per search level. */
  int[] provedFrom = new int[MAXPLY];
  /**
   * Paired with provedFrom at the same level. A generated move counts as the killer only when both
   * its source and target match.
   */
  int[] provedTo = new int[MAXPLY];

  /**
   * lastMove is the root index where forceMate starts. searchMate sets it past the last mate
   * found, so a depth-0 call resumes with the next root move. lastColor and lastMateIn keep the
   * side and depth of that search.
   */
  int lastMove;
  int lastColor;
  int lastMateIn;

  private void snapOutput(int value, int totalMove, int move) {
    // value counts the attacker's moves, so value 3, for example, gives plyOut 6.
    plyOut = value * 2;
    totalNoOut = totalMove;
    noOut = move + 1;
    valueOut = value;

    lineOut = Text.MATE_IN;
    nowOut = "";
  }

  private boolean noMate(int who) {
    int king = kingPsn(who);

    int old = board[king];
    // Lifting the king lets threat see sliding attacks that pass through its square. Without this,
    // a flight square in line behind the king would look safe. The king is put back before
    // returning.
    board[king] = EMPTY;

    // True when any square at offset ±1, ±9, ±10 or ±11 is empty and not attacked. An occupied
    // square never counts, even one the king could capture on.
    boolean nomate =
      ((board[king - 1] == EMPTY) && !threat(-who, king - 1))
      || ((board[king - 10] == EMPTY) && !threat(-who, king - 10))
      || ((board[king - 11] == EMPTY) && !threat(-who, king - 11))
      || ((board[king - 9] == EMPTY) && !threat(-who, king - 9))

      || ((board[king + 1] == EMPTY) && !threat(-who, king + 1))
      || ((board[king + 10] == EMPTY) && !threat(-who, king + 10))
      || ((board[king + 11] == EMPTY) && !threat(-who, king + 11))
      || ((board[king + 9] == EMPTY) && !threat(-who, king + 9));

    board[king] = old;
    return nomate;
  }

  /**
   * Move lists are indexed by search level.
   */
  private void exchange(int level, int i, int j) {
    // exchange move i and j of level
    int f = from[level][i];
    int t = to[level][i];
    int s = specify[level][i];

    from[level][i] = from[level][j];
    to[level][i] = to[level][j];
    specify[level][i] = specify[level][j];

    from[level][j] = f;
    to[level][j] = t;
    specify[level][j] = s;
  }

  /**
   * Reorders the defender's moves in place. Each pass swaps a matching move into the next front
   * slot, genMove. From mode 3, checks against the attacker come first. From mode 2, the killer
   * move and captures of a piece whose absolute value is at least ROOK follow.
   */
  private void preDefend(int who, int level, int totalMove, int mode) {
    // order moves using timeline and killer heuristic
    int genMove = 0;

    // put moves that check my opponent first
    // (can safe tempi move and lead to loss)
    if (mode >= 3)
      for (int move = 1; move < totalMove; move++) {
        moveForward(level, move);
        boolean check = threat(who, kingPsn(-who));
        moveBack(level, move);
        if (check) {
          exchange(level, move, genMove++);
        }
      }

    // use killer heuristic
    if (mode >= 2) {
      for (int move = genMove + 1; move < totalMove; move++) {
        if ((provedFrom[level] == from[level][move]) && (provedTo[level] == to[level][move])) {
          exchange(level, move, genMove++);
        }
      }
    }

    // move captures first (can safe tempi move and lead to loss)
    if (mode >= 2) {
      for (int move = genMove + 1; move < totalMove; move++) {
        if (Math.abs(board[to[level][move]]) >= ROOK) {
          exchange(level, move, genMove++);
        }
      }
    }
  }

  private boolean defendMate(int who, int level, int mode) {
    // In the last defending step a free flight square already refutes the mate, so move generation
    // is skipped.
    if ((mode == 1) && noMate(who)) return false;
    int totalMove = generateMoves(who, level);

    preDefend(who, level, totalMove, mode);

    boolean matedAlready = true;
    boolean matedAfter = true;
    int move = 0;

    while (matedAfter && (move < totalMove)) {
      moveForward(level, move);
      // Only replies that leave the defender's own king unattacked are legal. At mode 1 any legal
      // reply escapes, because the attacker has no move left.
      if (!threat(-who, kingPsn(who))) {
        matedAlready = false;
        if (mode == 1) {
          matedAfter = false;
        }
        else {
          // Otherwise the attacker must mate again from the next level with one move fewer.
          matedAfter = forceMate(-who, level + 1, mode - 1);
        }
      }

      if (!matedAfter) {
        // killer heuristic
        provedFrom[level] = from[level][move];
        provedTo[level] = to[level][move];
      }

      moveBack(level, move);
      move++;
    }

    // No legal reply was found, which also covers totalMove 0. It is checkmate if the king is
    // attacked and stalemate, which counts as no mate, otherwise.
    if (matedAlready) {
      matedAfter = threat(-who, kingPsn(who));
    }
    return matedAfter;
  }

  private boolean preForce(int who, int level, int totalMove, int mode) {
    // order moves using timeline and killer heuristic
    int genMove = 0;

    // move checks that dont lose a tempi (boring mate in 2!) first
    // speeds lot of ordinary mate searches
    if ((mode >= 2) && (level != 1)) {
      int move = 1;
      int defendMove = 0;

      while (move < totalMove) {
        moveForward(level, move);
        // A legal check is scored by counting the defender's replies that escape it, stopping once
        // two are seen. With none, it is already mate and the search reports it at once. With
        // exactly one, the check is moved to the front.
        if (threat(who, kingPsn(-who)) && !threat(-who, kingPsn(who))) {
          int totalDefendMove = generateMoves(-who, level + 1);
          for (int defend = 0; (defendMove <= 1) && (defend < totalDefendMove); defend++) {
            moveForward(level + 1, defend);
            if (!threat(who, kingPsn(-who))) defendMove++;
            moveBack(level + 1, defend);
          }
        }
        else {
          defendMove = 10; // not a legal check
        }
        moveBack(level, move);
        if (defendMove == 0) return true;
        if (defendMove == 1) {
          // the other moves loose tempi
          exchange(level, move, genMove++);
        }
        defendMove = 0;
        move++;
      }
    }

    // use killer heuristic
    if (mode >= 2) {
      for (int move = genMove + 1; move < totalMove; move++) {
        if ((provedFrom[level] == from[level][move]) && (provedTo[level] == to[level][move])) {
          exchange(level, move, genMove++);
        }
      }
    }

    // move moves close to the opponent king next
    if ((mode >= 2) && (level != 1)) {
      for (int move = genMove + 1; move < totalMove; move++) {
        // Closeness is tested on the raw square difference. A king on 55 and a target on 77 differ
        // by 22, giving quotient 2 and remainder 2, so the move is moved forward. A target on 48
        // differs by 7, remainder 7, so it stays.
        if ((Math.abs(to[level][move] - kingPsn(-who)) / 10 <= 2) &&
            (Math.abs(to[level][move] - kingPsn(-who)) % 10 <= 2)) {
          exchange(level, move, genMove++);
        }
      }
    }
    return false;
  }

  private boolean forceMate(int who, int level, int mode) {
    int totalMove = generateMoves(who, level);
    boolean matedYet = preForce(who, level, totalMove, mode);
    // Starting at lastMove lets a resumed search skip root moves already reported. Resetting it to
    // 0 after the first step makes deeper levels scan from index 0.
    int move = lastMove;

    while (!matedYet && (move < totalMove)) {
      if (level == 1) {
        snapOutput(mode, totalMove, move);
      }

      moveForward(level, move);
      lastMove = 0;

      if (!threat(-who, kingPsn(who))) {
        // At mode 1 only a checking move can mate, so quiet moves are skipped.
        if ((mode != 1) || threat(who, kingPsn(-who))) {
          matedYet = defendMate(-who, level + 1, mode);
        }
      }
      moveBack(level, move);
      // On success move keeps the mating index. The killer slot and, at level 1, noOut then point
      // to that move.
      if (!matedYet) move++;
    }

    if (matedYet) {
      provedFrom[level] = from[level][move];
      provedTo[level] = to[level][move];
    }

    return matedYet;
  }

  public boolean searchMate(int maxPly) {
    if (maxPly == 0) {
      // Depth 0 repeats the previous depth. Setting lastMateIn to -1 marks a continuation, so a
      // failure reports NO_MORE_MATE instead of NO_MATE.
      maxPly = lastMateIn;
      lastMateIn = -1;
      valueOut = maxPly;
      if (maxPly == 0) maxPly = 1;
      // After a found mate, searchMate played the move and flipped colorToMove, so that move is
      // taken back before searching again.
      if (colorToMove != lastColor)
        moveBackInHistory();
    }
    else {
      lastMove = 0;
    }

    lastColor = colorToMove;
    boolean theresMate = forceMate(colorToMove, 1, maxPly);

    if (theresMate) {
      lineOut = moveString(from[1][noOut - 1], to[1][noOut - 1]) + " " + Text.MATE_IN;
      colorToMove = -colorToMove;
      // The found move is played on the board so the other side is to move.
      moveForward(1, noOut - 1);
    }
    else {
      if (lastMateIn != -1)
        lineOut = Text.NO_MATE;
      else
        lineOut = Text.NO_MORE_MATE;
    }
    // The next depth-0 call resumes after this root move.
    lastMove = noOut;
    historyPtr = movePtr;
    lastMateIn = maxPly;
    return theresMate;
  }
}
