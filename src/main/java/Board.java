/** The Board class represents a chess board where two players are playing,
  * updates the position in every move and determines whether game is continuing or
  * has finished.
  */

public class Board
{
   int [] board;                  // numeric representation of board pieces.
   int movePtr;                   // moves in the game.
   int colorToMove;               // color of the side to move.

   /**
    * Move tables indexed [table][slot]. Table 0 holds moves played or replayed from history; table
    * 1 holds moves generated for legality and game-end tests.
    */
   int [][] from;                 // various fields from move structure.
   int [][] to;
   int [][] piece;
   int [][] specify;

   /**
    * Indexed by movePtr; entry i belongs to the position after i plies.
    */
   int [] epFlag;                 // "empassant capture" flag : 0, or where pawn can be captured.
   int [] hmClock;                // for 50 moves rule.
   int [] noOfRpt;                // number of time the position is repeated.

   boolean changed;               // boolean that shows if board is changed.

   boolean whtCastle;             // white has castled.
   boolean blkCastle;             // black has castled.

   int whtKingPsn;                // white king position.
   int blkKingPsn;                // black king position.

   /**
    * Counters are 0 while castling is available; see moveForward for how they count.
    */
   int whtShtCstl;                // white short castle counter (0 means available).
   int whtLngCstl;                // white long castle counter.
   int blkShtCstl;
   int blkLngCstl;

   // table of vectors :
   int [] bishopDrc;
   int [] rookDrc;
   int [] knightDrc;
   int [] queenDrc;
   int [] kingDrc;

   /**
    * One row per ply, up to MAXMVS plies.
    */
   int [][] history;              // history array of moves.
   int historyPtr;                // end of the history of moves.
   int historyBgn;                // first position of history of moves.

   int [] captures;               // number of consecutive captures.
   int maxCapture;                // most valuable capture.

   // flags to switch special features :
   boolean noEP;                  // disables "empassant capture".
   boolean noDbl;                 // disables "double move".
   boolean noCstl;                // disables "castling".
   int whtKngIPsn;                // white king initial position.
   int whtLCPIPsn;                // white left castleable piece initial position.
   int whtRCPIPsn;                // white right castleable piece initialposition.
   int whtCLKgPsn;                // white king position after long castle.
   int whtCRKgPsn;                // white king position after short castle.
   int whtCLCPPsn;                // white castle piece position after long castle.
   int whtCRCPPsn;                // white castle piece position after short castle.
   int blkKngIPsn;                // black king initial position.
   int blkLCPIPsn;                // black left castleable piece initial position.
   int blkRCPIPsn;                // black right castleable piece initialposition.
   int blkCLKgPsn;                // black king position after long castle.
   int blkCRKgPsn;                // black king position after short castle.
   int blkCLCPPsn;                // black castle piece position after long castle.
   int blkCRCPPsn;                // black castle piece position after short castle.
   int castlePiece;               // castle piece type.
   String prmPiece;               // possible pieces after promotion.
   int prmAhd;                    // offset of the square ahead used for promotion.
   int whtPrmRow;                 // white promotion row.
   int blkPrmRow;                 // black promotion row.
   boolean prmQueen;              // queen allowed after promotion.
   boolean prmRook;               // rook allowed after promotion.
   boolean prmBishop;             // bishop allowed after promotion.
   boolean prmKnight;             // knight allowed after promotion.

   final int WHITE = 1;           // constants :
   final int BLACK = -1;

   final int MAXPLY = 16;         // ply depth.
   final int MAXPSN = 256;        // max different piece moves.
   final int MAXMVS = 1024;       // max different moves.

   final int EMPTY     = 0;       // pieces.
   final int BORDER    = 1;       // entity of border.
   final int PAWN      = 112;
   final int KNIGHT    = 296;
   final int BISHOP    = 300;
   final int ROOK      = 512;
   final int QUEEN     = 896;
   final int KING      = 10000-1;

   final int ENDDIR    = 0;       // end of a direction table.

   final int WHT_EP         = 5;  // special types.
   final int BLK_EP         = 6;
   final int WHT_SHT_CASTLE = 1;
   final int WHT_LNG_CASTLE = 2;
   final int BLK_SHT_CASTLE = 3;
   final int BLK_LNG_CASTLE = 4;

  /**
    * Disables empassant capture.
    */
   public void setNoEP ()      {noEP       = true;}

  /**
    * Disables double move.
    */
   public void setNoDbl()      {noDbl      = true;}

  /**
    * Disables castling.
    */
   public void setNoCstl()     {noCstl     = true;}

  /**
    * Gives no promotion ahead value.
    */
   public void setNoPrmAhd()   {prmAhd     = 0;   }

  /**
    * Enables empassant capture.
    */
   public void setEP ()        {noEP       = false;}

  /**
    * Enables double move.
    */
   public void setDbl()        {noDbl      = false;}

  /**
    * Enables castling.
    */
   public void setCstl()       {noCstl     = false;}

  /**
    * Gives promotion ahead value == 10.
    */
   public void setPrmAhd()     {prmAhd     = 10;  }

  /**
    * Possible pieces after promotion.
    */
   public void setPrmPiece (String prmPiece)
   {
      this.prmPiece = prmPiece;
      prmQueen      = prmPiece.indexOf ("Q") >= 0;// queen allowed after promotion.
      prmRook       = prmPiece.indexOf ("R") >= 0;// rook allowed after promotion.
      prmBishop     = prmPiece.indexOf ("B") >= 0;// bishop allowed after promotion.
      prmKnight     = prmPiece.indexOf ("N") >= 0;// knight allowed after promotion.
   }

  /**
    * Sets the promotion row of a color.
    */
   public void setPrmRow (int color, char prmRow)
   {
      int number = Character.digit (prmRow, 10);
      // Promotion row boundaries from a rank digit. White '8' gives 30, so targets below 30 (row
      // 2) promote; black '1' gives 90, so targets above 90 promote.
      if ( number != -1 && color == WHITE)
          whtPrmRow = 110 - number * 10;

      if ( number != -1 && color == BLACK)
          blkPrmRow = 100 - number * 10;
   }

   /**
     * Constructor. Initialize internal tables.
     */
   public Board()
   {
      // 10 x 12 mailbox. The playable squares are 21 to 98 with columns 1 to 8; row 2 is rank 8
      // and row 9 is rank 1. Everything else is BORDER.
      board    = new int [120] ;
      captures = new int [MAXMVS];
      epFlag   = new int [MAXMVS];
      hmClock  = new int [MAXMVS];
      history  = new int [MAXMVS][5];
      from     = new int [MAXPLY][MAXPSN];
      to       = new int [MAXPLY][MAXPSN];
      specify  = new int [MAXPLY][MAXPSN];
      piece    = new int [MAXPLY][MAXPSN];
      // Offsets on the mailbox: ±10 rank, ±1 file, ±9 and ±11 diagonals. The tables end with
      // ENDDIR, but the loops use fixed counts.
      bishopDrc= new int [] {-11,11,-9,9               , ENDDIR   };
      rookDrc  = new int [] {-10,10,-1,1               , ENDDIR   };
      knightDrc= new int [] {-21,21,-8,8,-12,12,-19,19 , ENDDIR   };
      queenDrc = new int [] {-10,10,-1,1,-11,11, -9,9  , ENDDIR   };
      kingDrc  = new int [] {-10,10,-1,1,-11,11, -9,9  , ENDDIR   };

   }

