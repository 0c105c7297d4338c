//    COMPUTER PLAY

public class Engine extends MateEngine {

Clock clock = new Clock();
Opening opening = new Opening();

/**
 * Search limits: maxTime is compared with clock.ticker() after each move at every ply, maxDepth
 * caps the deepening loop in chessMove, and maxExtend is how many plies past currentDepth the
 * capture-only extend may go.
 */
int maxTime = 50,
    maxDepth = 3,
    maxExtend = 5,
    move;

/**
 * Score of each root move, indexed like from[1] and to[1]. sort permutes it together with those
 * lists, so after a pass value[0] belongs to the best move and move indexes the current best.
 */
int [] value = new int [MAXPSN];

boolean stop;
/**
 * Number of root moves sort reorders: noMovesPlyOne after a full pass, or the root index being
 * searched when time ran out or stop was set.
 */
int stoppedAt;

/**
 * currentDepth is the nominal depth of the running pass; noMovesPlyOne is the size of the root
 * list built once in chessMove and reused by every pass.
 */
int currentDepth,
    noMovesPlyOne;

public int maxTime(){return maxTime;}
public int maxDepth(){return maxDepth;}
public int maxExtend(){return maxExtend;}
/**
 * Only sets a flag; alphaBeta checks it after each move at every ply and unwinds.
 */
public void stopSearch(){stop = true;}

public void setMaxDepth(int maxDepth){this. maxDepth = maxDepth;}
public void setMaxExtend(int maxExtend){this.maxExtend = maxExtend;}
public void setMaxTime(int maxTime){this.maxTime = maxTime;}

// -------------------------------------------------------------
   private void initOutput(){
plyOut=0;totalNoOut=0;valueOut=0;noOut=0; 
lineOut = "";nowOut = "";
   }
   
   /**
    * Publishes progress before a root move is searched: lineOut and valueOut give the best move so
    * far, nowOut gives the move at index, and noOut is its 1-based place among totalNoOut.
    */
   private void snapOutput(int index){
plyOut = currentDepth;
totalNoOut = noMovesPlyOne;
noOut = index + 1;
valueOut = value[move];
lineOut = moveString(from [1][move], to [1][move]);
nowOut = moveString(from [1][index], to [1][index]);
   }
   
//    ------------------------ EVALUATION ---------------------

