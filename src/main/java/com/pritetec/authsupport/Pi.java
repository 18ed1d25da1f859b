/*
 * Mutable holder for the identity section of the demographic data. Every field may be null.
 * PidCreator.toProto copies each non-null field into the protobuf Pi field of the same name,
 * converting the enum-typed ms and gender with toString().
 */
package com.pritetec.authsupport;

/** Personal identity part of Demo. */
public class Pi {
    protected MatchingStrategy ms;
    protected String mv;
    protected String name;
    protected String lname;
    protected String lmv;
    /**
     * An enum here, but PidCreator sends its toString() text, so the protobuf side receives a
     * plain string.
     */
    protected Gender gender;
    /**
     * dob, dobt, age, phone and email are kept as plain strings with no parsing or format check,
     * so the text set here is exactly the text sent.
     */
    protected String dob;
    protected String dobt;
    protected String age;
    protected String phone;
    protected String email;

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

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String value) {
        this.lname = value;
    }

    public String getLmv() {
        return lmv;
    }

    public void setLmv(String value) {
        this.lmv = value;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender value) {
        this.gender = value;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String value) {
        this.dob = value;
    }

    public String getDobt() {
        return dobt;
    }

    public void setDobt(String value) {
        this.dobt = value;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String value) {
        this.age = value;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }
}