  /**
    * Clears the board.
    */
   public void clear ()
   {
      for (int psn = 0; psn < 120; psn++)          // clear array :
        board [psn] = BORDER;                      // 1 means border

      for (int psn = 21; psn < 29; psn++)
        board [psn] = EMPTY;                       // 0 means empty psn.

      for (int psn = 31; psn < 39; psn++)
        board [psn] = EMPTY;


      for (int psn = 41; psn < 49; psn++)
        board [psn] = EMPTY;


      for (int psn = 51; psn < 59; psn++)
        board [psn] = EMPTY;


      for (int psn = 61; psn < 69; psn++)
        board [psn] = EMPTY;


      for (int psn = 71; psn < 79; psn++)
        board [psn] = EMPTY;


      for (int psn = 81; psn < 89; psn++)
        board [psn] = EMPTY;


      for (int psn = 91; psn < 99; psn++)
        board [psn] = EMPTY;
   }

  /**
    * Initializes the board for a new game in chess.
    */
   public void newGameSetup()
   {
      clear ();                                   // clear board.

      for (int psn = 31; psn < 39; psn++)         // black pawns in row 7.
         board [psn] = -PAWN;

      for (int psn = 81; psn < 89; psn++)         // white pawns in row 2.
         board [psn] = PAWN;

      whtPrmRow = 30;                             // white promotion row.
      prmAhd = 10;                                // promotion ahd = 10.
      blkPrmRow = 90;                             // black promotion row.
                                                  // major pieces.

      board [21] = -ROOK;
      board [91] =  ROOK;

      colorToMove = WHITE;

      board [22] = -KNIGHT;
      board [92] =  KNIGHT;

      board [23] = -BISHOP;
      board [93] =  BISHOP;

      board [24] = -QUEEN;
      board [94] =  QUEEN;

      board [25] = -KING;
      board [96] =  BISHOP;

      board [26] = -BISHOP;
      board [95] =  KING;

      board [27] = -KNIGHT;
      board [97] =  KNIGHT;

      setPrmPiece ("QRBN");                       // promotion pieces

      board [28] = -ROOK;
      board [98] =  ROOK;

      // This must come after both kings and rooks are placed, since setCastlePsn reads their
      // squares.
      setCastlePiece ('R');                       // set castle pieces to rook.

   }

  /**
    * Sets castle position for castle pieces and king.
    */
   public void setCastlePsn ()
   {
      whtKngIPsn = searchKing (WHITE);                                  // white king initial position
      blkKngIPsn = searchKing (BLACK);                                  // black king initial position

      // Square 2 is border, so if no castle piece is found, initGame's check fails and that castle
      // stays disabled.
      whtRCPIPsn = 2;                                                   // white castable piece position.
      whtLCPIPsn = 2;
      blkRCPIPsn = 2;
      blkLCPIPsn = 2;

      // A later match in the scan overwrites an earlier one, so the highest-numbered match on each
      // side of the king wins.
      for (int psn = 21; psn < 99; psn++)                               // set castable pieces.
          if         (board[psn] == castlePiece  && psn > whtKngIPsn)
              whtRCPIPsn = psn;
          else if    (board[psn] == castlePiece  && psn < whtKngIPsn)
              whtLCPIPsn = psn;
          else if    (board[psn] ==-castlePiece  && psn > blkKngIPsn)
              blkRCPIPsn = psn;
          else if    (board[psn] ==-castlePiece  && psn < blkKngIPsn)
              blkLCPIPsn = psn;

      // Standard targets: with the king on 95, the long castle puts the king on 93 and the piece
      // on 94, and the short castle puts them on 97 and 96.
      whtCLKgPsn = whtKngIPsn - 2;                                      // white king, castle piece position.
      whtCLCPPsn = whtCLKgPsn + 1;
      whtCRKgPsn = whtKngIPsn + 2;
      whtCRCPPsn = whtCRKgPsn - 1;

      blkCLKgPsn = blkKngIPsn - 2;                                      // black king, castle piece position.
      blkCLCPPsn = blkCLKgPsn + 1;
      blkCRKgPsn = blkKngIPsn + 2;
      blkCRCPPsn = blkCRKgPsn - 1;
   }

  /**
    * Sets castle piece.
    */
   public void setCastlePiece (char castle)
   {
      switch (Character.toUpperCase (castle))
      {
       case 'B': castlePiece = BISHOP; break;
       case 'N': castlePiece = KNIGHT; break;
       case 'Q': castlePiece = QUEEN;  break;
       case 'R': castlePiece = ROOK;   break;

            default : break;
      }

      setCastlePsn ();
   }

  /**
    * Sets castle target position for castle pieces and king.
    */
   public void setCastleTarget (String castle)
   {
      // characters 1 to 8 hold the king and castle piece intervals for
      // white short, black short, white long and black long castle.
      whtCRKgPsn = whtKngIPsn + castle.charAt (1) - '0';
      // Characters are single digits of distance. With the king on 95 and charAt(1) '2', the
      // short-castle king target is 97; the rook on 98 with charAt(2) '2' goes to 96.
      whtCRCPPsn = whtRCPIPsn - castle.charAt (2) + '0';
      blkCRKgPsn = blkKngIPsn + castle.charAt (3) - '0';
      blkCRCPPsn = blkRCPIPsn - castle.charAt (4) + '0';

      whtCLKgPsn = whtKngIPsn - castle.charAt (5) + '0';
      whtCLCPPsn = whtLCPIPsn + castle.charAt (6) - '0';
      blkCLKgPsn = blkKngIPsn - castle.charAt (7) + '0';
      blkCLCPPsn = blkLCPIPsn + castle.charAt (8) - '0';
   }

  /**
    * Initializes the board for a new game in chess.
    */
   public void initGame()
   {
      captures    [0]    = 0;
      historyPtr  = 0;
      hmClock     [0]    = 0;
      historyBgn  = 0;
      epFlag      [0]    = 0;
      movePtr     = 0;

      whtLngCstl  = 1;
      whtShtCstl  = 1;
      blkLngCstl  = 1;
      blkShtCstl  = 1;

      // A castle stays available only if king and castle piece still stand on their initial
      // squares.
      if ( !noCstl && board [blkKngIPsn] ==-KING
           && board [blkLCPIPsn] ==-castlePiece) blkLngCstl = 0;      // castling is currently allowed since
                                                                      // rook and king are provided on the board

      if ( !noCstl && board [blkKngIPsn] ==-KING
           && board [blkRCPIPsn] ==-castlePiece) blkShtCstl = 0;

      if ( !noCstl && board [whtKngIPsn] ==KING
           && board [whtLCPIPsn] == castlePiece) whtLngCstl = 0;

      if ( !noCstl && board [whtKngIPsn] ==KING
           && board [whtRCPIPsn] == castlePiece) whtShtCstl = 0;

      whtKingPsn     = searchKing (WHITE);
      whtCastle      = false;

      blkKingPsn     = searchKing (BLACK);
      blkCastle      = false;
    }

  /**
    * Initializes the board for a new game in chess.
    */
   public void newGame()
   {
      // initGame reads the castle squares set during newGameSetup, so the order matters.
      newGameSetup ();
      initGame ();

      changed  = false;
   }

  /**
    * Checks whether the board is set for a new game.
    */
   public boolean isNewGame()
   {
      return !changed;
   }

  /**
    * Switches color to move.
    */
   public void switchColor()
   {
      colorToMove = -colorToMove;
      changed     = true;
   }

  /**
    * Cycles the piece in the square.
    */
   public void nextPiece (String move)
   {
      int from = getFrom (move);

      if (figure (from) == BORDER) return;

      changed = true;

      // An opponent-colored piece is first flipped to the side to move. Otherwise the cycle is
      // empty, pawn, knight, bishop, rook, queen, king, empty, with the sign of colorToMove.
      if       ( board[from] >  0 && colorToMove == BLACK)
          board[from]  =-board[from];

      else if  ( board[from] <  0 && colorToMove == WHITE)
          board[from]  =-board[from];

      else if (Math.abs (board[from]) == KING )
          board [from] = EMPTY;

      else if (Math.abs (board[from]) == QUEEN )
          board [from] = KING * colorToMove;

      else if (Math.abs (board[from]) == ROOK )
          board [from] = QUEEN * colorToMove;

      else if (Math.abs (board[from]) == BISHOP )
          board [from] = ROOK * colorToMove;

      else if (Math.abs (board[from]) == KNIGHT )
          board [from] = BISHOP * colorToMove;

      else if (Math.abs (board[from]) == PAWN )
          board [from] = KNIGHT * colorToMove;

      else if (Math.abs (board[from]) == EMPTY )
          board [from] = PAWN * colorToMove;
   }

