/*
 * Stand-in for the imager maker's decoder libraries, which belong to the device and can't be had
 * here. The build makes libHSMDecoderAPI.so from this file, with every native that
 * com.quarevel.barcode.Decoder declares, and libHsmKil.so and libHHPScanInterface.so empty, so that
 * Decoder loads and runs unchanged.
 *
 * A plain engine: one engine, held by the Decoder that connects until it disconnects; settings
 * are kept and read back; identity strings are its own. A wait decodes the label in front of the imager, read from the
 * scene file named by SCANNER_SCENE (first line "<symbology id> <label bytes>"), when that
 * symbology is enabled (enabling or disabling 100 does it for all); all start disabled. Otherwise
 * the wait lasts its timeout, or until Decoder's mMayContinueDoDecode drops to 0 (cancelDecode),
 * and throws DecoderException. Frames are a blank image of WIDTH x HEIGHT.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define SYMBOLOGIES 256
#define ALL_SYMBOLOGIES 100
#define MAX_MESSAGE 4096
#define WIDTH 640
#define HEIGHT 480
#define EXPOSURE_SETTINGS 16

#define NATIVE(type, name, ...) \
    JNIEXPORT type JNICALL Java_com_quarevel_barcode_Decoder_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

static jobject holder; /* the Decoder that connected */
static int scanning;
static char enabled[SYMBOLOGIES];
static int lights_mode, exposure_mode, window_mode, show_window, ocr_templates, ocr_mode;
static jint exposure[EXPOSURE_SETTINGS];
static jbyte *ocr_template;
static int ocr_template_len;
static char label[MAX_MESSAGE];
static int label_len, label_symbology, decode_time;

static void fail(JNIEnv *env, const char *message) {
    jclass c = (*env)->FindClass(env, "com/quarevel/barcode/DecoderException");
    if (c)
        (*env)->ThrowNew(env, c, message);
}

/* 1 while self holds the engine; otherwise throws and gives 0. */
static int held(JNIEnv *env, jobject self) {
    if (holder && (*env)->IsSameObject(env, holder, self))
        return 1;
    fail(env, "engine not connected");
    return 0;
}

static long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}

/* 1 when the scene holds a label whose symbology is enabled; the label is kept. */
static int label_in_view(void) {
    const char *path = getenv("SCANNER_SCENE");
    FILE *f = path ? fopen(path, "rb") : NULL;
    char line[MAX_MESSAGE + 16];
    size_t n;
    char *end, *space;
    int id;

    if (!f)
        return 0;
    n = fread(line, 1, sizeof line, f);
    fclose(f);
    end = memchr(line, '\n', n);
    if (end)
        n = end - line;
    space = memchr(line, ' ', n);
    if (!space)
        return 0;
    id = atoi(line);
    if (id < 0 || id >= SYMBOLOGIES || !enabled[id])
        return 0;
    label_len = n - (space + 1 - line);
    memcpy(label, space + 1, label_len);
    label_symbology = id;
    return 1;
}

/* Waits up to timeout ms for a label; gives NULL on a decode, else why there was none. */
static const char *wait_for_label(JNIEnv *env, jobject self, jint timeout) {
    jfieldID go = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mMayContinueDoDecode", "I");
    long start = now_ms();

    label_len = 0;
    for (;;) {
        if (label_in_view()) {
            decode_time = now_ms() - start;
            return NULL;
        }
        if ((*env)->GetIntField(env, self, go) == 0)
            return "decode cancelled";
        if (now_ms() - start >= timeout)
            return "no decode before the timeout";
        usleep(10000);
    }
}

static jbyteArray label_bytes(JNIEnv *env) {
    jbyteArray bytes = (*env)->NewByteArray(env, label_len);
    (*env)->SetByteArrayRegion(env, bytes, 0, label_len, (jbyte *) label);
    return bytes;
}

static jstring label_text(JNIEnv *env) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([B)V");
    return (*env)->NewObject(env, string, init, label_bytes(env));
}

