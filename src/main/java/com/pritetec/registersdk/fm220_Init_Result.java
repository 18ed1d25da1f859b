/*
 * Holds the result of initialising the device: serial number, firmware version, name and type; two
 * registration flags; an error text and numeric code; the supported-up-to value; and whether
 * initialisation succeeded. Every field starts as an empty string, false or 0, so a getter cannot
 * tell a value that was never set from a real empty or zero value.
 */
package com.pritetec.registersdk;

public class fm220_Init_Result {
    private String SupportedUpto = "";

    private String ErrorDtl = "";
    private String SerialNo = "";
    private String FWVer = "";
    private boolean DeviceRegister=false;
    private boolean DeviceRegister_S=false;
    private int DeviceType = 0;
    private int Error_Code = 0;
    private boolean Initialised = false;
    private String DeviceName = "";

    /**
     * Package-private, so only code in this package creates instances, though some setters and
     * getters are public.
     */
    fm220_Init_Result() {
    }

    String getSupportedUpto() {
        return this.SupportedUpto;
    }

    void setSupportedUpto(String supportedUpto) {
        this.SupportedUpto = supportedUpto;
    }

    public void setInit(boolean init) {
        this.Initialised = init;
    }

    public boolean getInit() {
        return Initialised;
    }

    void setDeviceRegister(boolean registered) {
        this.DeviceRegister = registered;
    }

    boolean isDeviceRegister() {
        return this.DeviceRegister;
    }

    /**
     * Kept apart from DeviceRegister; the two setters are independent, so both flags can be true
     * at once.
     */
    void setDeviceRegisterStage(boolean registered) {
        this.DeviceRegister_S = registered;
    }

    boolean isDeviceRegisterStage(){
        return this.DeviceRegister_S;
    }

    public void setError(String error) {
        this.ErrorDtl = error;
    }

    public String getError() {
        return this.ErrorDtl;
    }

    /**
     * 0 is also the default, so a code of 0 reads the same as one never set.
     */
    void setErrcd(int code) {
        this.Error_Code = code;
    }

    int getErrcd() {
        return this.Error_Code;
    }

    String getSerialNo() {
        return SerialNo;
    }

    void setSerialNo(String SerialNo) {
        this.SerialNo = SerialNo;
    }

    void setFWver(String FWVer) {
        this.FWVer = FWVer;
    }

    String getFWVer() {
        return this.FWVer;
    }

    void setDeviceType(final int type){
        this.DeviceType =type;
    }
    int getDeviceType(){
        return this.DeviceType;
    }

    void setDeviceName(String DName){
        this.DeviceName=DName;
    }
    String getDeviceName(){
        return this.DeviceName;
    }

}
