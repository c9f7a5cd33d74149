/*
 * JPA entity holding one year of counts for a Bouwplan, many rows per plan through the bouwplan
 * join column, plus conversion to and from org.json objects. toJSON writes each data field under a
 * key equal to its field name, and fromJSON reads the same keys back into a fresh instance. The
 * fields, their accessors and both methods therefore have to change together when a field is added
 * or renamed. fromJSON requires year, takes id only when present, fills every other missing count
 * with 0 and every missing flag with false, and never sets bouwplan.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class BouwplanVariable {

	/**
	 * Filled by the database identity column on insert; it stays null on a new instance until it
	 * is persisted, unless fromJSON copied an id from the input.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * The only key fromJSON demands; all other counts and flags may be absent from the JSON.
	 */
	private Integer year;
	/**
	 * Plan-wide values outside the three groups below; fromJSON defaults gepland and sloop to 0
	 * and gerealiseerd to false.
	 */
	private Integer gepland;
	private Boolean gerealiseerd;
	private Integer sloop;
	/**
	 * First of three groups with the same shape (eengezins, meergezins and onbekend), each made of
	 * eleven fields: huur1 to huur4 and huuronb, koop1 to koop4 and kooponb, then one gerealiseerd
	 * flag, giving 33 group fields in all.
	 */
	private Integer eengezinshuur1;
	private Integer eengezinshuur2;
	private Integer eengezinshuur3;
	private Integer eengezinshuur4;
	private Integer eengezinshuuronb;
	private Integer eengezinskoop1;
	private Integer eengezinskoop2;
	private Integer eengezinskoop3;
	private Integer eengezinskoop4;
	private Integer eengezinskooponb;
	private Boolean eengezinsgerealiseerd;
	/**
	 * Same eleven-field layout as the eengezins group, with the meergezins prefix in both field
	 * names and JSON keys.
	 */
	private Integer meergezinshuur1;
	private Integer meergezinshuur2;
	private Integer meergezinshuur3;
	private Integer meergezinshuur4;
	private Integer meergezinshuuronb;
	private Integer meergezinskoop1;
	private Integer meergezinskoop2;
	private Integer meergezinskoop3;
	private Integer meergezinskoop4;
	private Integer meergezinskooponb;
	private Boolean meergezinsgerealiseerd;
	/**
	 * Same eleven-field layout again, under the onbekend prefix.
	 */
	private Integer onbekendhuur1;
	private Integer onbekendhuur2;
	private Integer onbekendhuur3;
	private Integer onbekendhuur4;
	private Integer onbekendhuuronb;
	private Integer onbekendkoop1;
	private Integer onbekendkoop2;
	private Integer onbekendkoop3;
	private Integer onbekendkoop4;
	private Integer onbekendkooponb;
	private Boolean onbekendgerealiseerd;

	/**
	 * Owning side of the link to Bouwplan, stored in the bouwplan column; neither toJSON nor
	 * fromJSON touches it, so a converted instance has to be linked separately.
	 */
	@ManyToOne
	@JoinColumn(name = "bouwplan")
	private Bouwplan bouwplan;

	/**
	 * No-argument constructor JPA uses to instantiate rows; every field starts null, not 0 or
	 * false, until it is set.
	 */
	public BouwplanVariable() {

	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Bouwplan getBouwplan() {
		return bouwplan;
	}

	public void setBouwplan(Bouwplan bouwplan) {
		this.bouwplan = bouwplan;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getGepland() {
		return gepland;
	}

	public void setGepland(Integer gepland) {
		this.gepland = gepland;
	}

	public Boolean getGerealiseerd() {
		return gerealiseerd;
	}

	public void setGerealiseerd(Boolean gerealiseerd) {
		this.gerealiseerd = gerealiseerd;
	}

	public Integer getSloop() {
		return sloop;
	}

	public void setSloop(Integer sloop) {
		this.sloop = sloop;
	}

	public Integer getEengezinshuur1() {
		return eengezinshuur1;
	}

	public void setEengezinshuur1(Integer eengezinshuur1) {
		this.eengezinshuur1 = eengezinshuur1;
	}

	public Integer getEengezinshuur2() {
		return eengezinshuur2;
	}

	public void setEengezinshuur2(Integer eengezinshuur2) {
		this.eengezinshuur2 = eengezinshuur2;
	}

	public Integer getEengezinshuur3() {
		return eengezinshuur3;
	}

	public void setEengezinshuur3(Integer eengezinshuur3) {
		this.eengezinshuur3 = eengezinshuur3;
	}

	public Integer getEengezinshuur4() {
		return eengezinshuur4;
	}

	public void setEengezinshuur4(Integer eengezinshuur4) {
		this.eengezinshuur4 = eengezinshuur4;
	}

	public Integer getEengezinshuuronb() {
		return eengezinshuuronb;
	}

	public void setEengezinshuuronb(Integer eengezinshuuronb) {
		this.eengezinshuuronb = eengezinshuuronb;
	}

	public Integer getEengezinskoop1() {
		return eengezinskoop1;
	}

	public void setEengezinskoop1(Integer eengezinskoop1) {
		this.eengezinskoop1 = eengezinskoop1;
	}

	public Integer getEengezinskoop2() {
		return eengezinskoop2;
	}

	public void setEengezinskoop2(Integer eengezinskoop2) {
		this.eengezinskoop2 = eengezinskoop2;
	}

	public Integer getEengezinskoop3() {
		return eengezinskoop3;
	}

	public void setEengezinskoop3(Integer eengezinskoop3) {
		this.eengezinskoop3 = eengezinskoop3;
	}

	public Integer getEengezinskoop4() {
		return eengezinskoop4;
	}

	public void setEengezinskoop4(Integer eengezinskoop4) {
		this.eengezinskoop4 = eengezinskoop4;
	}

	public Integer getEengezinskooponb() {
		return eengezinskooponb;
	}

	public void setEengezinskooponb(Integer eengezinskooponb) {
		this.eengezinskooponb = eengezinskooponb;
	}

	public Integer getMeergezinshuur1() {
		return meergezinshuur1;
	}

	public void setMeergezinshuur1(Integer meergezinshuur1) {
		this.meergezinshuur1 = meergezinshuur1;
	}

	public Integer getMeergezinshuur2() {
		return meergezinshuur2;
	}

	public void setMeergezinshuur2(Integer meergezinshuur2) {
		this.meergezinshuur2 = meergezinshuur2;
	}

	public Integer getMeergezinshuur3() {
		return meergezinshuur3;
	}

	public void setMeergezinshuur3(Integer meergezinshuur3) {
		this.meergezinshuur3 = meergezinshuur3;
	}

	public Integer getMeergezinshuur4() {
		return meergezinshuur4;
	}

	public void setMeergezinshuur4(Integer meergezinshuur4) {
		this.meergezinshuur4 = meergezinshuur4;
	}

	public Integer getMeergezinshuuronb() {
		return meergezinshuuronb;
	}

	public void setMeergezinshuuronb(Integer meergezinshuuronb) {
		this.meergezinshuuronb = meergezinshuuronb;
	}

	public Integer getMeergezinskoop1() {
		return meergezinskoop1;
	}

	public void setMeergezinskoop1(Integer meergezinskoop1) {
		this.meergezinskoop1 = meergezinskoop1;
	}

	public Integer getMeergezinskoop2() {
		return meergezinskoop2;
	}

	public void setMeergezinskoop2(Integer meergezinskoop2) {
		this.meergezinskoop2 = meergezinskoop2;
	}

	public Integer getMeergezinskoop3() {
		return meergezinskoop3;
	}

	public void setMeergezinskoop3(Integer meergezinskoop3) {
		this.meergezinskoop3 = meergezinskoop3;
	}

	public Integer getMeergezinskoop4() {
		return meergezinskoop4;
	}

	public void setMeergezinskoop4(Integer meergezinskoop4) {
		this.meergezinskoop4 = meergezinskoop4;
	}

	public Integer getMeergezinskooponb() {
		return meergezinskooponb;
	}

	public void setMeergezinskooponb(Integer meergezinskooponb) {
		this.meergezinskooponb = meergezinskooponb;
	}

	public Integer getOnbekendhuur1() {
		return onbekendhuur1;
	}

	public void setOnbekendhuur1(Integer onbekendhuur1) {
		this.onbekendhuur1 = onbekendhuur1;
	}

	public Integer getOnbekendhuur2() {
		return onbekendhuur2;
	}

	public void setOnbekendhuur2(Integer onbekendhuur2) {
		this.onbekendhuur2 = onbekendhuur2;
	}

	public Integer getOnbekendhuur3() {
		return onbekendhuur3;
	}

	public void setOnbekendhuur3(Integer onbekendhuur3) {
		this.onbekendhuur3 = onbekendhuur3;
	}

	public Integer getOnbekendhuur4() {
		return onbekendhuur4;
	}

	public void setOnbekendhuur4(Integer onbekendhuur4) {
		this.onbekendhuur4 = onbekendhuur4;
	}

	public Integer getOnbekendhuuronb() {
		return onbekendhuuronb;
	}

	public void setOnbekendhuuronb(Integer onbekendhuuronb) {
		this.onbekendhuuronb = onbekendhuuronb;
	}

	public Integer getOnbekendkoop1() {
		return onbekendkoop1;
	}

	public void setOnbekendkoop1(Integer onbekendkoop1) {
		this.onbekendkoop1 = onbekendkoop1;
	}

	public Integer getOnbekendkoop2() {
		return onbekendkoop2;
	}

	public void setOnbekendkoop2(Integer onbekendkoop2) {
		this.onbekendkoop2 = onbekendkoop2;
	}

	public Integer getOnbekendkoop3() {
		return onbekendkoop3;
	}

	public void setOnbekendkoop3(Integer onbekendkoop3) {
		this.onbekendkoop3 = onbekendkoop3;
	}

	public Integer getOnbekendkoop4() {
		return onbekendkoop4;
	}

	public void setOnbekendkoop4(Integer onbekendkoop4) {
		this.onbekendkoop4 = onbekendkoop4;
	}

	public Integer getOnbekendkooponb() {
		return onbekendkooponb;
	}

	public void setOnbekendkooponb(Integer onbekendkooponb) {
		this.onbekendkooponb = onbekendkooponb;
	}

	/**
	 * Returns the Boolean as stored, which is null on an instance built with the constructor and
	 * never set; fromJSON always leaves it true or false.
	 */
	public Boolean isEengezinsgerealiseerd() {
		return eengezinsgerealiseerd;
	}

	public void setEengezinsgerealiseerd(Boolean eengezinsgerealiseerd) {
		this.eengezinsgerealiseerd = eengezinsgerealiseerd;
	}

	public Boolean isMeergezinsgerealiseerd() {
		return meergezinsgerealiseerd;
	}

	/**
	 * Takes a primitive boolean that is autoboxed into the Boolean field, so this setter can never
	 * store null.
	 */
	public void setMeergezinsgerealiseerd(boolean meergezinsgerealiseerd) {
		this.meergezinsgerealiseerd = meergezinsgerealiseerd;
	}

	public Boolean isOnbekendgerealiseerd() {
		return onbekendgerealiseerd;
	}

	public void setOnbekendgerealiseerd(Boolean onbekendgerealiseerd) {
		this.onbekendgerealiseerd = onbekendgerealiseerd;
	}

	/**
	 * Builds a new JSONObject with one entry per data field, leaving out bouwplan. Because
	 * org.json removes a key when put is given null, any field that is still null is simply absent
	 * from the result. For example, an unsaved instance yields no id key, and a null sloop yields
	 * no sloop key, which fromJSON later reads as 0.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject bv = new JSONObject();
		// Absent for a never-persisted instance, so a round trip through fromJSON keeps the id
		// null as well.
		bv.put("id", id);
		bv.put("sloop", sloop);
		bv.put("gerealiseerd", gerealiseerd);
		bv.put("gepland", gepland);
		// Written as an int when set; fromJSON rejects the object with a JSONException if this key
		// is missing, so an instance with a null year does not survive a round trip.
		bv.put("year", year);
		bv.put("eengezinshuur1", eengezinshuur1);
		bv.put("eengezinshuur2", eengezinshuur2);
		bv.put("eengezinshuur3", eengezinshuur3);
		bv.put("eengezinshuur4", eengezinshuur4);
		bv.put("eengezinshuuronb", eengezinshuuronb);
		bv.put("eengezinskoop1", eengezinskoop1);
		bv.put("eengezinskoop2", eengezinskoop2);
		bv.put("eengezinskoop3", eengezinskoop3);
		bv.put("eengezinskoop4", eengezinskoop4);
		bv.put("eengezinskooponb", eengezinskooponb);
		// Flags go in as JSON booleans; a null flag is left out and comes back as false from
		// fromJSON.
		bv.put("eengezinsgerealiseerd", eengezinsgerealiseerd);
		bv.put("meergezinshuur1", meergezinshuur1);
		bv.put("meergezinshuur2", meergezinshuur2);
		bv.put("meergezinshuur3", meergezinshuur3);
		bv.put("meergezinshuur4", meergezinshuur4);
		bv.put("meergezinshuuronb", meergezinshuuronb);
		bv.put("meergezinskoop1", meergezinskoop1);
		bv.put("meergezinskoop2", meergezinskoop2);
		bv.put("meergezinskoop3", meergezinskoop3);
		bv.put("meergezinskoop4", meergezinskoop4);
		bv.put("meergezinskooponb", meergezinskooponb);
		bv.put("meergezinsgerealiseerd", meergezinsgerealiseerd);
		bv.put("onbekendhuur1", onbekendhuur1);
		bv.put("onbekendhuur2", onbekendhuur2);
		bv.put("onbekendhuur3", onbekendhuur3);
		bv.put("onbekendhuur4", onbekendhuur4);
		bv.put("onbekendhuuronb", onbekendhuuronb);
		bv.put("onbekendkoop1", onbekendkoop1);
		bv.put("onbekendkoop2", onbekendkoop2);
		bv.put("onbekendkoop3", onbekendkoop3);
		bv.put("onbekendkoop4", onbekendkoop4);
		bv.put("onbekendkooponb", onbekendkooponb);
		bv.put("onbekendgerealiseerd", onbekendgerealiseerd);
		return bv;
	}

	/**
	 * Creates a new detached instance from a JSONObject using the same keys as toJSON. Every count
	 * goes through optInt with default 0 and every flag through optBoolean with default false.
	 * Missing keys, JSON nulls and values that cannot be converted therefore become 0 or false
	 * instead of failing, while a numeric string such as "3" is converted to 3.
	 */
	public static BouwplanVariable fromJSON(JSONObject json) throws JSONException {
		BouwplanVariable bv = new BouwplanVariable();
		// id is copied only when present, so input for a new variable leaves it null and the
		// identity column assigns it on insert; a non-numeric id makes getInt throw.
		if (json.has("id")) {
			bv.setId(json.getInt("id"));
		}
		// An absent or unusable gepland becomes 0; for example {"year":2020} gives gepland 0,
		// sloop 0 and gerealiseerd false.
		bv.setGepland(json.optInt("gepland", 0));
		bv.setGerealiseerd(json.optBoolean("gerealiseerd", false));
		bv.setSloop(json.optInt("sloop", 0));
		// Unlike the opt calls around it, getInt throws JSONException when year is missing or not
		// numeric, which aborts the whole conversion.
		bv.setYear(json.getInt("year"));
		// From here the three groups follow in the same order as the fields, each ending with its
		// gerealiseerd flag.
		bv.setEengezinshuur1(json.optInt("eengezinshuur1", 0));
		bv.setEengezinshuur2(json.optInt("eengezinshuur2", 0));
		bv.setEengezinshuur3(json.optInt("eengezinshuur3", 0));
		bv.setEengezinshuur4(json.optInt("eengezinshuur4", 0));
		bv.setEengezinshuuronb(json.optInt("eengezinshuuronb", 0));
		bv.setEengezinskoop1(json.optInt("eengezinskoop1", 0));
		bv.setEengezinskoop2(json.optInt("eengezinskoop2", 0));
		bv.setEengezinskoop3(json.optInt("eengezinskoop3", 0));
		bv.setEengezinskoop4(json.optInt("eengezinskoop4", 0));
		bv.setEengezinskooponb(json.optInt("eengezinskooponb", 0));
		bv.setEengezinsgerealiseerd(json.optBoolean("eengezinsgerealiseerd", false));
		bv.setMeergezinshuur1(json.optInt("meergezinshuur1", 0));
		bv.setMeergezinshuur2(json.optInt("meergezinshuur2", 0));
		bv.setMeergezinshuur3(json.optInt("meergezinshuur3", 0));
		bv.setMeergezinshuur4(json.optInt("meergezinshuur4", 0));
		bv.setMeergezinshuuronb(json.optInt("meergezinshuuronb", 0));
		bv.setMeergezinskoop1(json.optInt("meergezinskoop1", 0));
		bv.setMeergezinskoop2(json.optInt("meergezinskoop2", 0));
		bv.setMeergezinskoop3(json.optInt("meergezinskoop3", 0));
		bv.setMeergezinskoop4(json.optInt("meergezinskoop4", 0));
		bv.setMeergezinskooponb(json.optInt("meergezinskooponb", 0));
		bv.setMeergezinsgerealiseerd(json.optBoolean("meergezinsgerealiseerd", false));
		bv.setOnbekendhuur1(json.optInt("onbekendhuur1", 0));
		bv.setOnbekendhuur2(json.optInt("onbekendhuur2", 0));
		bv.setOnbekendhuur3(json.optInt("onbekendhuur3", 0));
		bv.setOnbekendhuur4(json.optInt("onbekendhuur4", 0));
		bv.setOnbekendhuuronb(json.optInt("onbekendhuuronb", 0));
		bv.setOnbekendkoop1(json.optInt("onbekendkoop1", 0));
		bv.setOnbekendkoop2(json.optInt("onbekendkoop2", 0));
		bv.setOnbekendkoop3(json.optInt("onbekendkoop3", 0));
		bv.setOnbekendkoop4(json.optInt("onbekendkoop4", 0));
		bv.setOnbekendkooponb(json.optInt("onbekendkooponb", 0));
		bv.setOnbekendgerealiseerd(json.optBoolean("onbekendgerealiseerd", false));
		// The result has bouwplan null, so it refers to no plan until setBouwplan is called.
		return bv;
	}

}
