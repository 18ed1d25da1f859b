/*
 * Carries the outcome of a capture: a success flag, two error strings and a list of BiocaptureClS
 * templates, which start as false, empty strings and an empty list.
 */
package com.pritetec.registersdk;

import java.util.ArrayList;
import java.util.List;

class fm220_Capture_Result {
    private boolean res = false;
    private String ErrorDtl = "";
    private String ErrorInfo="";

    private List<BiocaptureClS> Multi_Template = new ArrayList<>();

    /**
     * Stores the given list itself, so later changes by the caller show through; passing null
     * replaces the empty default.
     */
    void setMulti_Template(List<BiocaptureClS> templates){
        Multi_Template=templates;
    }

    List<BiocaptureClS> getMulti_Template(){
        return Multi_Template;
    }

    public void setResult(boolean result) {
        this.res = result;
    }

    public boolean getResult() {
        return res;
    }

    public void setError(String error) {
        this.ErrorDtl = error;
    }

    public String getError() {
        return this.ErrorDtl;
    }

    void setErrorInfo(String errorInfo){
        this.ErrorInfo=errorInfo;
    }

     String getErrorInfo(){
        return this.ErrorInfo;
    }

}
