/*
 * Mutable holder for one biometric capture: raw bytes in value, a second byte array in bs, plus
 * its type and position, all set through plain setters.
 */
package com.pritetec.authsupport;

public class Bio {
	protected byte[] value;
	/**
	 * Content of the biometric image or template.
	 */
	protected byte[] bs;
	/**
	 * Biometric type.
	 */
	protected BioMetricType type;
	/**
	 * Biometric position.
	 */
	protected BiometricPosition posh;


	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Gets the value of the bs property.
	 */
	public byte[] getBs() {
		return bs;
	}

	/**
	 * Sets the value of the bs property.
	 *
	 * @param value
	 *            allowed object is byte[]
	 */
	public void setBs(final byte[] value) {
		this.bs = value;
	}

	public BioMetricType getType() {
		return type;
	}

	public void setType(BioMetricType type) {
		this.type = type;
	}

	public BiometricPosition getPosh() {
		return posh;
	}

	/**
	 * posh holds a BiometricPosition, and every field stays null until its setter is called.
	 */
	public void setPosh(BiometricPosition posh) {
		this.posh = posh;
	}
}