/* Fills the caller's bitmap with a blank frame. */
static void blank_frame(JNIEnv *env, jobject bitmap) {
    if (!bitmap) {
        fail(env, "no bitmap");
        return;
    }
    jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
    (*env)->CallVoidMethod(env, bitmap, erase, (jint) 0xFF000000);
}

NATIVE(void, Connect) {
    if (holder) {
        fail(env, "engine already connected");
        return;
    }
    holder = (*env)->NewGlobalRef(env, self);
    memset(enabled, 0, sizeof enabled);
}

NATIVE(void, Disconnect) {
    if (!held(env, self))
        return;
    (*env)->DeleteGlobalRef(env, holder);
    holder = NULL;
    scanning = 0;
}

NATIVE(jstring, GetErrorMessage, jint code) {
    char message[64];
    snprintf(message, sizeof message, "stand-in engine error %d", code);
    return held(env, self) ? (*env)->NewStringUTF(env, message) : NULL;
}

#define INT_INFO(name, value) \
    NATIVE(jint, name) { return held(env, self) ? (value) : 0; }
#define TEXT_INFO(name, text) \
    NATIVE(jstring, name) { return held(env, self) ? (*env)->NewStringUTF(env, text) : NULL; }
#define INT_SETTING(name, variable) \
    NATIVE(void, Set##name, jint value) { if (held(env, self)) variable = value; } \
    NATIVE(jint, Get##name) { return held(env, self) ? variable : 0; }
/* Calls that only hand over an object whose fields no caller reads: it is left as it is. */
#define OBJECT_CALL(name) \
    NATIVE(void, name, jobject object) { held(env, self); }

INT_INFO(GetMaxMessageLength, MAX_MESSAGE)
INT_INFO(GetEngineID, 1)
INT_INFO(GetEngineType, 1)
INT_INFO(GetPSOCMajorRev, 1)
INT_INFO(GetPSOCMinorRev, 0)
INT_INFO(GetImageWidth, WIDTH)
INT_INFO(GetImageHeight, HEIGHT)
INT_INFO(GetBarcodeLength, label_len)
INT_INFO(GetLastDecodeTime, decode_time)
TEXT_INFO(GetEngineSerialNumber, "STANDIN-0001")
TEXT_INFO(GetAPIRevision, "standin-api-1.0")
TEXT_INFO(GetDecoderRevision, "standin-decoder-1.0")
TEXT_INFO(GetSecondaryDecoderRevision, "standin-decoder2-1.0")
TEXT_INFO(GetControlLogicRevision, "standin-control-1.0")
TEXT_INFO(GetDecThreadsRevision, "standin-threads-1.0")
TEXT_INFO(GetScanDriverRevision, "standin-driver-1.0")

INT_SETTING(LightsMode, lights_mode)
INT_SETTING(ExposureMode, exposure_mode)
INT_SETTING(DecodeWindowMode, window_mode)
INT_SETTING(ShowDecodeWindow, show_window)
INT_SETTING(OCRTemplates, ocr_templates)
INT_SETTING(OCRMode, ocr_mode)

OBJECT_CALL(GetImagerProperties)
OBJECT_CALL(SetDecodeWindow)
OBJECT_CALL(GetDecodeWindow)
OBJECT_CALL(GetDecodeWindowLimits)
OBJECT_CALL(SetSymbologyConfig)
OBJECT_CALL(GetSymbologyConfig)
OBJECT_CALL(GetSymbologyConfigDefaults)

/* Nothing reads the limit back, and every wait ends at its timeout anyway. */
NATIVE(void, SetDecodeAttemptLimit, jint limit) {
    held(env, self);
}

/* 1 for a symbology id the engine knows; otherwise throws and gives 0. */
static int symbology(JNIEnv *env, jobject self, jint id) {
    if (!held(env, self))
        return 0;
    if (id < 0 || id >= SYMBOLOGIES) {
        fail(env, "no such symbology");
        return 0;
    }
    return 1;
}

static void set_symbology(jint id, char on) {
    if (id == ALL_SYMBOLOGIES)
        memset(enabled, on, sizeof enabled);
    else
        enabled[id] = on;
}

NATIVE(void, EnableSymbology, jint id) {
    if (symbology(env, self, id))
        set_symbology(id, 1);
}

NATIVE(void, DisableSymbology, jint id) {
    if (symbology(env, self, id))
        set_symbology(id, 0);
}

NATIVE(void, SetSymbologyDefaults, jint id) {
    if (symbology(env, self, id))
        set_symbology(id, 0);
}

NATIVE(jint, GetSymbologyMinRange, jint id) {
    return symbology(env, self, id) ? 1 : 0;
}

NATIVE(jint, GetSymbologyMaxRange, jint id) {
    return symbology(env, self, id) ? MAX_MESSAGE : 0;
}

NATIVE(void, SetExposureSettings, jintArray settings) {
    jsize n = (*env)->GetArrayLength(env, settings);
    if (held(env, self))
        (*env)->GetIntArrayRegion(env, settings, 0, n < EXPOSURE_SETTINGS ? n : EXPOSURE_SETTINGS, exposure);
}

NATIVE(void, GetExposureSettings, jintArray settings) {
    jsize n = (*env)->GetArrayLength(env, settings);
    if (held(env, self))
        (*env)->SetIntArrayRegion(env, settings, 0, n < EXPOSURE_SETTINGS ? n : EXPOSURE_SETTINGS, exposure);
}

NATIVE(void, SetOCRUserTemplate, jbyteArray template) {
    if (!held(env, self))
        return;
    ocr_template_len = (*env)->GetArrayLength(env, template);
    ocr_template = realloc(ocr_template, ocr_template_len);
    (*env)->GetByteArrayRegion(env, template, 0, ocr_template_len, ocr_template);
}

NATIVE(jbyteArray, GetOCRUserTemplate) {
    jbyteArray template;
    if (!held(env, self))
        return NULL;
    template = (*env)->NewByteArray(env, ocr_template_len);
    (*env)->SetByteArrayRegion(env, template, 0, ocr_template_len, ocr_template);
    return template;
}

NATIVE(void, WaitForDecode, jint timeout) {
    const char *error;
    if (held(env, self) && (error = wait_for_label(env, self, timeout)))
        fail(env, error);
}

NATIVE(void, WaitForDecodeTwo, jint timeout, jobject result) {
    jclass c = (*env)->GetObjectClass(env, result);
    const char *error;
    if (!held(env, self))
        return;
    error = wait_for_label(env, self, timeout);
    /* A failed wait throws and leaves the caller's result as it was. */
    if (error) {
        fail(env, error);
        return;
    }
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, c, "barcodeData", "Ljava/lang/String;"),
                           label_text(env));
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "length", "I"), label_len);
}

