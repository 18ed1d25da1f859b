/*
 * Mutable holder for the full-address section: a MatchingStrategy plus the free-text strings mv,
 * av, lav and lmv. PidCreator.toProto copies each non-null field under the same name and writes ms
 * as its toString() text. A null field is simply left out.
 */
package com.pritetec.authsupport;

/** Personal full address part of Demo. */
public class Pfa {
    protected MatchingStrategy ms;
    protected String mv;
    protected String av;
    protected String lav;
    protected String lmv;

    public MatchingStrategy getMs() {
        return ms;
    }

    public void setMs(MatchingStrategy value) {
        this.ms = value;
    }

    public String getMv() {
        return mv;
    }

    public void setMv(String value) {
        this.mv = value;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String value) {
        this.av = value;
    }

    public String getLav() {
        return lav;
    }

    public void setLav(String value) {
        this.lav = value;
    }

    public String getLmv() {
        return lmv;
    }

    public void setLmv(String value) {
        this.lmv = value;
    }
}
