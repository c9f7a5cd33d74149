/*
 * Mutable holder for an id, a kleur string, a lijnKleur string and a hatch flag; id, kleur and
 * hatch are protected so subclasses reach them directly, while lijnKleur goes only through its
 * accessors.
 */
package nl.b3p.pzh.rwbp;

public class WoningBouwplanEntry {

	protected Integer id;

	protected String kleur;

	protected boolean hatch;

	private String lijnKleur;

	public WoningBouwplanEntry() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKleur() {
		return kleur;
	}

	public void setKleur(String kleur) {
		this.kleur = kleur;
	}

	public boolean hasHatch() {
		return hatch;
	}

	// Setter for the hatch flag
	public void hasHatch(boolean hatch) {
		this.hatch = hatch;
	}

	public String getLijnKleur() {
		return lijnKleur;
	}

	public void setLijnKleur(String lijnKleur) {
		this.lijnKleur = lijnKleur;
	}

}
