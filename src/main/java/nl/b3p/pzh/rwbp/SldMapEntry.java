package nl.b3p.pzh.rwbp;

import java.util.Date;

/**
 * Holder for one set of cbpids, obpids, cbpnrs and lagen strings, plus an extra layer.
 */
public class SldMapEntry {
	
	/**
	 * Leaves every string and the array null. Only start is filled.
	 */
	public SldMapEntry() {
		// start is always the creation time of the entry, in both constructors. Only setStart can
		// change it afterwards.
		this.start = new Date();
	}
	
	/**
	 * Stores the array reference as given, without copying it.
	 */
	public SldMapEntry(String cbpids, String obpids, String cbpnrs, String lagen, String[] extraLaag, String extraLaagId) {
		this.cbpids = cbpids;
		this.obpids = obpids;
		this.cbpnrs = cbpnrs;
		this.lagen = lagen;
		this.extraLaag = extraLaag;
		this.extraLaagId = extraLaagId;
		this.start = new Date();
	}
	/**
	 * @return the cbpids
	 */
	public String getCbpids() {
		return cbpids;
	}

	/**
	 * @param cbpids the cbpids to set
	 */
	public void setCbpids(String cbpids) {
		this.cbpids = cbpids;
	}

	/**
	 * @return the cbpnrs
	 */
	public String getCbpnrs() {
		return cbpnrs;
	}

	/**
	 * @param cbpnrs the cbpnrs to set
	 */
	public void setCbpnrs(String cbpnrs) {
		this.cbpnrs = cbpnrs;
	}

	/**
	 * @return the lagen
	 */
	public String getLagen() {
		return lagen;
	}

	/**
	 * @param lagen the lagen to set
	 */
	public void setLagen(String lagen) {
		this.lagen = lagen;
	}

	/**
	 * @return the obpids
	 */
	public String getObpids() {
		return obpids;
	}

	/**
	 * @param obpids the obpids to set
	 */
	public void setObpids(String obpids) {
		this.obpids = obpids;
	}

	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(Date start) {
		this.start = start;
	}

	/**
	 * @return the extraLaag
	 */
	public String[] getExtraLaag() {
		// Returns the stored array itself. A caller that changes its elements changes this entry
		// as well.
		return extraLaag;
	}

	/**
	 * @param extraLaag the extraLaag to set
	 */
	public void setExtraLaag(String[] extraLaag) {
		this.extraLaag = extraLaag;
	}

	/**
	 * @return the extraLaagId
	 */
	public String getExtraLaagId() {
		return extraLaagId;
	}

	/**
	 * @param extraLaagId the extraLaagId to set
	 */
	public void setExtraLaagId(String extraLaagId) {
		this.extraLaagId = extraLaagId;
	}

	private Date start;
	
	private String cbpids;
	
	private String obpids;
	
	private String cbpnrs;
	
	private String lagen;
	
	private String[] extraLaag;

	private String extraLaagId;

}
