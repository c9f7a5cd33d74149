package nl.b3p.pzh.rwbp.parse;

/**
 * Fout bij het laden uit een bron met de Parser.
 */
public class BouwplanException extends Exception {
    
    /**
     * Carries only a message, with no cause.
     */
    public BouwplanException(String msg) {
        super(msg);
    }
    
}
