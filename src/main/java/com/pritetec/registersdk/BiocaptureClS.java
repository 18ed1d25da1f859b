/*
 * Holds one captured finger's template bytes, quality score, position text and BS bytes; setters
 * store the given reference and getters return it, so the arrays are shared with callers.
 */
package com.pritetec.registersdk;

class BiocaptureClS {
    private byte[] Fing_Temp;
    private int Fing_Nfiq;
    private String Fing_Pos;
    private byte[] BS;

    void setFing_Temp(byte[] fing_Temp) {
        this.Fing_Temp = fing_Temp;
    }

    byte[] getFing_Temp() {
        return this.Fing_Temp;
    }

    void setFing_Nfiq(int iQualityScore) {
        this.Fing_Nfiq = iQualityScore;
    }

    int getFing_Nfiq() {
        return this.Fing_Nfiq;
    }

    void setFing_Pos(String fing_Pos) {
        this.Fing_Pos = fing_Pos;
    }

    String getFing_Pos() {
        return this.Fing_Pos;
    }

    void setBS(byte[] data) {
        this.BS = data;
    }

    byte[] getBS() {
        return this.BS;
    }
}
