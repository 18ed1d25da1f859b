/*
 * Mutable holder for the address fields of the demographic data and the MatchingStrategy that
 * applies to them. Every field may be null. PidCreator.toProto copies each non-null field into the
 * protobuf Pa field of the same name and leaves the rest unset.
 */
package com.pritetec.authsupport;

/** Personal address part of Demo. */
public class Pa {
    /**
     * The only field that is not a string; PidCreator writes it as the text of its toString().
     */
    protected MatchingStrategy ms;
    /**
     * The remaining fields are free strings with no length or format checks here. The setters
     * store whatever they get, so setting null removes that value from the protobuf output.
     */
    protected String co;
    protected String house;
    protected String street;
    protected String lm;
    protected String loc;
    protected String vtc;
    protected String subdist;
    protected String dist;
    protected String state;
    protected String country;
    protected String pc;
    protected String po;

    public MatchingStrategy getMs() {
        return ms;
    }

    public void setMs(MatchingStrategy value) {
        this.ms = value;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String value) {
        this.co = value;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String value) {
        this.house = value;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String value) {
        this.street = value;
    }

    public String getLm() {
        return lm;
    }

    public void setLm(String value) {
        this.lm = value;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String value) {
        this.loc = value;
    }

    public String getVtc() {
        return vtc;
    }

    public void setVtc(String value) {
        this.vtc = value;
    }

    public String getSubdist() {
        return subdist;
    }

    public void setSubdist(String value) {
        this.subdist = value;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String value) {
        this.dist = value;
    }

    public String getState() {
        return state;
    }

    public void setState(String value) {
        this.state = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String value) {
        this.pc = value;
    }

    public String getPo() {
        return po;
    }

    public void setPo(String value) {
        this.po = value;
    }
}
