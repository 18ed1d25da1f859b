/*
 * Converts an 8-bit RGB or RGBA PNG, supplied as an in-memory stream, into an 8-bit grayscale PNG
 * byte array, and declares the entry points of a native library that is loaded once when the class
 * initializes. toGrayscale reads the image row by row, computes a weighted luminance for each
 * pixel through extractLuminance and streams each finished row to a writer backed by a byte
 * buffer. The native methods have no Java body, so each call goes straight to the loaded library.
 */
package com.pritetec.helperlib;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class NativeHelper {

    static {
        // Runs when the class is first initialized, before any method here, toGrayscale included,
        // can run; if the library cannot be loaded, that initialization fails.
        System.loadLibrary("fm220nativehelper");
    }

    public static byte[] toGrayscale(ByteArrayInputStream inputStream) {
        byte[] returndata = null;
        try {
            PngReader pngr = new PngReader(inputStream);
            int channels = pngr.imgInfo.channels; // 3 or 4 (RGB or RGBA)
            // Checked before any output is created; the exception is caught below, so an
            // unsupported image such as 16-bit or grayscale input makes the method return null
            // rather than throw.
            if (channels < 3 || pngr.imgInfo.bitDepth != 8)
                throw new RuntimeException("This method is for RGB8/RGBA8 images");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Same width and height, 8-bit depth, no alpha, grayscale, not indexed, so each output
            // pixel is a single sample.
            ImageInfo result_imgInfo = new ImageInfo(pngr.imgInfo.cols, pngr.imgInfo.rows, 8, false, true, false);
            PngWriter pngw = new PngWriter(outputStream, result_imgInfo);
            // One output line serves every row; every column is overwritten before writeRow, so no
            // values carry over from the previous row.
            ImageLineInt line2 = new ImageLineInt(result_imgInfo); // grayscale result
            for (int row = 0; row < pngr.imgInfo.rows; row++) {
                ImageLineInt line1 = (ImageLineInt) pngr.readRow(); // rgb line
                int[] scanline1 = line1.getScanline();
                for (int col = 0; col < pngr.imgInfo.cols; col++) {
                    int[] scanline2 = line2.getScanline();
                    // Samples are interleaved, so pixel col starts at col * channels; for RGBA the
                    // alpha sample at offset 3 is skipped.
                    int r = scanline1[col * channels];
                    int g = scanline1[col * channels + 1];
                    int b = scanline1[col * channels + 2];
                    scanline2[col] = extractLuminance(r, g, b);
                }
                pngw.writeRow(line2, row);
            }
            pngr.end();
            pngw.end();
            returndata = outputStream.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returndata;
    }

    private static int extractLuminance(int r, int g, int b) {
        // The weighted sum is truncated toward zero, e.g. pure red (255, 0, 0) gives 76.245 and so
        // 76.
        return (int) (r * 0.299 + g * 0.587 + b * 0.114);
    }

    public static native boolean checkForRooted();

    public static native int DeInitHelperLib();

    public static native int InitHelperLib();

    public static native int AfterSnapProc();

    public static native int ImageProc(byte[] receivedData);

    public static native int GetLiveImgQuality();

    public static native int FinalizeRegProc(int iRegType, String path, String mobile);

    public static native byte[] EncryptHashData(byte[] sDIDData, byte[] arrDevGUID);

    public static native int CheckRegistration(int iType, String csXML, String sDevID, String sPublicKey, String sLastPublicKey);

    public static native int decryptDevConfigString(byte[] dbPublicKeyList, byte[] sDevicePublicKey);

    public static native String generateDIHString(String strDIH, int deviceHandle);

    public static native int generateBSAttrForFace(int type, String Payload, String Signature, String SRNO, String dph, String fuk,
                                                   String dateTime, byte[] device_guid, byte[] arrAES256SessionKey);

    public static native int[] generateBSAttr(int type, String Payload, String Signature, String SRNO, String dph, String fuk
    ,
                                              String dateTime, byte[] device_guid, byte[] arrAES256SessionKey, int BiometricLength);


    public static native int getRequestData(String RequestXml, String DPID, String AppID, byte[] DeviceGUID, String UDC,
                                String gmt, int Language,String appName, String requestID);

    public static native int getResponseData(byte[] imageData, byte[] bytesServerResponse);

    public static native int SetDevHandleParams(int deviceId, int devHandle);

    public static native int SetWSQCompressionRatio(int ratioValue);

    public static native int GetDisplayImageData(byte[] displayImageFrame);

    public static native int SetReqParams(byte[] iniParams);

}