   private int evaluatePosition(int color){
// Static score from white's side: piece values come signed from board[] and each positional term
// carries the piece's sign, so a positive score favours white whatever color is passed.
int sign = 0,
    score = 0;

// Scans rows 2 to 9 of the 10-wide board; white's home rank is 91-98 and white moves toward lower
// numbers, so sq - 10*sign is the square ahead of a piece.
for (int sq = 21; sq < 99; sq++){
   // sign is set only on occupied squares; empty and border squares go to default, so a stale sign
   // is never used.
   if (board[sq] >= PAWN) sign = 1;
   else if (board[sq] <= -PAWN) sign = -1;
   switch (board[sq]){
      case  -KING: case KING: score += board[sq]; // king
         if ((whtCastle == false) && ((whtShtCstl > 0) || (whtLngCstl > 0)))
            score -= 4;
         if ((whtCastle == false) && (whtShtCstl > 0) && (whtLngCstl > 0))
            score -= 8;
         if ((blkCastle == false) && ((blkShtCstl > 0) || (blkLngCstl > 0)))
            score += 4;
         if ((blkCastle == false) && (blkShtCstl > 0) && (blkLngCstl > 0))
            score += 8;   
         if (whtCastle == true) score += 8;    
         if (blkCastle == true) score -= 8;       
         // Shield: each of the three directions toward the enemy side (two diagonals and straight
         // ahead) earns 16 if a friendly piece stands on one of the listed squares.
         if ((figure(sq - 9 * sign)*sign >= PAWN)|| 
            (figure(sq - 19 * sign)*sign >= PAWN)) 
               score += sign * 16;  
         if ((figure(sq - 11 * sign)*sign >= PAWN) || 
             (figure(sq - 21 * sign)*sign >= PAWN))
               score += sign * 16;       
         if ((figure(sq - 10 * sign)*sign >= PAWN) || 
             (figure(sq - 20 * sign)*sign >= PAWN) || 
             (figure(sq - 30 * sign)*sign >= PAWN)) score += sign * 16; 
         break;
      case  -QUEEN: case QUEEN: score += board[sq]; // queen, penalised if out before the knights
         // sq < 80 means the white queen has left its two home rows while a knight still stands on
         // 92 or 97; the black test mirrors this with 40, 22 and 27.
         if ((sign == 1) && (sq < 80) && 
            ((board[92] == KNIGHT) || (board[97] == KNIGHT)))
            score -= 32;
         if ((sign == -1) && (sq > 40) && 
            ((board[22] == -KNIGHT) || (board[27] == -KNIGHT)))
            score += 32;
         break;
      case  -ROOK: case ROOK: // rook
         score += board[sq]; 
         // A rook on rows 2-3 of the enemy side gets 32. Files 1..8 then map through 8-|9-2*file|
         // to 1,3,5,7,7,5,3,1; for example file 4 gives 8-|9-8| = 7.
         if ((sign == 1) && (sq <= 40)) score += 32; 
         if ((sign == -1) && (sq >= 80)) score -= 32; 
         score += sign * (8-Math.abs(9-(sq%10)*2));
         // 16 when none of the four squares ahead on its file holds an own pawn, and 16 more when
         // one of them holds an own rook.
         if (((figure(sq - 10*sign) != sign*PAWN)&&(figure(sq - 20*sign) != sign*PAWN)&&
             (figure(sq - 30*sign) != sign*PAWN)&&(figure(sq - 40*sign) != sign*PAWN))) 
               score += sign * 16; 
         if (((figure(sq - 10*sign) == sign*ROOK)||(figure(sq - 20*sign) == sign*ROOK)||
             (figure(sq - 30*sign) == sign*ROOK)||(figure(sq - 40*sign) == sign*ROOK))) 
               score += sign * 16; 
         break;
      case  -BISHOP: case BISHOP: // bishop
         // File centrality counts once and the same curve over the row (sq/10 - 1, 1..8) counts
         // double, so a bishop on 55 gets 7 + 14.
         score += board[sq] + sign * (8-Math.abs(9 - (sq%10)*2)) + sign * ((8-Math.abs(9 - ((sq/10 - 1)*2))) << 1); 
         break;
      case  -KNIGHT: case KNIGHT: // knight, bonus when forking two or more major pieces
         score += board[sq]; 
         // Counts opposing pieces of at least rook value on the eight knight-jump squares. Two or
         // more earn 72, and both the file and row centrality count double.
         int count = 0;
         if (((-sign * board[sq-12]) >= ROOK) ) count++; 
         if (((-sign * board[sq-8]) >= ROOK) ) count++;
         if (((-sign * board[sq+12]) >= ROOK) ) count++;
         if (((-sign * board[sq+8]) >= ROOK) ) count++;
         if (((-sign * board[sq-21]) >= ROOK) ) count++;
         if (((-sign * board[sq-19]) >= ROOK) ) count++;
         if (((-sign * board[sq+21]) >= ROOK) ) count++;
         if (((-sign * board[sq+19]) >= ROOK) ) count++;
         if (count >= 2) score += sign * 72;
         score += sign * ((8-Math.abs(9 - ((sq%10)*2))) << 1) + 
                  sign * ((8-Math.abs(9 - ((sq/10 - 1)*2))) << 1); 
         break;
      case  -PAWN: case PAWN: score += board[sq]; // pawn
         // Pawns on the four centre squares earn 16 and on 43-46 or 73-76 earn 10. There is also
         // file centrality, plus 10 on files 4 and 5 when the square ahead is empty.
         if ((sq>=54)&&(sq<=55)||(sq>=64)&&(sq<=65)) score += sign * 16;
         if ((sq>=73)&&(sq<=76)||(sq>=43)&&(sq<=46)) score += sign * 10;
         score += sign * (8-Math.abs(9 - (sq%10)*2)); 
         if ((((sq%10) == 4) || ((sq%10) == 5)) && (board[sq - sign * 10] == EMPTY))
                score += sign * 10;  
         // 3 for an own pawn beside it or diagonally ahead; -20 when an own pawn is one to three
         // squares ahead on the same file.
         if ((figure(sq - 1) == sign*PAWN)|| (figure(sq + 1) == sign*PAWN)||
              (figure(sq - 9*sign) == sign*PAWN)||(figure(sq - 11*sign) == sign*PAWN)) 
          score += sign *  3;
         if (((figure(sq - 10*sign)==sign*PAWN)||(figure(sq - 20*sign)==sign*PAWN)||
             (figure(sq - 30*sign)==sign*PAWN))) score += sign * -20;
         break;
      default: break;
      }}
return score;
}

//     --------------- for alpha beta search ---------------

