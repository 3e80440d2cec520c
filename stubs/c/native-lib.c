/*
 * Stand-in for libnative-lib.so, the camera maker's native panorama engine behind
 * com.velvilix.cpdemo.CommonJNIInterface (calibration unpacking, stitching, preview stitching and
 * correction, logos). It does no image processing: the chart unpack copies the downloaded
 * calibration package into the folders the Java code then reads and writes the preview size there;
 * a stitch checks the four photos and writes the mosaic as a copy of the first; preview stitch and
 * correction hand the frame back unchanged; a logo call copies its input to its output.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <errno.h>
#include <sys/stat.h>

#define PATH_SIZE 4096

static volatile int chartProgress;
static char stitchDir[PATH_SIZE];
static int previewSize;

static void joinPath(char *out, const char *dir, const char *name) {
    snprintf(out, PATH_SIZE, "%s/%s", dir, name);
}

static int makeDirs(const char *path) {
    char buf[PATH_SIZE];
    snprintf(buf, sizeof(buf), "%s", path);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(buf, 0755) != 0 && errno != EEXIST) return -1;
            *p = '/';
        }
    }
    return mkdir(buf, 0755) != 0 && errno != EEXIST ? -1 : 0;
}

/* 0 when a non-empty file was copied. */
static int copyFile(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    if (in == NULL) return -1;
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    char buf[8192];
    size_t n, total = 0;
    while ((n = fread(buf, 1, sizeof(buf), in)) > 0) total += fwrite(buf, 1, n, out);
    fclose(in);
    return fclose(out) == 0 && total > 0 ? 0 : -1;
}

/* Reads the preview config "width height size" written by the chart unpack. */
static int readPreviewConfig(const char *dir, int *width, int *height, int *size) {
    char path[PATH_SIZE];
    joinPath(path, dir, "preview.cfg");
    FILE *in = fopen(path, "r");
    if (in == NULL) return -1;
    int n = fscanf(in, "%d %d %d", width, height, size);
    fclose(in);
    return n == 3 ? 0 : -1;
}

static int copyNamedFile(JNIEnv *env, jstring fromPath, jstring toPath) {
    const char *from = (*env)->GetStringUTFChars(env, fromPath, NULL);
    const char *to = (*env)->GetStringUTFChars(env, toPath, NULL);
    int ret = copyFile(from, to);
    (*env)->ReleaseStringUTFChars(env, fromPath, from);
    (*env)->ReleaseStringUTFChars(env, toPath, to);
    return ret;
}

static jbyteArray copyBytes(JNIEnv *env, jbyteArray src) {
    if (src == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, src);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
    return out;
}

