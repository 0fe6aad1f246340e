/*
 * Stand-in for the keyboard's native Indic engine, which is not rebuilt here: getKeyStringUnicode
 * hands the key back as text, asks for no deletion and records the key as the previous one.
 */
#include <jni.h>

/* Slots of gksResults, as MNKeyTranslatorCommonAnjal names them. */
#define GKS_PREV_KEY 0
#define GKS_INSERT_COUNT 7
#define GKS_DELETE_COUNT 8

JNIEXPORT jstring JNICALL
Java_com_ixvotec_keytranslators_MNKeyTranslatorCommonAnjal_getKeyStringUnicode(JNIEnv *env, jobject self,
        jintArray results, jint key) {
    jint *r = (*env)->GetIntArrayElements(env, results, NULL);
    r[GKS_PREV_KEY] = key;
    r[GKS_INSERT_COUNT] = 1;
    r[GKS_DELETE_COUNT] = 0;
    (*env)->ReleaseIntArrayElements(env, results, r, 0);
    jchar c = (jchar) key;
    return (*env)->NewString(env, &c, 1);
}