   private void sort(int color){
// Exchange sort of the first stoppedAt root moves with the best for color first, since values are
// compared times color. from, to and specify are swapped with value so the lists stay aligned.
int tmpScore = 0,tmpTo = 0,tmpFrom = 0,tmpSpecify;

for (int l = 0; l < stoppedAt - 1; l++)
   for (int m = l + 1; m < stoppedAt; m++) 
      if (value[l] * color < value[m] * color){
         tmpScore = value[l];
         value[l] = value[m];
         value [m] = tmpScore;
         tmpTo = to [1][l];
         to [1][l] = to [1][m];
         to [1][m] = tmpTo;
         tmpFrom = from [1][l];
         from [1][l] = from [1][m];
         from [1][m] = tmpFrom;
         tmpSpecify = specify [1][l];
         specify [1][l] = specify [1][m];
         specify [1][m] = tmpSpecify;
                  } 
}

   /**
    * Reorders the ply's moves in place: captures (non-empty target) go to the front, then moves
    * landing on files 3-6 of rows 4-7. Swapping does not keep the order within a group.
    */
   private void preHeuristics(int ply,int count){
int nextMove = 0,tmpTo = 0,tmpFrom = 0,tmpSpecify;
              
for (int l = 0; l < count; l++)
   if (board [to[ply][l]] != EMPTY){
      tmpTo = to [ply][l];
      to [ply][l] = to [ply][nextMove];
      to [ply][nextMove] = tmpTo;
      tmpFrom = from [ply][l];
      from [ply][l] = from [ply][nextMove];
      from [ply][nextMove] = tmpFrom;
      tmpSpecify = specify [ply][l];
      specify [ply][l] = specify [ply][nextMove];
      specify [ply][nextMove] = tmpSpecify;
      nextMove++;
      }
               
for (int l = nextMove; l < count; l++)
   if ((to [ply][l] % 10 > 2) && (to [ply][l] % 10 < 7) && 
       (to [ply][l] / 10 > 3) && (to [ply][l] / 10 < 8)){
      tmpTo = to [ply][l];
      to [ply][l] = to [ply][nextMove];
      to [ply][nextMove] = tmpTo;
      tmpFrom = from [ply][l];
      from [ply][l] = from [ply][nextMove];
      from [ply][nextMove] = tmpFrom;
      tmpSpecify = specify [ply][l];
      specify [ply][l] = specify [ply][nextMove];
      specify [ply][nextMove] = tmpSpecify;
      nextMove++;
      }
return;
}

// ------------------------- EXTEND -------------------------

   private int extend(int color, int alpha, int beta, int ply){
// Capture-only search past currentDepth. The static score is a floor the side to move can take and
// is returned at once if it already passes beta; alpha and beta are compared after multiplying by
// color and swap roles on each recursive call.
int staticEval = evaluatePosition(color);

if (color * staticEval > color * beta) return staticEval;
if (color * staticEval > color * alpha) alpha = staticEval;
// With currentDepth 3 and maxExtend 5, ply 8 goes on only when captures[movePtr] is odd, and ply 9
// and beyond always stop.
if (ply > currentDepth + maxExtend - 1)
   if ((ply > currentDepth + maxExtend) ||(captures[movePtr] % 2 == 0)) return staticEval;

int moveCount = generateMoves(color, ply);

// If the static score plus maxCapture beats beta by more than 33 for color, that sum is returned
// without searching.
if ((captures[movePtr] % 2 == 1) && (color * (staticEval + maxCapture - beta) > 33))
   return staticEval + maxCapture;
preHeuristics(ply,moveCount);

// Only captures are tried. Taking a king ends the line at 32000 minus ply, signed for the winner,
// so a shorter win scores higher.
for (int l = 0; l < moveCount; l++)
   if (board [to[ply][l]] != EMPTY){
      if (board [to[ply][l]] == KING) return -32000+ply;
      if (board [to[ply][l]] == -KING) return 32000-ply;
      moveForward(ply,l);
      int score = extend(-color, beta, alpha, ply+1);
      moveBack(ply,l);
      if ((color == 1) && (score > alpha)) alpha = score;
      if ((color == -1) && (score < alpha)) alpha = score;
      if ((color == 1) && (alpha > beta)) return alpha;
      if ((color == -1) && (alpha < beta)) return alpha;
      }
return alpha;
}

// ------------------------- ALPHA/ BETA -------------------------

