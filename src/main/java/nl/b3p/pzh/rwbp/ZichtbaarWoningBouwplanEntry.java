/*
 * Extends WoningBouwplanEntry with one extra mutable label string and its accessors.
 */
package nl.b3p.pzh.rwbp;

public class ZichtbaarWoningBouwplanEntry extends WoningBouwplanEntry {

	protected String label;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
