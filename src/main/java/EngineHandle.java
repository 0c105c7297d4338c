//   ----------------------------------------------------------------------------

public class EngineHandle extends Engine {
    
/**
 * Start position from setInitFEN; while initFENFlag is set, NEW, SETNEW and CLEAR use the FEN
 * variants.
 */
String initFEN;
boolean initFENFlag,edit,setup;

   public void setInitFEN(String s){
initFEN = s; initFENFlag = true;
// The castle piece is reset to 'R' whenever a start FEN is set.
setCastlePiece('R');
   }
   
   /**
    * With a custom start a "MATERIAL" result is reported as "", which PLAY and MATE treat as the
    * game still running.
    */
   public String gameEndFEN(){
if( ! initFENFlag) return gameEnd();
if (gameEnd().equals("MATERIAL")) return ""; 
else return gameEnd();   
   }
   
   public boolean isEdit(){
return edit;
   }
   
   public boolean isSetup(){
return setup;
   }   
   
   public boolean isMove(String s){return isCoNMove(s) || isSANMove(s);}
   
   /**
    * s1 is only for matching; arguments are cut from the original s so FEN and move text keep
    * their case. Each test is a separate if, so one input can fire several branches, as NOCASTLE
    * does.
    */
   public boolean execute(String s){
String s1 = s.toUpperCase();

// In setup mode only setup commands act; anything else, moves included, is ignored and still
// returns true.
if (setup) {
   if (s1.equals("CLEAR")) {if (initFENFlag) clearFEN(); else clear();}
   if (s1.equals("SETNEW")) {if (initFENFlag) setupFEN(initFEN); else newGame();}
   if (s1.equals("SWITCH") ) switchColor();
   // SETUPOFF fails and setup stays on while checkSetup rejects the position.
   if (s1.equals("SETUPOFF") ){if( ! checkSetup()) return false;
                                  else setup = false;}
   // Offsets skip the keyword and one space, e.g. "NEXT Q" passes "Q" and "PLY 4" passes "4".
   // parseInt throws on a non-numeric remainder.
   if (s1.startsWith("NEXT") ) nextPiece(s.substring(5));
   }
else {
   // Moves get two trailing spaces, the same form chessMove passes to moveIt for book moves.
   if (isMove(s)) return moveIt(s+"  ");
   if (s1.equals("MEMORY")) edit = ! edit;
   if (s1.equals("SETUPON") ) setup = true;
   if (s1.equals("BEGIN") ) beginOfHistory();
   if (s1.equals("END") ) endOfHistory();
   if (s1.equals("NEW")) {if (initFENFlag) setupFEN(initFEN); else newGame();}
   if (s1.equals("BACK") ) moveBackInHistory();   
   if (s1.equals("FORWARD") ) moveForwardInHistory();
   // PLAY and MATE return false once gameEndFEN reports an end; otherwise MATE returns
   // searchMate's result.
   if (s1.equals("PLAY") ){if ( ! gameEndFEN().equals("")) return false;
                           else chessMove();}
   if (s1.equals("EP") ) setEP();
   if (s1.equals("NOEP") ) setNoEP();
   if (s1.equals("DOUBLE") ) setDbl();
   if (s1.equals("NODOUBLE") ) setNoDbl();
   if (s1.equals("FAIRY") ) setInitFEN(getFEN());
   if (s1.equals("CASTLE") ) setCstl();
   if (s1.equals("NOCASTLE") ) setNoCstl();
   if (s1.equals("NOCASTLE") ) setCastleFEN("- ",-1);
   if (s1.equals("PRMAHD") ) setPrmAhd();
   if (s1.equals("PRMNOTAHD") ) setNoPrmAhd();
   if (s1.startsWith("FEN") ) setupFEN(s.substring(4));
   if (s1.startsWith("GAME") ) moveGame(s.substring(5));  
   if (s1.startsWith("MATE") ) if ( ! gameEndFEN().equals("")) return false;
                               else return searchMate(Integer.parseInt(s.substring(5)));
   if (s1.startsWith("WHTPRMROW") ) setPrmRow(1,s1.charAt(10));
   if (s1.startsWith("BLKPRMROW") ) setPrmRow(-1,s1.charAt(10));
   // The pieces between the braces.
   if (s1.startsWith("PRMTO") ) setPrmPiece(s1.substring(s1.indexOf("{")+1,s1.indexOf("}")));
   // The argument keeps '[' and drops ']'.
   if (s1.startsWith("TARGET") ) 
      setCastleTarget(s.substring(s.indexOf("["),s.indexOf("]")));
   if (s1.startsWith("CASTLEWITH") ) setCastlePiece(s1.charAt(11));
   if (s1.startsWith("PLY") ) setMaxDepth(Integer.parseInt(s.substring(4)));
   if (s1.startsWith("XPLY") ) setMaxExtend(Integer.parseInt(s.substring(5)));
   if (s1.startsWith("TIME") ) setMaxTime(Integer.parseInt(s.substring(5)));
   }

// Unknown commands also return true; false can come only from SETUPOFF, PLAY, MATE or a move.
return true;
   }
   
   /**
    * Runs ';'-separated commands in order. A missing last ';' is added, and the appended space
    * marks the end of the list.
    * Individual results are ignored, so this returns true.
    */
   public boolean xExecute(String s){
// Without a ';' the single command's own result is returned.
if (s.indexOf(";") == -1) return execute(s);

// "NEW;PLY 4" becomes "NEW;PLY 4; " and runs NEW, then PLY 4, leaving " ", which ends the loop. An
// empty segment, as in "A;;B", reaches execute as "".
String s1 = s.trim()+(s.trim().endsWith(";") ? " " : "; ");

do execute(s1.substring(0,s1.indexOf(";")).trim());
while (!" ".equals( s1=s1.substring(s1.indexOf(";")+1)) );

return true;
   }
}