   private int alphaBeta(int color, int alpha, int beta, int ply){
int moveCount, score;

// Beyond currentDepth only captures are followed, through extend.
if (ply > currentDepth) return extend(color, alpha, beta, ply);

// At ply 1 the list from chessMove is reused in the order the last sort left, so the previous best
// move is searched first.
if (ply != 1) moveCount = generateMoves(color, ply); 
else {moveCount = noMovesPlyOne; stoppedAt = noMovesPlyOne;}
if (ply != 1) preHeuristics(ply,moveCount);

for (int l = 0; l < moveCount; l++){
   if (board [to[ply][l]] == KING){return -32000+ply;}
   if (board [to[ply][l]] == -KING){return 32000-ply;}

   moveForward(ply,l);
   
   if ((ply == 1) && (! stop && (clock.ticker() <= maxTime))) snapOutput(l);
   score = alphaBeta(-color, beta, alpha, ply + 1);
   
   // A king capture exactly two plies down becomes 0 unless threat holds for the position of the
   // king that would be taken.
   if ((score == 32000-ply-2)&&(! threat(1,kingPsn(-1)))) {score = 0;} 
   if ((score == -32000 + ply + 2) && (! threat(-1,kingPsn(1)))){ score = 0;}
   
   // A root move cut short by time keeps its score from the previous pass.
   if ((ply == 1) && (clock.ticker() <= maxTime)) value[l] = score;
   if ((color == 1) && (score > alpha)){
      alpha = score;
      if (ply == 1) move = l;
      }
   if ((color == -1) && (score < alpha)){
      alpha = score;
      if (ply == 1) move = l;
      }

   moveBack(ply,l);   
   // On timeout or stop each ply returns right after undoing its move, and every ancestor takes
   // the same exit. The last write to stoppedAt therefore comes from ply 1.
   if (stop || (clock.ticker() > maxTime)){stoppedAt = l; return l;}
   
   if ((color == 1) && (alpha > beta)) return alpha;
   if ((color == -1) && (alpha < beta)) return alpha;
   }
return alpha;
}

//   ---------------FOR INTERFACE ---------------------------

   public void chessMove(){
   
// The root list is generated once here; every deepening pass searches and reorders this same list.
noMovesPlyOne = generateMoves(colorToMove ,1);

// An empty book reply becomes "  " and starts a search; a book move is played only while
// isNewGame() holds and it is legal.
String s = opening.getMove(gameString(false))+"  "; // s is moveString conform

  if (s.equals("  ") || ! isNewGame() || ! isLegal(s)){

      clock.start();
      currentDepth = 1;

      // Iterative deepening from depth 1 to maxDepth. After each pass sort puts the best root move
      // at index 0, so move = 0 names it.
      while (currentDepth <= maxDepth){
         alphaBeta(colorToMove, colorToMove * (- 32000), colorToMove * 32000, 1);
         sort(colorToMove);
         move = 0;
         currentDepth++;
      }
   
   clock.stop();   
   // colorToMove flips before the chosen move is made on the board.
   colorToMove = -colorToMove;
   // snapOutput runs before each root move, so the move played is named here.
   lineOut = xMoveString(from [1][move], to [1][move], specify [1][move]);
   moveForward(1,move);
   // stop is cleared so the next search is not cut off at once.
   historyPtr = movePtr; stop = false;
   }
   
   else {
   // Book move: progress fields are reset and lineOut shows the book move.
   initOutput();
   lineOut = s;
   moveIt(s);
   }
}

}
