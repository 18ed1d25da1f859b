/* Stand-in for the scanner's native helper library: only the natives the app calls. ImageProc takes a
 * received 8-bit grayscale frame and GetLiveImgQuality gives its quality (0..100) from the spread of
 * its pixel values: a blank frame scores 0, a frame with ridges scores high. */
#include <jni.h>
#include <math.h>

static int last_quality = 0;

JNIEXPORT jint JNICALL Java_com_pritetec_helperlib_NativeHelper_ImageProc(JNIEnv *env, jclass cls, jbyteArray frame) {
    jsize n = frame ? (*env)->GetArrayLength(env, frame) : 0;
    last_quality = 0;
    if (n <= 0) return -1;
    jbyte *px = (*env)->GetByteArrayElements(env, frame, NULL);
    double sum = 0, sq = 0;
    for (jsize i = 0; i < n; i++) {
        double v = (unsigned char) px[i];
        sum += v;
        sq += v * v;
    }
    (*env)->ReleaseByteArrayElements(env, frame, px, JNI_ABORT);
    double mean = sum / n, sd = sqrt(sq / n - mean * mean);
    last_quality = sd >= 64 ? 100 : (int) (sd * 100 / 64);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pritetec_helperlib_NativeHelper_GetLiveImgQuality(JNIEnv *env, jclass cls) {
    return last_quality;
}