/* Unpacks <calibPath>/littleChart.hz into <srcFileDir>/chart.dat and writes <fileName>/preview.cfg. */
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_JieYaChart8K2K(JNIEnv *env, jclass cls,
        jstring calibPath, jstring srcFileDir, jstring fileName, jint width, jint height, jint size) {
    const char *calib = (*env)->GetStringUTFChars(env, calibPath, NULL);
    const char *chartDir = (*env)->GetStringUTFChars(env, srcFileDir, NULL);
    const char *previewDir = (*env)->GetStringUTFChars(env, fileName, NULL);
    char from[PATH_SIZE], to[PATH_SIZE];
    int ret = -1;
    chartProgress = 0;
    joinPath(from, calib, "littleChart.hz");
    joinPath(to, chartDir, "chart.dat");
    if (makeDirs(chartDir) == 0 && makeDirs(previewDir) == 0 && copyFile(from, to) == 0) {
        chartProgress = 50;
        joinPath(to, previewDir, "preview.cfg");
        FILE *out = fopen(to, "w");
        if (out != NULL) {
            fprintf(out, "%d %d %d\n", width, height, size);
            ret = fclose(out) == 0 ? 0 : -1;
        }
    }
    (*env)->ReleaseStringUTFChars(env, calibPath, calib);
    (*env)->ReleaseStringUTFChars(env, srcFileDir, chartDir);
    (*env)->ReleaseStringUTFChars(env, fileName, previewDir);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_JieYaChartProgress(JNIEnv *env, jclass cls) {
    return chartProgress;
}

/* Makes the 2k chart folder from the 8k one: <fileName>/chart.dat from <calibPath>/chart.dat. */
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_JieYaChart2k3k(JNIEnv *env, jclass cls,
        jstring calibPath, jstring fileName, jint taskIndex) {
    const char *chart8k = (*env)->GetStringUTFChars(env, calibPath, NULL);
    const char *chart2k = (*env)->GetStringUTFChars(env, fileName, NULL);
    char from[PATH_SIZE], to[PATH_SIZE];
    joinPath(from, chart8k, "chart.dat");
    joinPath(to, chart2k, "chart.dat");
    int ret = makeDirs(chart2k) == 0 ? copyFile(from, to) : -1;
    if (ret == 0) chartProgress = 100;
    (*env)->ReleaseStringUTFChars(env, calibPath, chart8k);
    (*env)->ReleaseStringUTFChars(env, fileName, chart2k);
    return ret;
}

/* Needs the unpacked chart of the chosen resolution. */
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_InitStitch(JNIEnv *env, jclass cls,
        jstring calibPath, jstring panoConfigFileDir) {
    const char *dir = (*env)->GetStringUTFChars(env, panoConfigFileDir, NULL);
    char chart[PATH_SIZE];
    struct stat st;
    joinPath(chart, dir, "chart.dat");
    int ret = stat(chart, &st) == 0 && st.st_size > 0 ? 0 : -1;
    snprintf(stitchDir, sizeof(stitchDir), "%s", ret == 0 ? dir : "");
    (*env)->ReleaseStringUTFChars(env, panoConfigFileDir, dir);
    return ret;
}

JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_ReleaseStitch(JNIEnv *env, jclass cls) {
    stitchDir[0] = 0;
}

/* Checks 0.jpg to 3.jpg in srcFileDir, reporting progress through onUnpackProgress, and writes
 * mosaic.jpg as a copy of 0.jpg. */
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_StitchAPic(JNIEnv *env, jclass cls,
        jstring srcFileDir, jint fast, jint purpleEdge, jint gyro) {
    if (stitchDir[0] == 0) return -1;
    jmethodID progress = (*env)->GetStaticMethodID(env, cls, "onUnpackProgress", "(I)V");
    const char *dir = (*env)->GetStringUTFChars(env, srcFileDir, NULL);
    char path[PATH_SIZE], name[16];
    struct stat st;
    int ret = 0;
    for (int i = 0; i < 4 && ret == 0; i++) {
        snprintf(name, sizeof(name), "%d.jpg", i);
        joinPath(path, dir, name);
        if (stat(path, &st) != 0 || st.st_size == 0) {
            ret = -2;
        } else {
            (*env)->CallStaticVoidMethod(env, cls, progress, (i + 1) * 20);
        }
    }
    if (ret == 0) {
        char first[PATH_SIZE];
        joinPath(first, dir, "0.jpg");
        joinPath(path, dir, "mosaic.jpg");
        ret = copyFile(first, path) == 0 ? 0 : -3;
        if (ret == 0) (*env)->CallStaticVoidMethod(env, cls, progress, 100);
    }
    (*env)->ReleaseStringUTFChars(env, srcFileDir, dir);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_MosaicSDKVersion(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_InitStitchPreview(JNIEnv *env, jclass cls,
        jstring panoConfigFileDir) {
    const char *dir = (*env)->GetStringUTFChars(env, panoConfigFileDir, NULL);
    int width, height, size;
    int ret = readPreviewConfig(dir, &width, &height, &size);
    previewSize = ret == 0 ? size : 0;
    (*env)->ReleaseStringUTFChars(env, panoConfigFileDir, dir);
    return ret;
}

JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_ReleaseStitchPreview(JNIEnv *env, jclass cls) {
    previewSize = 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_PreviewIMGStitch(JNIEnv *env, jclass cls,
        jbyteArray src, jint type) {
    return copyBytes(env, src);
}

/* The four output widths: the preview size, then halved three times. */
JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_QueryFourWidthOfPreviewStitch(JNIEnv *env,
        jclass cls, jintArray widths) {
    jint values[4] = {previewSize, previewSize / 2, previewSize / 4, previewSize / 8};
    if (widths != NULL && (*env)->GetArrayLength(env, widths) >= 4) {
        (*env)->SetIntArrayRegion(env, widths, 0, 4, values);
    }
}

JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_PreviewOutPutImgSetBlackColor(JNIEnv *env,
        jclass cls) {
}

/* Fills widthHeight with the corrected preview's width and height. */
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_InitCorrectPreview(JNIEnv *env, jclass cls,
        jstring calibPath, jintArray widthHeight) {
    const char *dir = (*env)->GetStringUTFChars(env, calibPath, NULL);
    int width, height, size;
    int ret = readPreviewConfig(dir, &width, &height, &size);
    if (ret == 0 && widthHeight != NULL && (*env)->GetArrayLength(env, widthHeight) >= 2) {
        jint wh[2] = {width, height};
        (*env)->SetIntArrayRegion(env, widthHeight, 0, 2, wh);
    }
    (*env)->ReleaseStringUTFChars(env, calibPath, dir);
    return ret;
}

JNIEXPORT jbyteArray JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_CorrectPreviewProcess(JNIEnv *env,
        jclass cls, jbyteArray src) {
    return copyBytes(env, src);
}

JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_ReleaseCorrectPreview(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_GenBianXingLogoTu(JNIEnv *env, jclass cls,
        jstring srcLogo, jstring userLogo, jint panoramaWidth, jint logoWidth) {
    return copyNamedFile(env, srcLogo, userLogo);
}

/* Needs the logo file; the output is a copy of the input photo. */
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_ImageAddLogo(JNIEnv *env, jclass cls,
        jstring input, jstring logo, jstring output) {
    const char *logoPath = (*env)->GetStringUTFChars(env, logo, NULL);
    struct stat st;
    int hasLogo = stat(logoPath, &st) == 0 && st.st_size > 0;
    (*env)->ReleaseStringUTFChars(env, logo, logoPath);
    return hasLogo ? copyNamedFile(env, input, output) : -1;
}

/* Declared but called by nothing: they do nothing. */
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_methodFirst(JNIEnv *env, jclass cls,
        jstring calibPath, jint fisheyeNum) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_methodSecond(JNIEnv *env, jclass cls,
        jstring fileName, jint taskIndex) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_methodMosaicDemo(JNIEnv *env, jclass cls,
        jstring inputGreyPath, jint mode, jint index, jint w, jint h) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_testopenCv(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_testOpticalFlow(JNIEnv *env, jclass cls) {
}