  /**
    * Checks for the validity of the chess game setup.
    */
   public boolean checkSetup ()
   {
      int kingScore = 0;

      for (int psn = 21; psn < 99; psn++)
          if        (board [psn] == KING)
             kingScore++;
          else if   (board [psn] ==-KING)
             kingScore+= 256;

      // 257 needs exactly one white (+1) and one black (+256) king; the board has too few squares
      // to reach it another way.
      if (kingScore != 257) return false;                    // 1 black king and 1 white.

      // A pawn may not already stand on or past its promotion row, or have border directly ahead.
      for (int psn = 21; psn < 99; psn++)                    // no pawn can stand before promotion row :
          if       (board [psn] == PAWN   && (board [psn - prmAhd] == BORDER || psn < whtPrmRow))
            return false;
          else if  (board [psn] ==-PAWN   && (board [psn + prmAhd] == BORDER || psn > blkPrmRow))
            return false;

      // The side not to move would be capturable, so the setup is rejected. threat reads the
      // cached king squares, which the editing left behind.
      whtKingPsn = searchKing (WHITE);
      blkKingPsn = searchKing (BLACK);
      if (threat (colorToMove,searchKing(-colorToMove)))     // king of the side not to move is in threat,
          return false;                                      // dont allow game play.

      // After editing, the clocks, history and castle counters are reset for the new setup.
      if (changed) initGame ();

      return true;
   }

  /**
    * Returns the from square of the move string.
    */
   public int getFrom(String move)
   {
      // File 'a' gives column 1, and rank '1' gives row 9. Example: "e2" gives 5 + 80 = 85.
      return  move.charAt(0) - 96 + (58 - move.charAt(1)) * 10;
   }

  /**
    * Returns the to square of the move string.
    */
   public int getTo (String move)
   {
      return  move.charAt(2) - 96 + (58 - move.charAt(3)) * 10;
   }

  /**
    * Returns the Specify field of the move string.
    */
   public int getSpecify (String move)
   {
      int from2 =getFrom(move);
      int to2   =getTo(move);

      // Needs at least 5 characters, since index 4 holds the promotion letter or a space. The
      // promotion sign follows the moving piece's color.
      if     (figure (from2) > 0)
      {                                      // special white promotion :
       if         (move.charAt(4) == 'Q')   return  QUEEN;
       else if    (move.charAt (4) == 'R')  return  ROOK;
       else if    (move.charAt (4) == 'B')  return  BISHOP;
       else if    (move.charAt (4) == 'N')  return  KNIGHT;
      }                                      // special black promotion :

      if     (figure (from2) < 0)
      {
       if         (move.charAt(4) == 'Q')   return -QUEEN;
       else if    (move.charAt (4) == 'R')  return -ROOK;
       else if    (move.charAt (4) == 'B')  return -BISHOP;
       else if    (move.charAt (4) == 'N')  return -KNIGHT;
      }

      // A king moving two squares along the row is a castle.
      if      (to2 - from2 ==  2)           // special short castle.
      {
       if         (figure (from2) == KING)  return  WHT_SHT_CASTLE;
       else if    (figure (from2) ==-KING)  return  BLK_SHT_CASTLE;
      }

      if      (from2 - to2 == 2)            // special long castle.
      {
       if         (figure (from2) == KING) return  WHT_LNG_CASTLE;
       else if    (figure (from2) ==-KING) return  BLK_LNG_CASTLE;
      }

      // A pawn moving diagonally onto an empty square is en passant.
      if      (figure (to2)  == EMPTY)      // special "en passant" capture.
          if      ((to2 - from2) % 10 != 0)
              if         (figure (from2) ==  PAWN) return  WHT_EP;
              else if    (figure (from2) == -PAWN) return  BLK_EP;

      return 0;
   }

  /**
    * Returns a string describing the move from a square value.
    */
   public String fromString (int from)
   {
      // Inverse of getFrom: 85 gives 'e' and '2'.
      return    ""                                // from or to.
             +  (char) (96 + from % 10)           // from string.
             +  (char) (58 - from / 10)  ;
   }

  /**
    * Returns a string describing the move to a square value.
    */
   public String toString(int to)
   {
      return    ""                                // from or to.
             +  (char) (96 + to % 10)            // to string.
             +  (char) (58 - to / 10)    ;
   }

  /**
    * Returns a string describing a move from a square value to another.
    */
   public String moveString(int from,int to)
   {                                              // move string
      return  fromString (from) + toString (to) ;
   }

  /**
    * Translates the move to string and checks for promotion.
    */
   public String xMoveString(int from,int to,int spec)
   {
      String moveStr = moveString (from,to);     // move part of the move string.

      // Each move becomes 6 characters: square pair plus "ep", a promotion letter and a space, or
      // two spaces. Castle codes (1 to 4) fall under KNIGHT and get spaces.
      if     (Math.abs (spec) == WHT_EP )        // special "en passant"
          return moveStr + "ep";                 // capture moveString.

      else if (Math.abs (spec) == BLK_EP )       // special "en passant"
          return moveStr + "ep";                 // capture moveString.

      else if (Math.abs(spec) < KNIGHT )         // no promotion.
          return moveStr + "  ";

      else                                       // promotion piece.
          return moveStr + symbol (Math.abs (spec))  + " ";
   }

  /**
    * Returns promotion piece string, if the move is promotion.
    */
   public String isPromotion (String move)
   {
      // Mirrors the promotion test in setMove.
      if     (figure  (getFrom (move)) ==   PAWN
              && ((getTo (move)) < whtPrmRow || board [getTo (move) - prmAhd] == BORDER))
          return prmPiece;

      else if (figure  (getFrom (move)) ==  -PAWN
              && ((getTo (move)) > blkPrmRow || board [getTo (move) + prmAhd] == BORDER))
          return prmPiece;

      else  return "";
   }

  /**
    * Checks whether the move is legal for the side to move.
    */
   public boolean isLegal (String move)
   {
      boolean isLegal = false;

      // Pseudo-legal moves for the side to move go to table 1. A matching move is made, the own
      // king is tested, and the move is undone.
      int totalMove = generateMoves (colorToMove,1);

      for (int moveCount = totalMove; moveCount > 0; moveCount--)

          if (from [1][moveCount-1]       == getFrom (move) &&
              to   [1][moveCount-1]       == getTo (move)   &&
              specify [1][moveCount-1]    == getSpecify (move))

          {  moveForward (1,moveCount-1);

             // The last matching entry decides; the promotion piece in specify separates otherwise
             // equal moves.
             isLegal = ! threat (-colorToMove, kingPsn (colorToMove));

             moveBack (1,moveCount-1);
          }

      return isLegal;
   }

  /**
    * Checks whether the move is in coordinate notation.
    */
   public boolean isCoNMove (String move)
   {
      if (move.length() < 4) return false;

      return   (move.charAt (0) >= 'a' && move.charAt (0) <= 'h') &&
              (move.charAt (1) >= '1' && move.charAt (1) <= '8') &&
              (move.charAt (2) >= 'a' && move.charAt (2) <= 'h') &&
              (move.charAt (3) >= '1' && move.charAt (3) <= '8') ; 
   }

