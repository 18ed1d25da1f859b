/*
 * Mutable PID block holding a version, a timestamp and a Bios collection, each set independently.
 */
package com.pritetec.authsupport;

/**
 * Main Pid Class
 */

public class Pid {

    /**
     * Version number of the PID block. Defaults to 2.0.
     */
    protected String ver;

    /** Timestamp */
    protected String ts;

	/**
	 * Stays null until setBios is called. Unlike Bios.getBio, this getter does not create a value
	 * on demand.
	 */
	protected Bios bios;

	/**
     * Gets the value of the bios property.
     */
    public Bios getBios() {
        return bios;
    }

    /**
     * Sets the value of the bios property.
     */
    public void setBios(final Bios value) {
        this.bios = value;
    }

    /**
     * Gets the value of the ts property.
     */
    public String getTs() {
        return ts;
    }

    /**
     * Sets the value of the ts property.
     */
    public void setTs(final String value) {
        this.ts = value;
    }

    /**
	 * Gets the value of the ver property, or "2.0" if unset.
	 */
	public String getVer() {
		return ver == null ? "2.0" : ver;
	}

	/**
	 * Sets the value of the ver property.
	 */
	public void setVer(final String value) {
		this.ver = value;
	}

}
