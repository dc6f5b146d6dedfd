/* Stand-in for the native library libMKFKeys that com.dorbemex.keys.MKFKeys loads.
 * The real library and its keys are not here: every key is an empty string, and
 * encrypt/decrypt give no text back (an empty string). It holds no key and no decoder. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dorbemex_keys_MKFKeys_getKeyFromJni(JNIEnv *env, jclass cls, jint keyType) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dorbemex_keys_MKFKeys_encrypt(JNIEnv *env, jclass cls, jstring str) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dorbemex_keys_MKFKeys_decrypt(JNIEnv *env, jclass cls, jstring str) {
    return (*env)->NewStringUTF(env, "");
}