  /**
    * Checks whether the move is in standard algebraic notation.
    */
   public boolean isSANMove (String move)
   {
      int destPsnIdx;
      String destPsn          = null;

      // Short strings holding a castle sign count as SAN, with either zeros or capital O.
      if     (move.trim().length() <= 5)                             // Standard algebraic notation for giving :
          if ( move.indexOf ("0-0") != -1)   return true;            // short and long castle.
          else
          if ( move.indexOf ("O-O") != -1)   return true;            // note the capital "O".

      // Scans from the end for a file-rank pair. The index is decremented once more after the
      // match, so less than 4 means the square starts at index 4 or earlier.
      for    (destPsnIdx = move.length() - 2;
              destPsn == null && destPsnIdx > -1; destPsnIdx--)      // get 2 letters for destination, and move.
      {
          if (move.charAt(destPsnIdx + 1) >= '1' && move.charAt(destPsnIdx + 1) <= '8' &&
              move.charAt(destPsnIdx) >= 'a' && move.charAt(destPsnIdx) <= 'h')
                destPsn = move.substring (destPsnIdx,destPsnIdx + 2);
      }                                                                           

      return destPsn != null && destPsnIdx < 4;
   }

  /**
    * Performs a move given in standard algebraic notation.
    */
   public boolean moveSANMove (String move)
   {
      String piece   = move.substring (0,1);                          // moving piece.
      String promote = move.substring (move.length() - 1);            // promotion piece.

      // A trailing check sign or '=' is skipped to reach the promotion letter.
      if     (promote.charAt (0) < '0' || promote.charAt (0) == '=')  // skip a trailing sign.
          promote = "" + move.charAt (move.length() - 2);

      if     (promote.charAt (0) < 'A' || promote.charAt (0) > 'Z')
          promote = "";

      if     (piece.charAt (0) < 'A' || piece.charAt (0) > 'Z')       // no piece letter means pawn.
          piece = "P";

      // "O-O-O" contains "O-O", so the long castle is tested first and excludes the short one.
      boolean castleLong  =  move.indexOf ("O-O-O") != -1 || move.indexOf ("0-0-0") != -1;
      boolean castleShort = (move.indexOf ("O-O")   != -1 || move.indexOf ("0-0")   != -1) && !castleLong;

      String destPsn = null;
      String fromPsn = null;

      // The destination square is found first, scanning from the end. Further left, a file, a rank
      // or a whole square narrows the from square.
      for    (int fromPsnIdx = move.length() - 2;
              (fromPsn == null || destPsn == null) && fromPsnIdx > -1; fromPsnIdx--)
      {
              if (destPsn != null)                                  // destination found, look for the from part,
              {                                                     // ex: cxd4, Rad1, R1a3.

                    if   (move.charAt (fromPsnIdx) >= 'a' &&               // file of the from square,
                          move.charAt (fromPsnIdx) <= 'h')                 // ex: exd4.
                        fromPsn = move.substring (fromPsnIdx,fromPsnIdx + 1);

                    else if (move.charAt (fromPsnIdx) >= '1' &&            // rank, or whole square,
                             move.charAt(fromPsnIdx) <= '8')               // of the from position.
                    {
                            // A rank preceded by a file forms a whole from square, as in "Qh4e1".
                            if (move.charAt(fromPsnIdx - 1) >= 'a' &&
                                move.charAt(fromPsnIdx - 1) <= 'h')
                                fromPsn = move.substring(fromPsnIdx - 1,fromPsnIdx + 1);
                            else
                                fromPsn = move.substring(fromPsnIdx,fromPsnIdx + 1);
                    }
              }
              else
              if            (move.charAt(fromPsnIdx + 1) >= '1' && move.charAt(fromPsnIdx + 1) <= '8' &&
                             move.charAt(fromPsnIdx) >= 'a' && move.charAt(fromPsnIdx) <= 'h')
                    destPsn = move.substring (fromPsnIdx, fromPsnIdx + 2);
      }

             // Each generated move is compared by destination, piece letter and promotion letter.
             // Non-promotion specify values map to an empty symbol, matching no letter.
             int totalMove  = generateMoves (colorToMove,1);

      for    (int moveCount    = totalMove; moveCount > 0; moveCount--)
      {
             String fromPsn2    = fromString (from [1][moveCount -1]);
             String destPsn2    = toString   (to   [1][moveCount -1]);
             String promote2    = symbol (Math.abs( specify [1][moveCount -1]));
             String piece2      = symbol (Math.abs( board [from [1][moveCount -1]]));

             // Castles are replayed in coordinate form with the king on e1 or e8.
             if     (castleShort && specify [1][moveCount -1] == BLK_SHT_CASTLE)
               return moveIt ("e8g8  ");

             if     (castleShort && specify [1][moveCount -1] == WHT_SHT_CASTLE)
               return moveIt ("e1g1  ");

             if     (castleLong  && specify [1][moveCount -1] == BLK_LNG_CASTLE)
               return moveIt ("e8c8  ");

             if     (castleLong  && specify [1][moveCount -1] == WHT_LNG_CASTLE)
               return moveIt ("e1c1  ");

             if     (destPsn2.equals (destPsn) && piece2.equals (piece) &&
                     promote2.equals (promote) &&
                    (fromPsn == null || (fromPsn2).indexOf (fromPsn)  != -1))
               if (moveIt (fromPsn2 + destPsn2 + promote2 + "  ")) return true;  // a pinned match is passed.
      }
	   return false;                                                     // illegal move.
   }

  /**
    * Moves a piece from one square to another, if the move is valid.
    */
   public boolean moveCoNMove (String move)
   {
      // getSpecify reads index 4, so callers pad coordinate moves with spaces.
      if ( move.length() >= 5)
      {
      from [0][1]                = getFrom (move);
      to   [0][1]                = getTo (move);
      specify [0][1]             = getSpecify (move);

      if ( !isLegal (move)) return false;                // no move is performed.

      // isLegal must run before the flip, since it generates moves for colorToMove.
      colorToMove                = -colorToMove;

      moveForward (0,1);

      // Playing a move drops any later moves kept for history browsing.
      historyPtr = movePtr;                              // history "cut square"

      return true;
      }

      else return false;
   }

  /**
    * Moves a piece from one square to another, whether the move is in CoN or SAN.
    */
   public boolean moveIt (String move)
   {
      if (isCoNMove (move))                              // engine notation.
          return moveCoNMove (move);

      else
      if (isSANMove (move))                              // Standard algebraic notation.
          return moveSANMove (move.trim ());

      else return false;
   }

  /**
    * Moves the board from start to end according to the move string.
    */
   public void moveGame(String move)
   {
      int idx = 0;
      int idx2;
      // Padding lets the lookahead up to idx + 7 stay inside the string.
      String moveStr = move + "        ";
      String target;

      // A token starts at "0-" or at any character above 'A': file letters, piece letters and 'O'.
      while     (idx < moveStr.length())
          if ( (moveStr.charAt (idx)==  '0' && moveStr.charAt (idx + 1) == '-')
                || moveStr.charAt (idx) > 'A')
          {
              if (moveStr.charAt (idx + 1) == 'p')       // skip the "ep" sign.
                  idx += 2;

              else
              {                                          // get 4 chars, such as (c2d4)
                  target = moveStr.substring(idx, idx + 4);


                  if (isCoNMove (target))
                  {
                    idx += 4;

                    // After a 4-character coordinate move, the next character is kept when it is
                    // at most 'Z'. That covers a promotion letter as well as a space.
                    if (idx < moveStr.length() && moveStr.charAt(idx) <= 'Z')
                           target += moveStr.charAt (idx++);
                  }
                  else
                  if (moveStr.charAt (idx + 2) == ' ')
                  {
                      // Otherwise the token runs to the first space within 2 to 7 characters.
                      // Replay stops at the first move rejected.
                      idx2        = idx;
                      idx += 2 ;
                      target      = moveStr.substring(idx2, idx);
                  }
                  else
                  if (moveStr.charAt (idx + 3) == ' ')
                  {
                      idx2        = idx;
                      idx += 3 ;
                      target      = moveStr.substring(idx2, idx);
                  }
                  else
                  if (moveStr.charAt (idx + 4) == ' ')
                  {
                      idx2        = idx;
                      idx += 4 ;
                      target      = moveStr.substring(idx2, idx);
                  }
                  else
                  if (moveStr.charAt (idx + 5) == ' ')
                  {
                      idx2        = idx;
                      idx += 5 ;
                      target      = moveStr.substring(idx2, idx);
                  }
                  else
                  if (moveStr.charAt (idx + 6) == ' ')
                  {
                      idx2        = idx;
                      idx += 6 ;
                      target      = moveStr.substring(idx2, idx);
                  }
                  else
                  if (moveStr.charAt (idx + 7) == ' ')
                  {
                      idx2        = idx;
                      idx += 7 ;
                      target      = moveStr.substring(idx2, idx);
                  }

      // now call moveIt when target is ready

              if (!moveIt (target + "  " )) break;
              }
          }
          else idx++;
   }

