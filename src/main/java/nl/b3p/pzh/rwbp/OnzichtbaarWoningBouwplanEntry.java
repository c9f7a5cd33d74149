/*
 * Marker subclass that adds no fields or behaviour to WoningBouwplanEntry.
 */
package nl.b3p.pzh.rwbp;

public class OnzichtbaarWoningBouwplanEntry extends WoningBouwplanEntry {

}
