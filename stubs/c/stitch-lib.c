/*
 * Stand-in for the native panorama stitcher "stitch-lib" behind jni.pano.JniTools, with the calls
 * that CompositeActivity makes. It does no image processing: the mix writes each "SA" image's "WL"
 * variant as a copy, and the stitch writes the output file as a copy of its first input. The
 * resolution and the calibration file are taken and not used.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char **inputs;
static int input_count;
static char *output;
static int stitched;

static char *copy_string(JNIEnv *env, jstring s)
{
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int copy_file(const char *from, const char *to)
{
    FILE *in = fopen(from, "rb");
    if (in == NULL) {
        return -1;
    }
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    char buffer[8192];
    size_t n;
    while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
        fwrite(buffer, 1, n, out);
    }
    fclose(in);
    return fclose(out);
}

JNIEXPORT void JNICALL Java_jni_pano_JniTools_setInputPaths(JNIEnv *env, jclass cls, jobjectArray paths)
{
    for (int i = 0; i < input_count; i++) {
        free(inputs[i]);
    }
    input_count = (*env)->GetArrayLength(env, paths);
    inputs = realloc(inputs, sizeof(char *) * (input_count + 1));
    for (int i = 0; i < input_count; i++) {
        inputs[i] = copy_string(env, (jstring) (*env)->GetObjectArrayElement(env, paths, i));
    }
    stitched = 0;
}

JNIEXPORT void JNICALL Java_jni_pano_JniTools_setOutputPath(JNIEnv *env, jclass cls, jstring path)
{
    free(output);
    output = copy_string(env, path);
}

JNIEXPORT void JNICALL Java_jni_pano_JniTools_setProcessResolution(JNIEnv *env, jclass cls, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_jni_pano_JniTools_stitch(JNIEnv *env, jclass cls, jstring calibration)
{
    stitched = input_count > 0;
}

JNIEXPORT void JNICALL Java_jni_pano_JniTools_saveFinalImg(JNIEnv *env, jclass cls)
{
    if (stitched && output != NULL) {
        copy_file(inputs[0], output);
    }
}

/*
 * first is the path of the first "SA" image; the count images from it on, in name order in its
 * folder, each get a "WL" copy named with its first "SA" replaced by "WL".
 */
JNIEXPORT void JNICALL Java_jni_pano_JniTools_mixMultipleImgs(JNIEnv *env, jclass cls, jstring first, jint count)
{
    char *path = copy_string(env, first);
    char *slash = strrchr(path, '/');
    if (slash == NULL) {
        free(path);
        return;
    }
    *slash = '\0';
    const char *name = slash + 1;
    struct dirent **entries;
    int n = scandir(path, &entries, NULL, alphasort);
    int mixed = 0;
    for (int i = 0; i < n; i++) {
        char *sa = strstr(entries[i]->d_name, "SA");
        if (mixed < count && sa != NULL && strcmp(entries[i]->d_name, name) >= 0) {
            char from[4096], to[4096];
            snprintf(from, sizeof from, "%s/%s", path, entries[i]->d_name);
            snprintf(to, sizeof to, "%s/%.*sWL%s", path, (int) (sa - entries[i]->d_name), entries[i]->d_name, sa + 2);
            copy_file(from, to);
            mixed++;
        }
        free(entries[i]);
    }
    if (n >= 0) {
        free(entries);
    }
    free(path);
}