  /**
    * Returns the symbol character of a piece.
    */
   public String symbol (int piece)
   {
      if      ( piece == PAWN)     return "P";
      else if ( piece ==-PAWN)     return "p";

      else if ( piece == KNIGHT)   return "N";
      else if ( piece ==-KNIGHT)   return "n";

      else if ( piece == BISHOP)   return "B";
      else if ( piece ==-BISHOP)   return "b";

      else if ( piece == ROOK)     return "R";
      else if ( piece ==-ROOK)     return "r";

      else if ( piece == QUEEN)    return "Q";
      else if ( piece ==-QUEEN)    return "q";

      else if ( piece == KING)     return "K";
      else if ( piece ==-KING)     return "k";
      else                         return "";
   }

  /**
    * Returns a string describing the moves played since the last irreversible move.
    */
   public String repeatString()
   {
      int idx;
      String repeatStr   = "";

                 // Only positions since the last capture or pawn move can repeat, so the window is
                 // at most hmClock plies, and no more than the plies this game holds.
                 int legalMoves = Math.min (hmClock[movePtr], movePtr - historyBgn);

      // If the oldest position in the window had an en passant square, it differs from the later
      // ones, so it is dropped.
      if         (legalMoves   > 0 && epFlag [movePtr - legalMoves] != 0)
          --legalMoves;

      // A position from before a castle right was lost differs from the current one. So the window
      // is also cut to the plies made after each lost right (counter minus 1).
      if          (whtShtCstl  != 0)
                  legalMoves = Math.min (legalMoves, whtShtCstl - 1);

      if          (whtLngCstl   != 0)
                  legalMoves = Math.min (legalMoves, whtLngCstl - 1);

      if          (blkShtCstl   != 0)
                  legalMoves = Math.min (legalMoves, blkShtCstl - 1);

      if          (blkLngCstl   != 0)
                  legalMoves = Math.min (legalMoves, blkLngCstl - 1);
                                          
      // Each ply adds two 4-character entries, "b" or "e" plus piece symbol plus square: 8
      // characters per ply.
      for         (idx          = movePtr - legalMoves; idx     < movePtr      ; idx++)

            repeatStr += "b" + symbol (history [idx][4]) + fromString(history[idx][0])

                  +      "e" + symbol (history [idx][4]) + toString  (history[idx][1]);

      return repeatStr;
   }

  /**
    * Checks for third repetition rule.
    */
   public int thirdRepetition(String repeat)
   {
      int idx;
      int idx2 = 0;

      // Fewer than 32 characters means fewer than 4 plies, which is too short for any repetition.
      if (repeat.length() < 32) return 0;

      // Walking back in 4-character steps, each begin entry is paired with the last end entry of
      // the same piece on the same square, and vice versa. Both are overwritten with "----". An
      // entry with no partner means pieces did not return, so no repetition is counted.
      for (idx = repeat.length() - 4; idx > 0; idx -= 4)

          if      ("----".equals (repeat.substring (idx,idx+4)))
                  continue;

          else if (repeat.charAt (idx) == 'b' &&
                  (idx2 = repeat.lastIndexOf ("e" + repeat.substring (idx + 1,idx + 4))) == -1)
                  return 0;

          else if (repeat.charAt (idx) == 'e' &&
                  (idx2 = repeat.lastIndexOf ("b" + repeat.substring (idx + 1,idx + 4))) == -1)
                  return 0;

          else
          {
             // mark the matching begin and end entries as used.
                   repeat = repeat.substring (0         , idx2  )
                         + "----"
                         + repeat.substring (idx2 + 4   , idx   )
                         + "----"
                         + repeat.substring (idx  + 4          ) ;

             // When every entry from the first blank to the end is paired and that span is a
             // multiple of 16 characters (two plies), the position there equals the current one.
             // The earlier part is then searched for more. Example: knights going out and back for
             // both sides give 32 characters, all paired, result 1.
             if           (repeat.lastIndexOf ('e') < repeat.indexOf ('-') &&
                           repeat.lastIndexOf ('b') < repeat.indexOf ('-') &&
                           (repeat.length() - repeat.indexOf ('-')) % 16 == 0)
               return 1 +  thirdRepetition (repeat.substring (0, repeat.indexOf ('-')));
          }

      return 0;
   }

  /**
    * Tests whether the game is finished and returns reason.
    */
   public String gameEnd()
   {
      // While browsing earlier positions, no result is reported.
      if     (movePtr  < historyPtr)                                                // browsing the history
          return  "";

      // Two earlier matches of the current position mean it occurs a third time.
      if     (thirdRepetition (repeatString()) == 2)
          return "THIRD REPETITION";

      // 100 plies without capture or pawn move.
      if     (hmClock[movePtr] >= 100)                                              // fifty move rule
          return "FIFTY MOVES";

      boolean mate       =true;
      int totalMove   = generateMoves(colorToMove,1);
                 
      // Stops at the first move that leaves the own king unattacked. With no such move, it is mate
      // if in check and stalemate otherwise.
      for (int moveCount = totalMove; mate && moveCount > 0; moveCount--)           
          {
            moveForward (1, moveCount - 1);
            mate = threat (-colorToMove,kingPsn (colorToMove));
            moveBack (1, moveCount - 1);
          }

      if     (mate)
             if     (threat (-colorToMove,kingPsn (colorToMove)))
                return  "MATE";
             else
                return "STALEMATE";

      int whiteMinor = 0;                                               
      int blackMinor = 0;

      // Any pawn, rook or queen, or a second minor piece for one side, means play continues.
      // Bishops and knights both count as minor.
      for    (int psn = 21; psn < 99; psn++)                                            // insufficient material : kings and
             if (Math.abs(board[psn]) != KING)                                       // at most one minor piece each side.
             if (Math.abs(board[psn]) == PAWN)                                       // any pawn implies enough material.
                 return "";                                                          // any major piece implies enough material.
             else
             if (Math.abs(board[psn]) >= ROOK)
                 return "";
             else
             if (board[psn] >=  KNIGHT && ++whiteMinor > 1)
                 return "";
             else
             if (board[psn] <= -KNIGHT && ++blackMinor > 1)
                 return "";

      return "MATERIAL";
   }

  /**
    * Returns all moves as a string.
    */
   public String gameString(boolean PGN)
   {
      String pgnStr = "";

      // The local copy shadows the field, so the field is left unchanged.
      for (int historyBgn = this.historyBgn; historyBgn < movePtr; historyBgn++)
          if   (!PGN)
                pgnStr +=   moveString(history[historyBgn][0],history[historyBgn][1]);
          else
                pgnStr += xMoveString(history[historyBgn][0],history[historyBgn][1],history[historyBgn][2]);

      return pgnStr;
   }