NATIVE(jbyteArray, GetBarcodeByteData) {
    return held(env, self) ? label_bytes(env) : NULL;
}

NATIVE(jstring, GetBarcodeData) {
    return held(env, self) ? label_text(env) : NULL;
}

/* The stand-in's own ids: the code id is the symbology id, the AIM id 'X' with modifier '0'. */
NATIVE(jbyte, GetBarcodeCodeID) {
    return held(env, self) ? label_symbology : 0;
}

NATIVE(jbyte, GetBarcodeAimID) {
    return held(env, self) ? 'X' : 0;
}

NATIVE(jbyte, GetBarcodeAimModifier) {
    return held(env, self) ? '0' : 0;
}

NATIVE(void, StartScanning) {
    if (held(env, self))
        scanning = 1;
}

NATIVE(void, StopScanning) {
    if (held(env, self))
        scanning = 0;
}

NATIVE(void, GetSingleFrame, jobject bitmap) {
    if (held(env, self))
        blank_frame(env, bitmap);
}

NATIVE(void, GetPreviewFrame, jobject bitmap) {
    if (!held(env, self))
        return;
    if (!scanning)
        fail(env, "not scanning");
    else
        blank_frame(env, bitmap);
}

NATIVE(void, GetIQImage, jobject properties, jobject bitmap) {
    if (held(env, self))
        blank_frame(env, bitmap);
}

NATIVE(jbyteArray, GetLastImage, jobject attributes) {
    return held(env, self) ? (*env)->NewByteArray(env, WIDTH * HEIGHT) : NULL;
}
