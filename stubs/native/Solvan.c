/*
 * Stand-in for the Solvan speech library, which can't be had here. It loads no voice and
 * speaks nothing: loadVoiceFile tells whether the voice file can be read, audioFileForString
 * writes a WAV of silence as long as the text would take to say at the given speed, and
 * stripHtmlInString removes the tags from a text.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

#define SAMPLE_RATE 16000
/* About how long one character takes to say at normal speed. */
#define SECONDS_PER_CHAR 0.06

JNIEXPORT jint JNICALL
Java_com_talvatix_solvanlib_SolvanLibActivity_loadVoiceFile(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

static void put32(FILE *f, uint32_t v) { fputc(v & 255, f); fputc(v >> 8 & 255, f); fputc(v >> 16 & 255, f); fputc(v >> 24, f); }
static void put16(FILE *f, uint16_t v) { fputc(v & 255, f); fputc(v >> 8, f); }

JNIEXPORT jstring JNICALL
Java_com_talvatix_solvanlib_SolvanLibActivity_audioFileForString(JNIEnv *env, jobject self,
        jstring text, jstring outPath, jfloat speed) {
    jsize chars = (*env)->GetStringLength(env, text);
    if (speed <= 0) speed = 1;
    uint32_t samples = (uint32_t) (chars * SECONDS_PER_CHAR * SAMPLE_RATE / speed);
    uint32_t bytes = samples * 2;
    const char *p = (*env)->GetStringUTFChars(env, outPath, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, outPath, p);
    if (f != NULL) {
        fwrite("RIFF", 1, 4, f); put32(f, 36 + bytes); fwrite("WAVEfmt ", 1, 8, f);
        put32(f, 16); put16(f, 1); put16(f, 1); put32(f, SAMPLE_RATE); put32(f, SAMPLE_RATE * 2);
        put16(f, 2); put16(f, 16); fwrite("data", 1, 4, f); put32(f, bytes);
        for (uint32_t i = 0; i < bytes; i++) fputc(0, f);
        fclose(f);
    }
    return outPath;
}

JNIEXPORT jstring JNICALL
Java_com_talvatix_solvanlib_SolvanLibActivity_stripHtmlInString(JNIEnv *env, jobject self, jstring text) {
    jsize len = (*env)->GetStringLength(env, text);
    const jchar *in = (*env)->GetStringChars(env, text, NULL);
    jchar *out = malloc(sizeof(jchar) * (len + 1));
    jsize n = 0;
    int inTag = 0;
    for (jsize i = 0; i < len; i++) {
        if (in[i] == '<') inTag = 1;
        else if (in[i] == '>' && inTag) inTag = 0;
        else if (!inTag) out[n++] = in[i];
    }
    (*env)->ReleaseStringChars(env, text, in);
    jstring result = (*env)->NewString(env, out, n);
    free(out);
    return result;
}
