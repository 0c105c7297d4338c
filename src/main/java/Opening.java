/**
 * Picks a reply from a small opening book for a game record written as concatenated moves of four
 * characters each, a source square followed by a target square. Each entry in openings is one book
 * line in that same form. getMove keeps every line whose text begins with the record and runs past
 * it, and takes from each the four characters right after the record. It then returns one of those
 * moves at random. It returns an empty string when the game has left the book.
 */
public class Opening {

  /**
   * Each entry is one line of play, read four characters per move from the start. Entries share
   * prefixes, so one position can lead to several continuations.
   */
  static String[] openings = {
    "d2d4d7d5c2c4d5c4g1f3g8f6e2e3e7e6f1c4c7c5",
    "d2d4d7d5c2c4d5c4g1f3g8f6d1a4c7c6a4c4c8f5",
    "d2d4d7d5c2c4d5c4g1f3g8f6b1c3a7a6e2e4b7b5",
    "d2d4d7d5c2c4e7e6b1c3g8f6c4d5e6d5g1f3b8c6",
    "d2d4d7d5c2c4e7e6b1c3g8f6c1g5f8e7e2e3e8g8",
    "d2d4d7d5c2c4c7c6c4d5c6d5g1f3g8f6b1c3b8c6",
    "d2d4d7d5g1f3g8f6e2e3e7e6f1d3c7c5c2c3b8d7",
    "d2d4d7d5g1f3g8f6e2e3c8f5f1d3e7e6d3f5e6f5",
    "d2d4g8f6c2c4e7e6g2g3d7d5f1g2d5c4d1a4b8d7",
    "d2d4g8f6c2c4e7e6g2g3d7d5f1g2d5c4g1f3c7c5",
    "d2d4g8f6c2c4e7e6g2g3d7d5f1g2f8e7g1f3e8g8",
    "d2d4g8f6c2c4e7e6b1c3f8b4a2a3b4c3b2c3d7d6",
    "d2d4g8f6c2c4e7e6b1c3f8b4e2e3d7d5a2a3b4c3",
    "d2d4g8f6c2c4e7e6b1c3f8b4e2e3b7b6f1d3c8b7",
    "d2d4g8f6c2c4e7e6b1c3f8b4d1c2d7d5c4d5e6d5",
    "d2d4g8f6c2c4e7e6b1c3f8b4g1f3b7b6c1g5h7h6",
    "d2d4g8f6c2c4e7e6b1c3f8b4c1g5h7h6g5h4c7c5",
    "d2d4g8f6c2c4e7e6g1f3b7b6g2g3c8a6b2b3f8b4",
    "d2d4g8f6c2c4g7g6b1c3f8g7e2e4d7d6g1f3e8g8",
    "d2d4g8f6c2c4c7c5d4d5e7e6b1c3e6d5c4d5d7d6",
    "d2d4g8f6c2c4g7g6b1c3d7d5c4d5f6d5e2e4d5c3",
    "d2d4g8f6c2c4g7g6b1c3d7d5g1f3f8g7d1b3d5c4",
    "d2d4g8f6c2c4g7g6b1c3d7d5f1c4f8g7e2e3e8g8",
    "d2d4f7f5e2e4f5e4b1c3g8f6f2f3d7d5f3e4d5e4",
    "d2d4f7f5g2g3g8f6f1g2e7e6g1f3f8e7e1g1e8g8",
    "c2c4e7e5b1c3g8f6g1f3b8c6e2e3f8b4c3d5e5e4",
    "c2c4e7e5g1f3g8f6b1c3b8c6e2e3f8b4c3d5e5e4",
    "c2c4e7e5b1c3g8f6g2g3c7c6g1f3e5e4f3d4d7d5",
    "c2c4e7e5b1c3b8c6g2g3g7g6f1g2f8g7e2e3d7d6",
    "c2c4c7c5b1c3b8c6g2g3g7g6f1g2f8g7g1f3g8f6",
    "c2c4g8f6b1c3d7d5c4d5f6d5g2g3g7g6f1g2d5c3",
    "g1f3d7d5c2c4d5c4b1a3c7c5a3c4b8c6g2g3f7f6",
    "f2f4e7e5f4e5d7d6e5d6f8d6g1f3g7g5g2g3b8c6",
    "b2b4d7d5c1b2d8d6a2a3e7e5e2e3g8f6d2d3b8d7",
    "e2e4c7c5g1f3d7d6d2d4c5d4f3d4g8f6b1c3g7g6",
    "e2e4c7c5g1f3d7d6d2d4c5d4f3d4g8f6b1c3a7a6",
    "e2e4c7c5g1f3e7e6d2d4c5d4f3d4g8f6b1c3d7d6",
    "e2e4c7c5g1f3e7e6d2d4c5d4f3d4a7a6c2c4g8f6",
    "e2e4c7c5g1f3e7e6d2d4c5d4f3d4b8c6d4b5d7d6",
    "e2e4c7c5g1f3e7e6d2d4c5d4f3d4b8c6b1c3d8c7",
    "e2e4c7c5g1f3b8c6d2d4c5d4f3d4g8f6b1c3d7d6",
    "e2e4c7c5g1f3b8c6d2d4c5d4f3d4g8f6b1c3e7e5",
    "e2e4e7e6d2d4d7d5b1c3f8b4e4e5c7c5a2a3b4c3",
    "e2e4e7e6d2d4d7d5b1c3g8f6e4e5f6d7f2f4c7c5",
    "e2e4e7e6d2d4d7d5b1c3d5e4c3e4b8d7g1f3g8f6",
    "e2e4e7e6d2d4d7d5b1d2c7c5e4d5e6d5g1f3b8c6",
    "e2e4e7e6d2d4d7d5b1d2g8f6e4e5f6d7f1d3c7c5",
    "e2e4e7e6d2d4d7d5e4d5e6d5f1d3f8d6g1f3g8f6",
    "e2e4c7c6d2d4d7d5b1c3d5e4c3e4b8d7f1c4g8f6",
    "e2e4c7c6d2d4d7d5b1c3d5e4c3e4b8d7g1f3g8f6",
    "e2e4c7c6d2d4d7d5b1c3d5e4c3e4c8f5e4g3f5g6",
    "e2e4c7c6d2d4d7d5e4d5c6d5c2c4g8f6b1c3e7e6",
    "e2e4c7c6d2d4d7d5e4e5c8f5b1c3e7e6g2g4f5g6",
    "e2e4c7c6d2d4d7d5e4d5c6d5c2c4g8f6b1c3g7g6",
    "e2e4g8f6e4e5f6d5d2d4d7d6c2c4d5b6f2f4d6e5",
    "e2e4d7d6d2d4g8f6b1c3g7g6f2f4f8g7g1f3e8g8",
    "e2e4d7d6d2d4g8f6b1c3g7g6f2f4f8g7g1f3c7c5",
    "e2e4d7d6d2d4g8f6b1c3g7g6g1f3f8g7f1e2e8g8",
    "e2e4d7d6d2d4g8f6b1c3g7g6g2g3f8g7f1g2e8g8",
    "e2e4d7d5e4d5d8d5b1c3d5a5d2d4g8f6g1f3c8f5",
    "e2e4d7d5e4d5g8f6d2d4f6d5c2c4d5b6g1f3c8g4",
    "e2e4b7b6d2d4c8b7b1c3e7e6f1d3g8f6g1e2d7d5",
    "e2e4e7e5g1f3b8c6f1b5a7a6b5a4g8f6e1g1f8e7",
    "e2e4e7e5g1f3b8c6f1b5a7a6b5c6d7c6b1c3f7f6",
    "e2e4e7e5g1f3b8c6f1b5a7a6b5c6d7c6e1g1f7f6",
    "e2e4e7e5g1f3b8c6f1b5f8c5c2c3g8f6d2d4c5b6",
    "e2e4e7e5g1f3b8c6f1b5g8f6e1g1f6e4d2d4e4d6",
    "e2e4e7e5g1f3b8c6f1b5d7d6d2d4c8d7b1c3e5d4",
    "e2e4e7e5g1f3b8c6f1c4f8c5c2c3g8f6d2d4e5d4",
    "e2e4e7e5g1f3b8c6f1c4g8f6f3g5d7d5e4d5c6a5",
    "e2e4e7e5g1f3b8c6f1c4g8f6d2d4e5d4e1g1f6e4",
    "e2e4e7e5g1f3b8c6b1c3g8f6f1b5c6d4b5a4f8c5",
    "e2e4e7e5g1f3b8c6b1c3g8f6f1b5f8b4e1g1e8g8",
    "e2e4e7e5g1f3b8c6d2d4e5d4f3d4g8f6b1c3f8b4",
    "e2e4e7e5g1f3b8c6d2d4e5d4f3d4f8c5d4b3c5b6",
    "e2e4e7e5g1f3g8f6f3e5d7d6e5f3f6e4d1e2d8e7",
    "e2e4e7e5g1f3g8f6f3e5d7d6e5f3f6e4d2d4d6d5",
    "e2e4e7e5g1f3g8f6d2d4e5d4e4e5f6e4d1d4d7d5",
    "e2e4e7e5g1f3d7d6d2d4g8f6b1c3b8d7f1c4f8e7",
    "e2e4e7e5f2f4e5f4g1f3g7g5h2h4g5g4f3e5g8f6",
    "e2e4e7e5f2f4e5f4g1f3h7h6d2d4g7g5h2h4f8g7",
    "e2e4e7e5f2f4f8c5g1f3d7d6f1c4b8c6b1c3g8f6",
    "e2e4e7e5d2d4e5d4c2c3d4c3f1c4c3b2c1b2d7d6",
    "e2e4e7e5b1c3g8f6f2f4d7d5f4e5f6e4g1f3f8e7" };

  /**
   * Math.random lies in [0, 1), so the result lies in 0 to size - 1. For size 6, for example, it
   * is one of 0..5.
   */
  private int randomInt(int size) {
    return (int) (size * Math.random());
  }

  /**
   * An empty log matches every line, so the candidates are the book's first moves. A move shared
   * by several lines is collected once per line, which weights the pick. For example, after
   * d2d4d7d5c2c4 three lines continue with d5c4, two with e7e6 and one with c7c6. That gives six
   * candidates, and d5c4 is returned with chance 3/6.
   */
  public String getMove(String log) {
    int length = log.length();
    String genuineOpenings = "";

    for (int i=0; i<openings.length; i++) {
      // The length check drops a line that equals the log exactly, since it has no next move to
      // offer.
      if (openings[i].startsWith(log, 0) && (openings[i].length() > log.length()))
        genuineOpenings += openings[i].substring(length, length + 4);
    }

    // With no candidate the empty string is returned; with exactly one, that move is returned
    // without drawing a random number.
    if (genuineOpenings.length() <= 4)
      return genuineOpenings;

    int selected = randomInt(genuineOpenings.length() / 4);
    return genuineOpenings.substring(selected * 4, (selected * 4) + 4);
  }

}
