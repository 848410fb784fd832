/*
 * Stand-in for the player SDK's native library libsdk (not in the tree): its licence gate,
 * PlayerSDK.validateLicense. No licence key is known here, so the gate never passes.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_branovex_android_PlayerSDK_validateLicense(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}
