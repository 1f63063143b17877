/* native-lib: the server base URL and the input-type header value, set by the build (pom.xml). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_pitb_lnd_base_LNDOfficialApplication_link(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, LND_LINK);
}

JNIEXPORT jstring JNICALL
Java_pitb_lnd_base_LNDOfficialApplication_head(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, LND_HEAD);
}
