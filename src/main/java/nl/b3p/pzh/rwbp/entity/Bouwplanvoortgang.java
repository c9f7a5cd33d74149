/*
 * JPA entity that ties one Bouwplan to a Voortgangsoort and a Voortgangstatus, plus a free-text
 * toelichting, through the foreign-key columns bouwplanid, voortgangsoortid and voortgangstatusid.
 * It carries no logic; every field has a plain getter and setter.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Bouwplanvoortgang {
	/**
	 * Assigned by the database identity column on insert, so it stays null when a row is created
	 * in code.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * Many rows may point to the same Bouwplan; targetEntity repeats the field type.
	 */
	@ManyToOne(targetEntity = Bouwplan.class)
	@JoinColumn(name = "bouwplanid")
	private Bouwplan bouwplan;

	@ManyToOne(targetEntity = Voortgangsoort.class)
	@JoinColumn(name = "voortgangsoortid")
	private Voortgangsoort voortgangsoort;

	@ManyToOne(targetEntity = Voortgangstatus.class)
	@JoinColumn(name = "voortgangstatusid")
	private Voortgangstatus voortgangstatus;

	private String toelichting;

	public Bouwplan getBouwplan() {
		return bouwplan;
	}

	public void setBouwplan(Bouwplan bouwplan) {
		this.bouwplan = bouwplan;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getToelichting() {
		return toelichting;
	}

	public void setToelichting(String toelichting) {
		this.toelichting = toelichting;
	}

	public Voortgangsoort getVoortgangsoort() {
		return voortgangsoort;
	}

	public void setVoortgangsoort(Voortgangsoort voortgangsoort) {
		this.voortgangsoort = voortgangsoort;
	}

	public Voortgangstatus getVoortgangstatus() {
		return voortgangstatus;
	}

	public void setVoortgangstatus(Voortgangstatus voortgangstatus) {
		this.voortgangstatus = voortgangstatus;
	}

}
