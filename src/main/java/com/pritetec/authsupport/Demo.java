/*
 * Holds the demographic part of a PID request: a language plus optional identity, address and
 * full-address sections. PidCreator.toProto copies lang and each section only when it is non-null.
 */
package com.pritetec.authsupport;

/** Demographic data of a PID block. */
public class Demo {
    protected String lang;
    protected Pi pi;
    protected Pa pa;
    protected Pfa pfa;

    public String getLang() {
        return lang;
    }

    public void setLang(String value) {
        this.lang = value;
    }

    public Pi getPi() {
        return pi;
    }

    public void setPi(Pi value) {
        this.pi = value;
    }

    public Pa getPa() {
        return pa;
    }

    public void setPa(Pa value) {
        this.pa = value;
    }

    public Pfa getPfa() {
        return pfa;
    }

    public void setPfa(Pfa value) {
        this.pfa = value;
    }
}