  /**
    * Moves the pieces to the previous position in history list.
    */
   public void moveBackInHistory()
   {
      if (movePtr > historyBgn)
      {
          // Slot 0 of table 0 is used for browsing. The captured piece comes from history, since
          // moveBack restores it from the piece table.
          from    [0][0] = history[movePtr - 1][0];
          to      [0][0] = history[movePtr - 1][1];
          specify [0][0] = history[movePtr - 1][2];
          piece   [0][0] = history[movePtr - 1][3];

          moveBack    (0,0);

          colorToMove = -colorToMove;
      }
   }

  /**
   * Moves the pieces to the next position in history list.
   */
   public void moveForwardInHistory()
   {
      if (movePtr  < historyPtr)
      {
          from    [0][0] = history[movePtr][0];
          to      [0][0] = history[movePtr][1];
          specify [0][0] = history[movePtr][2];
          piece   [0][0] = history[movePtr][3];

          moveForward (0,0);

       colorToMove = -colorToMove;
      }
   }

  /**
   * Moves the pieces to the previous position in history list,
   * until reaches the beginning of the history.
   */
   public void beginOfHistory()
   {
      while (movePtr  > historyBgn)
         moveBackInHistory();
   }

  /**
   * Moves the board to the next position in history list,
   * until the board arrives to the end of the history.
   */
   public void endOfHistory()
   {
      while (movePtr  < historyPtr)
         moveForwardInHistory();
   }

  /**
    * Returns the value of the figure on a square.
    */
   public int figure(int psn)
   {
      // Squares outside 20 to 99 count as border, so computed squares off the array never index
      // it.
      if   ( psn   < 20 || psn > 99) return BORDER;

      else return board[psn];
   }

  /**
    * Returns the square of the king (color: 1=WHITE, -1=BLACK).
    */
   public int searchKing( int color )
   {
      for (int psn = 20; psn < 99; psn++)
          if (board[psn] == color *KING)
              return psn;

      // 0 is a border square when no king is found.
      return 0;
   }

  /**
    * Returns the position of the white/black king.
    */
   public int kingPsn(int color)
   {
      if      (color == WHITE)
              return whtKingPsn;
      else
              return blkKingPsn;
   }

  /**
   * Tests if the location is threatened by the specified color.
   */
   public boolean threat( int color, int loc)
   {
      int newLoc;

      if  (color == WHITE)
      {
         // threat takes the attacking color. White pawns capture toward lower squares, so a white
         // pawn attacking loc sits at loc + 9 or loc + 11.
         if ( board [loc + 9 ] == PAWN ) return true;

         if ( board [loc +11 ] == PAWN ) return true;

         for (int dir  = 0; dir < 4; dir++)
          {
              newLoc = loc;
              // Step until the square is not EMPTY: a piece, or BORDER, which stops every ray.
              do
                  newLoc +=  rookDrc[dir];            // step until occupied.
              while (board [newLoc] == EMPTY);

              if  (board [newLoc] == ROOK  ) return true;
              if  (board [newLoc] == QUEEN) return true;

              newLoc = loc;
              do
                  newLoc +=  bishopDrc[dir];          // step until occupied.
              while (board [newLoc] == EMPTY);

              if  (board [newLoc] == BISHOP) return true;
              if  (board [newLoc] == QUEEN ) return true;
          }

      // A quick test: the king can only be adjacent when the index difference is below 12. It
      // relies on whtKingPsn and blkKingPsn being current.
      if        (whtKingPsn - loc < 12 && loc - whtKingPsn < 12)
          for   (int dir = 0;dir < 8; dir++)
              if ( board [loc + kingDrc [dir]] == KING)
                  return true;

      // Two border rows above and below keep the ±21 knight jumps inside the 120-entry array.
      for (int dir = 0; dir < 8; dir++)
          if  (board [loc + knightDrc[dir]] == KNIGHT)
              return true;
      }
      else
      {
      if  ( board [loc - 9 ] ==-PAWN ) return true;

      if  ( board [loc -11 ] ==-PAWN ) return true;

         for   (int dir  = 0; dir < 4; dir++)
          {
                 newLoc = loc;
                 do
                     newLoc +=  rookDrc[dir];
                 while (board [newLoc] == EMPTY);

                 if       (board [newLoc] ==-ROOK  )
                     return true;

                 if       (board [newLoc] ==-QUEEN  )

                     return true;

                 newLoc = loc;
                 do
                     newLoc +=  bishopDrc[dir];
                 while (board [newLoc] == EMPTY);

                 if       (board [newLoc] ==-BISHOP )

                     return true;

                 if       (board [newLoc] ==-QUEEN )

                     return true;
          }

      if        (loc - blkKingPsn < 12 && blkKingPsn - loc < 12)

          for   (int dir = 0;dir < 8; dir++)
              if         (board   [loc + kingDrc [dir]] == -KING)

                  return  true;

      for (int  dir = 0; dir < 8; dir++)
          if    (board   [loc + knightDrc [dir]] == -KNIGHT)

              return    true;
      }

      return false;
   }

  /**
    * Adds a move, or one move per promotion piece, to the move table.
    */
   private int setMove(int table, int moveCount, int from, int to, int specify)
   {
      int newMove = moveCount;

      this.from    [table][newMove] = from;
      this.to      [table][newMove] = to;
      this.specify [table][newMove] = specify;

      // A pawn reaching the promotion row, or with border ahead, becomes one table entry per
      // allowed promotion piece. If prmPiece allows none, the move is dropped.
      if      (board   [from] == PAWN && (to < whtPrmRow || board   [to - prmAhd] ==  BORDER))
      {
          // The queen reuses the slot already filled above; every other promotion piece rewrites
          // from and to in its own slot.
          if      (prmQueen )
                   this.specify[ table][newMove++] = QUEEN;
          if      (prmRook  )
          {
                   this.from    [table][newMove] = from;
                   this.to      [table][newMove] = to;
                   this.specify [table][newMove++] = ROOK;
          }
          if      (prmBishop)
          {
                   this.from    [table][newMove] = from;
                   this.to      [table][newMove] = to;
                   this.specify [table][newMove++] = BISHOP;
          }
          if      (prmKnight )
          {
                   this.from    [table][newMove] = from;
                   this.to      [table][newMove] = to;
                   this.specify [table][newMove++] = KNIGHT;
          }
      }
      else
      if     (board [from] ==-PAWN && (to > blkPrmRow || board   [to + prmAhd] ==  BORDER))
      {
          if      (prmQueen )
                   this.specify [table][newMove++] = -QUEEN;

          if      (prmRook  )
          {
                   this.from    [table][newMove] = from;
                   this.to      [table][newMove] = to;
                   this.specify [table][newMove++] = -ROOK;
          }
          if      (prmBishop)
          {
                   this.from    [table][newMove] = from;
                   this.to      [table][newMove] = to;
                   this.specify [table][newMove++] = -BISHOP;
          }
          if      (prmKnight )
          {
                   this.from    [table][newMove] = from;
                   this.to      [table][newMove] = to;
                   this.specify [table][newMove++] = -KNIGHT;
          }
      }
      else

                   newMove++;

      // maxCapture keeps the best capture value. Score is the captured value, less the capturer's
      // value if the target square is defended. Example: a white pawn taking a defended black rook
      // scores 512 - 112 = 400.
      if  (board [to]  != EMPTY)
      {
            int score = - board [to];
            int fromValue=board[from];

            if  (fromValue > 0)
            {
                  if  (threat (BLACK,to)) score -= fromValue;
               }
            else
            {
                  if  (threat (WHITE,to)) score -= fromValue;
            }
      
            // Black scores are negative, so black keeps the minimum and white the maximum.
            if (fromValue > 0)
               this.maxCapture = Math.max (this.maxCapture,score);

            else
               this.maxCapture = Math.min (this.maxCapture,score);
      }
      return newMove;
   }

