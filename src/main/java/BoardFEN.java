/**
 * Converts between the 10-wide board array inherited from Board and FEN text; squares 21 to 98,
 * columns 1 to 8, hold the position, and '-' marks a BORDER square so smaller boards can be
 * written. getFEN writes the board rank by rank, then the side to move, castling, en passant and
 * the two counters. setupFEN pads a short string to six fields and aligns the board with
 * prepareFEN. It then sets, in this order, board, colorToMove, the castling flags, movePtr and the
 * history pointers, the king squares, the promotion rows and epFlag.
 */
public class BoardFEN extends Board {

  private String noFEN() {
    return " "+hmClock[movePtr]+" "+(movePtr/2+1);
  }

  private String epFEN() {
    if (epFlag[movePtr]==0)
      return " -";
    return " "+toString(epFlag[movePtr]);
  }

  private String castleFEN() {
    String s="";
    if (whtShtCstl==0)
      s+="K";
    if (whtLngCstl==0)
      s+="Q";
    if (blkShtCstl==0)
      s+="k";
    if (blkLngCstl==0)
      s+="q";
    if (s.equals(""))
      return " -";
    return " "+s;
  }

  private int noEmptyFEN(int p) {
    if (board[p]!=EMPTY)
      return 0;
    return 1+noEmptyFEN(p+1);
  }

  private String figureFEN(int p) {
    return symbol(board[p]);
  }

  public String getFEN() {
    String s="";
    // At column 9 a '/' is written and p skips ahead, so the loop's increment lands on column 1 of
    // the next rank (29 to 31); the loop ends at 99, so no slash trails the last rank.
    for (int p=21; p<99; p++){
      if (p%10==9) {
        s+="/";
        p++;
      }
      else {
        if (board[p]==BORDER)
          s+="-";
        else if (board[p]==EMPTY) {
          int noEmpty=noEmptyFEN(p);
          s+=noEmpty;
          p=p+noEmpty-1;
        }
        else {
          String figure=figureFEN(p);
          s+=figure;
        }
      }
    }
    if (colorToMove==1)
      return s+" w"+castleFEN()+epFEN()+noFEN();
    return s+" b"+castleFEN()+epFEN()+noFEN();
  }

  private int noOfChar(String s, char c) {
    int cc=0;
    for (int i=0; i<s.length(); i++)
      if (s.charAt(i)==c)
        cc+=1;
    return cc;
  }

  private int getFigureFEN(char c) {
    if (c=='-') return BORDER;
    if (c=='P') return PAWN;
    if (c=='p') return -PAWN;
    if (c=='N') return KNIGHT;
    if (c=='n') return -KNIGHT;
    if (c=='B') return BISHOP;
    if (c=='b') return -BISHOP;
    if (c=='R') return ROOK;
    if (c=='r') return -ROOK;
    if (c=='Q') return QUEEN;
    if (c=='q') return -QUEEN;
    if (c=='K') return KING;
    if (c=='k') return -KING;
    return EMPTY;
  }

  private int setEmptySquaresFEN(char c, int p) {
    // c-48 is the digit's value, so '3' empties three squares and returns 3 for the caller to
    // advance pb by.
    for (int i=0; i<c-48; i++)
      board[p+i]=EMPTY;
    return c-48;
  }

  public int setCastleFEN(String s, int p) {
    // All rights start unavailable; p is pre-incremented from the space before the field, and the
    // index of the space after it is returned, so '-' or an unknown letter changes nothing.
    whtShtCstl=1; whtLngCstl=1; blkShtCstl=1; blkLngCstl=1;
    while (true) {
      p++;
      if (s.charAt(p)==' ')
        return p;
      if (s.charAt(p)=='K')
        whtShtCstl=0;
      else if (s.charAt(p)=='k')
        blkShtCstl=0;
      else if (s.charAt(p)=='Q')
        whtLngCstl=0;
      else if (s.charAt(p)=='q')
        blkLngCstl=0;
    }
  }

  private void setPrmRow() {
    whtPrmRow=30;
    blkPrmRow=90;
    // the first square followed by a border marks the end of the top row
    for (int p=21; p<99; p++)
      if (board[p]!=BORDER && board[p+1]==BORDER) {
        whtPrmRow=p-p%10+10;
        return;
      }
  }

  private void setNoFEN(String s, int p) {
    int pe=s.lastIndexOf(' ');
    int clock=Integer.parseInt(s.substring(p, pe).trim());
    // The subtracted term is 0 for white and (-1-1)/2 = -1 for black, so move 1 gives movePtr 0 or
    // 1, the inverse of movePtr/2+1 in noFEN.
    movePtr=(Integer.parseInt(s.substring(pe, s.length()).trim())-1)*2-(colorToMove-1)/2;
    historyBgn=movePtr;
    historyPtr=movePtr;
    whtKingPsn=searchKing(1);
    blkKingPsn=searchKing(-1);
    hmClock[movePtr]=clock;
    captures[movePtr]=0;
  }

  public void setupFEN(String s) {
    int p=0, pb=21;
    // fill in missing trailing fields with defaults
    if (noOfChar(s, ' ')==0)
      s+=" w";
    if (noOfChar(s, ' ')==1)
      s+=" -";
    if (noOfChar(s, ' ')==2)
      s+=" -";
    if (noOfChar(s, ' ')==3)
      s+=" 0";
    if (noOfChar(s, ' ')==4)
      s+=" 1";
    s=prepareFEN(s);
    while(s.charAt(p)!=' ') {
      if (s.charAt(p)=='-')
        board[pb++]=getFigureFEN(s.charAt(p));
      else if (s.charAt(p)>'A')
	board[pb++]=getFigureFEN(s.charAt(p));
      else if (s.charAt(p)>'/')
        pb+=setEmptySquaresFEN(s.charAt(p), pb);
      else
        pb+=2;
      p++;
    }
    p++;
    if (s.charAt(p)=='w')
      colorToMove=1;
    if (s.charAt(p++)=='b')
      colorToMove=-1;
    changed=true;
    p=setCastleFEN(s, p);
    // setNoFEN sets movePtr, which indexes epFlag below, and its searchKing calls need the board
    // already filled.
    setNoFEN(s, p+3);
    setPrmRow();
    p++;
    if (s.charAt(p)=='-')
      epFlag[movePtr]=0;
    else {
      // Arguments evaluate left to right, so this is substring(p, p+2), two characters such as e3.
      epFlag[movePtr]=getFrom(s.substring(p++, p+1));
    }
  }

  public void clearFEN() {
    for (int p=21; p<99; p++)
      if (board[p]!=BORDER)
        board[p]=EMPTY;
  }

  private String shift(String position) {
    if(position.indexOf("/")==-1)
      return position.substring(1)+"-";
    return position.substring(1, position.indexOf("/"))+"-/"+shift(position.substring(position.indexOf("/")+1));
  }

  private String prepareFEN(String s) {
    String end=s.substring(s.indexOf(' ')), position=s.substring(0, s.indexOf(' '));
    while(position.endsWith("--------"))
      position="--------/"+position.substring(0, position.lastIndexOf('/'));
    // Each shift drops one character and adds one '-' per rank, so the dash count holds only if
    // every rank began with '-'; repeating it moves leading border columns to the right.
    while(noOfChar(position, '-')==noOfChar(shift(position), '-'))
      position=shift(position);
    return position+end;
  }

}