  /**
    * Generates the moves for a side (color = 1 for white and color = -1 for black),
    * without testing whether the own king is left in threat.
    */
   public int generateMoves(int color, int table)
   {
      int offset;
      int newMove2;
      int [] pieceDrc;
      int moveCount  = 0;
      // Reset here; setMove raises it during generation.
      maxCapture     = 0;

      // Multiplying by color makes the moving side's pieces positive; border and empty squares
      // match no case.
      for( int psn = 21; psn < 99; psn++)

      switch ( board[psn] * color)
      {           
         case  PAWN:   if   (color == WHITE)
                       {if  (board [psn -11 ] <=-PAWN)
                            moveCount = setMove(table,moveCount,psn,psn -11,0);

                        if  (board [psn - 9 ] <=-PAWN)
                            moveCount = setMove(table,moveCount,psn,psn - 9,0);

                        if   (board [psn - 10] == EMPTY)
                            moveCount = setMove(table,moveCount,psn,psn -10,0);

                          if   (!noEP)
                          {if    (psn -11 == epFlag [movePtr])
                                 moveCount = setMove(table,moveCount,psn,psn -11,WHT_EP);

                           else
                           if     (psn - 9 == epFlag [movePtr])
                                 moveCount = setMove(table,moveCount,psn,psn - 9,WHT_EP);
                          }

                         // Double step only from the row whose square two rows behind is border,
                         // which is the pawn's second rank.
                         if   (!noDbl && board [psn - 10] == EMPTY   &&
                                         board [psn - 20] == EMPTY   &&
                                         board [psn + 20] == BORDER  )
                            moveCount = setMove(table,moveCount,psn,psn -20,0);

                       }
                       else
                       {
                         // Black mirrors white, moving toward higher squares; ">= PAWN" means a
                         // white piece.
                         if     (board [psn +11 ] >= PAWN)
                            moveCount = setMove(table,moveCount,psn,psn +11,0);

                         if     (board [psn + 9 ] >= PAWN)
                            moveCount = setMove(table,moveCount,psn,psn + 9,0);

                         if     (board [psn + 10] == EMPTY)
                            moveCount = setMove(table,moveCount,psn,psn +10,0);

                         if     (! noEP)
                         {if    (psn +11 == epFlag [movePtr])
                                 moveCount = setMove(table,moveCount,psn,psn +11,BLK_EP);

                          else
                          if    (psn + 9 == epFlag [movePtr])
                                 moveCount = setMove(table,moveCount,psn,psn + 9,BLK_EP);
                         }
                         if   (!noDbl && board [psn + 10] == EMPTY   &&
                                         board [psn + 20] == EMPTY   &&
                                         board [psn - 20] == BORDER  )
                            moveCount = setMove(table,moveCount,psn,psn +20,0);
                       }
                     break;

         case  KNIGHT: for( int knightVal = 0; knightVal < 8; knightVal++)
                           if(board[psn + knightDrc[knightVal]] == EMPTY       ||
                           board[psn + knightDrc[knightVal]] * -color >= PAWN)
                       moveCount = setMove(table,moveCount,psn,psn + knightDrc[knightVal],0);
                       break;

         case  BISHOP:
         case  ROOK:
         case  QUEEN:  if(color * board[psn] == QUEEN)
                       {   pieceDrc = queenDrc;  newMove2 = 8; }

                  else if(color * board[psn] == BISHOP)
                       {   pieceDrc = bishopDrc; newMove2 = 4; }

                  else {   pieceDrc = rookDrc;   newMove2 = 4; }

                           for( int direction = 0; direction < newMove2; direction++)
                           {
                              offset = pieceDrc[direction];
                              // Adds a target if it is empty or an enemy piece, and keeps sliding
                              // only while the square just examined was empty.
                              do                                       // slide until a piece or the border is hit.
                              {
                                 if(board[psn + offset] == EMPTY || board[psn + offset] * -color >= PAWN)
                                    moveCount = setMove(table,moveCount,psn,psn + offset,0);
                                 offset += pieceDrc[direction];
                              }
                              while (board[psn + offset - pieceDrc[direction]] == EMPTY);
                           }
                       break;

         case  KING:   for( int kingValue = 0; kingValue < 8; kingValue++)
                           if(board[psn + kingDrc[kingValue]] == EMPTY       ||
                           board[psn + kingDrc[kingValue]] * -color >= PAWN)
                       moveCount = setMove(table,moveCount,psn,psn + kingDrc[kingValue],0);

                      if  (color == WHITE)
                      {
                       if   (whtShtCstl == 0)
                       {
                            // Walk right from the king over empty squares. Squares before the
                            // king's short-castle target must also be unattacked, while squares
                            // from that target on only need to be empty. With the king on 95 and
                            // rook on 98, 96 must be empty and unattacked, and 97 only empty here.
                            // A king landing in check is rejected by the own-king test in isLegal
                            // and gameEnd.
                            for (newMove2 = whtKngIPsn + 1;
                                board[newMove2] == EMPTY && (newMove2 >= whtCRKgPsn || !threat (BLACK,newMove2));
                                newMove2++) ;
                            // The walk must stop exactly on the castle piece's initial square, and
                            // the king may not castle out of check.
                            if (newMove2 == whtRCPIPsn)
                                if (!threat(BLACK,whtKngIPsn))
                                moveCount = setMove(table,moveCount,psn,psn + 2,WHT_SHT_CASTLE);
                       }
                       if   (whtLngCstl == 0)
                       {
                            for (newMove2 = whtKngIPsn - 1;
                                board[newMove2] == EMPTY && (newMove2 <= whtCLKgPsn || !threat (BLACK,newMove2));
                                newMove2-- ) ;
                            if (newMove2 == whtLCPIPsn)
                                if (!threat(BLACK,whtKngIPsn))
                                moveCount = setMove(table,moveCount,psn,psn - 2,WHT_LNG_CASTLE);
                       }
                      }
                      else
                      {
                       if   (blkShtCstl == 0)
                       {
                            for (newMove2 = blkKngIPsn + 1;
                                board[newMove2] == EMPTY && (newMove2 >= blkCRKgPsn || !threat (WHITE,newMove2));
                                newMove2++ ) ;
                            if (newMove2 == blkRCPIPsn)
                                if (!threat(WHITE,blkKngIPsn))
                                moveCount = setMove(table,moveCount,psn,psn + 2,BLK_SHT_CASTLE);
                       }
                       if   (blkLngCstl == 0)
                       {
                             for (newMove2 = blkKngIPsn - 1;
                                board[newMove2] == EMPTY && (newMove2 <= blkCLKgPsn ||
                                             !threat (WHITE,newMove2));
                                newMove2-- ) ;
                             if (newMove2 == blkLCPIPsn)
                                if (!threat(WHITE,blkKngIPsn))
                                moveCount = setMove(table,moveCount,psn,psn - 2,BLK_LNG_CASTLE);
                       }
                      }
                      break;

         default:      break;
      }

      return moveCount;
   }
   
  /**
   * Makes the move stored at [table][k] on the board.
   */
   public void moveForward (int table, int k)
   {
      int from     = this.from    [table][k];
      int to       = this.to      [table][k];
      int specify  = this.specify [table][k];

      epFlag [movePtr+1] = 0;                        // a castle leaves no en passant square.

      // Both initial squares are cleared before the targets are set, so no piece is wiped when a
      // target equals an initial square. Castles capture nothing, so piece is EMPTY.
      if      (specify == WHT_SHT_CASTLE)
      {
              board[whtRCPIPsn] = EMPTY;
              board[whtKngIPsn] = EMPTY;

              this.piece[table][k] = EMPTY;

              board[whtCRKgPsn] = KING;
              board[whtCRCPPsn] = castlePiece;

              whtCastle   = true;
              whtKingPsn  = whtCRKgPsn;
      }
      else
      if          (specify == WHT_LNG_CASTLE)
      {
              board[whtLCPIPsn] = EMPTY;
              board[whtKngIPsn] = EMPTY;

              this.piece[table][k] = EMPTY;

              board[whtCLKgPsn] = KING;
              board[whtCLCPPsn] = castlePiece;

              whtCastle  = true;
              whtKingPsn = whtCLKgPsn;
      }
      else
      if          (specify == BLK_SHT_CASTLE)
      {
              board[blkRCPIPsn] = EMPTY;
              board[blkKngIPsn] = EMPTY;

              this.piece[table][k] = EMPTY;

              board[blkCRKgPsn] =-KING;
              board[blkCRCPPsn] =-castlePiece;

              blkCastle  = true;
              blkKingPsn = blkCRKgPsn;
      }
      else
      if          (specify == BLK_LNG_CASTLE)
      {
              board[blkLCPIPsn] = EMPTY;
              board[blkKngIPsn] = EMPTY;

              this.piece[table][k] = EMPTY;

              board[blkCLKgPsn] =-KING;
              board[blkCLCPPsn] =-castlePiece;

              blkCastle  = true;
              blkKingPsn = blkCLKgPsn;
      }
      else
      {
          this.piece[table][k] = board[to];
          board[to]            = board[from];
          board[from]          = EMPTY;

          // A double pawn step sets the square it skipped as the en passant square for the next
          // position. Example: white e2 (85) to e4 (65) gives 75.
          if  (board[to] == PAWN && from - to == 20)
            epFlag [movePtr+1] = to + 10;

          else
          if (board[to] ==-PAWN && to - from == 20)
            epFlag [movePtr+1] = to - 10;

          else
            epFlag [movePtr+1] = 0;

          // King moves update the cached king square. Otherwise specify places the promoted piece
          // or removes the pawn taken en passant. Example: black e7-e5 gives epFlag 45; white
          // captures onto 45 and the pawn on 55 = 45 + 10 is removed.
          if  (from == whtKingPsn)
              whtKingPsn = to;
          else
          if  (from == blkKingPsn)
              blkKingPsn = to;
          else
          if  (specify != 0)

                 if (specify >= KNIGHT)
                     board[to] = specify;
                 else if (specify <= -KNIGHT)
                     board[to] = specify;

                 else if(specify == WHT_EP)
                     board[epFlag[movePtr] + 10] = EMPTY;

                 else if(specify == BLK_EP)
                     board[epFlag[movePtr] - 10] = EMPTY;
      }

      // Counts consecutive captures ending at the new position.
      if  (this.piece[table][k] == EMPTY)

            captures [movePtr+1] = 0;
      else
            captures [movePtr+1] = captures [movePtr] + 1;

      // Plies since the last capture or pawn move; board[to] is read after the move, so a
      // promotion is told by specify.
      if         (this.piece[table][k] == EMPTY && board [to] != PAWN && board [to] != -PAWN
                  && Math.abs (specify) < KNIGHT)
                  hmClock  [movePtr+1]   =  hmClock [movePtr] + 1;
      else
                  hmClock  [movePtr+1]   =  0;

      // Castle counters are 0 while the right is held. A move that starts on the king's or castle
      // piece's initial square, or lands on that piece's square, lifts the counter to 1. From then
      // on every move adds 1, so the value minus 1 counts the plies made after the right was lost.
      if  (whtShtCstl  > 0 || from == whtKngIPsn ||from == whtRCPIPsn || to == whtRCPIPsn)
           whtShtCstl++;                                              // Interval to short castle counter.

      if  (whtLngCstl  > 0 || from == whtKngIPsn || from == whtLCPIPsn || to == whtLCPIPsn)
           whtLngCstl++;                                              // Interval to long castle counter.

      if  (blkShtCstl  > 0 || from == blkKngIPsn || from == blkRCPIPsn || to == blkRCPIPsn)
           blkShtCstl++;                                              // Interval to short castle counter.

      if  (blkLngCstl  > 0 || from == blkKngIPsn || from == blkLCPIPsn || to == blkLCPIPsn)
           blkLngCstl++;                                              // Interval to long castle counter.

      // The history row keeps everything needed to replay or undo: 0 from, 1 to, 2 specify, 3
      // captured piece, 4 piece on the target after the move.
      history [movePtr][0]  = from;
      history [movePtr][3]  = this.piece[table][k];
      history [movePtr][1]  = to;
      history [movePtr][4]  = board[to];
      history [movePtr][2]  = specify;

      movePtr++;
   }

  /**
   * Takes back the move stored at [table][k].
   */
   public void moveBack ( int table, int k )
   {
      int from     = this.from    [table][k];
      int to       = this.to      [table][k];
      int specify  = this.specify [table][k];

      // Targets are cleared before the initial squares are set, the reverse of moveForward, for
      // the same overlap reason.
      if          (specify == WHT_SHT_CASTLE)
      {
              board[whtCRKgPsn] = EMPTY;
              board[whtCRCPPsn] = EMPTY;
              board[whtKngIPsn] = KING;
              board[whtRCPIPsn] = castlePiece;

              whtCastle  = false;
              whtKingPsn = whtKngIPsn;
      }
      else
      if           (specify == WHT_LNG_CASTLE)
      {
              board[whtCLKgPsn] = EMPTY;
              board[whtCLCPPsn] = EMPTY;
              board[whtKngIPsn] = KING;
              board[whtLCPIPsn] = castlePiece;

              whtCastle  = false;
              whtKingPsn = whtKngIPsn;
      }
      else
      if           (specify == BLK_SHT_CASTLE)
      {
              board[blkCRKgPsn] = EMPTY;
              board[blkCRCPPsn] = EMPTY;
              board[blkKngIPsn] =-KING;
              board[blkRCPIPsn] =-castlePiece;

              blkCastle  = false;
              blkKingPsn = blkKngIPsn;
      }
      else
      if           (specify == BLK_LNG_CASTLE)
      {
              board[blkCLKgPsn] = EMPTY;
              board[blkCLCPPsn] = EMPTY;
              board[blkKngIPsn] =-KING;
              board[blkLCPIPsn] =-castlePiece;

              blkCastle  = false;
              blkKingPsn = blkKngIPsn;
      }
      else
      {
           board[from] = board[to];
           board[to]   = this.piece[table][k];

           // En passant restore reads epFlag[movePtr - 1], the square of the position before this
           // move, since movePtr is still past it here.
           if (to == whtKingPsn)
               whtKingPsn = from;
           else
           if (to == blkKingPsn)
               blkKingPsn = from;
           else
           if (specify != 0)
               if (specify >=  KNIGHT)
                   board[from] =  PAWN;
               else if (specify <= -KNIGHT)
                   board[from] = -PAWN;
               else   if      (specify == WHT_EP)
                   board[epFlag[movePtr - 1] + 10] =-PAWN;
               else if (specify == BLK_EP)
                   board[epFlag[movePtr - 1] - 10] = PAWN;
      }

      // This mirrors the increments in moveForward. Undoing the move that took a counter from 0 to
      // 1 brings it back to 0, which restores the castle right.
      if   (whtShtCstl  > 0) whtShtCstl--;                            // Interval to short castle counter.

      if   (whtLngCstl  > 0) whtLngCstl--;                            // Interval to long castle counter.

      if   (blkShtCstl  > 0) blkShtCstl--;                            // Interval to short castle counter.

      if   (blkLngCstl  > 0) blkLngCstl--;                            // Interval to long castle counter.

      movePtr--;
   }

}
