/*
 * Stand-in for the room engine's native half (capture, rendering, network and the room service),
 * which can't be had here. It implements the native methods of TUIRoomEngineJni over a model kept
 * in process memory, in small fixed tables: one logged-in user, clients (one per TUIRoomEngineJni
 * instance), rooms that the clients of this process share, seats and requests. Media is kept as
 * state, not as media. Results go to the callback wrapper on the calling thread; events go to the
 * instances' own on... methods. ../../../shared/engine-stand-in.md describes it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

/* The values of the enums in TUIRoomDefine and TUICommonDefine that cross JNI. */
enum { ROLE_OWNER = 0, ROLE_MANAGER = 1, ROLE_GENERAL = 2 };
enum { SPEECH_APPLY = 2 };
enum { STREAM_CAMERA = 0, STREAM_TYPES = 2 };
enum { BY_SELF = 0, BY_ADMIN = 1 };
enum { KICKED_BY_ADMIN = 0 };
enum { DEVICE_MICROPHONE = 1, DEVICE_CAMERA = 2 };
enum { ACT_OPEN_REMOTE_CAMERA = 1, ACT_OPEN_REMOTE_MICROPHONE = 2, ACT_CONNECT_OTHER_ROOM = 3,
       ACT_REMOTE_USER_ON_SEAT = 4, ACT_APPLY_TO_TAKE_SEAT = 5, ACT_APPLY_TO_OPEN_LOCAL_CAMERA = 6,
       ACT_APPLY_TO_OPEN_LOCAL_MICROPHONE = 7 };
enum { ERR_FAILED = -1, ERR_INVALID_PARAMETER = -1001, ERR_NOT_LOGGED_IN = -1002,
       ERR_ROOM_ID_NOT_EXIST = -2100, ERR_ROOM_ID_OCCUPIED = -2101, ERR_ALREADY_IN_ROOM = -2102,
       ERR_NOT_IN_ROOM = -2103, ERR_USER_NOT_EXIST = -2200, ERR_SEAT_INDEX_NOT_EXIST = -2300,
       ERR_SEAT_OCCUPIED = -2301, ERR_SEAT_LOCKED = -2302, ERR_ALREADY_IN_SEAT = -2303,
       ERR_NOT_IN_SEAT = -2304, ERR_REQUEST_ID_INVALID = -2400, ERR_SEND_MESSAGE_DISABLED = -2500,
       ERR_DEVICE_DISABLED_FOR_ALL = -2600, ERR_MICROPHONE_NOT_OPENED = -2601 };

#define MAX_CLIENTS 32
#define MAX_CUSTOM 8
#define ID 64
#define TEXT 256

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_tencent_cloud_tuikit_engine_room_internal_TUIRoomEngineJni_##name
#define ENGINE "com/tencent/cloud/tuikit/engine/room/internal/TUIRoomEngineJni"
#define DEF "Lcom/tencent/cloud/tuikit/engine/room/TUIRoomDefine$"
#define STR "Ljava/lang/String;"
#define ACTION_ERROR "(ILjava/lang/String;)V"

typedef struct {
    char key[ID];
    char value[TEXT];
    int length;
} Custom;

/* The user logged in; an empty userId means nobody. */
static struct {
    int sdkAppId;
    char userId[ID], name[ID], avatar[TEXT], initPath[TEXT * 2], logPath[TEXT * 2];
    Custom custom[MAX_CUSTOM];
    int customCount;
} user;

typedef struct {
    int used;
    jobject self;
} Client;

static Client clients[MAX_CLIENTS];

/* --- Calls into Java -------------------------------------------------------------------------- */

static jstring S(JNIEnv *env, const char *text) {
    return (*env)->NewStringUTF(env, text);
}

static void copy(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = 0;
    if (from == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

static jmethodID method(JNIEnv *env, jobject object, const char *name, const char *sig) {
    if (object == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jclass type = (*env)->GetObjectClass(env, object);
    jmethodID id = (*env)->GetMethodID(env, type, name, sig);
    (*env)->DeleteLocalRef(env, type);
    return id;
}

static void callv(JNIEnv *env, jobject object, const char *name, const char *sig, va_list args) {
    jmethodID id = method(env, object, name, sig);
    if (id) (*env)->CallVoidMethodV(env, object, id, args);
}

static void call(JNIEnv *env, jobject object, const char *name, const char *sig, ...) {
    va_list args;
    va_start(args, sig);
    callv(env, object, name, sig, args);
    va_end(args);
}

static jobject get(JNIEnv *env, jobject object, const char *name, const char *sig, ...) {
    jmethodID id = method(env, object, name, sig);
    if (!id) return NULL;
    va_list args;
    va_start(args, sig);
    jobject result = (*env)->CallObjectMethodV(env, object, id, args);
    va_end(args);
    return result;
}

static void get_str(JNIEnv *env, jobject object, const char *name, char *to, size_t size) {
    jstring text = get(env, object, name, "()" STR);
    copy(env, text, to, size);
    (*env)->DeleteLocalRef(env, text);
}

/* Calls a static method of a class; a void method gives NULL. */
static jobject make(JNIEnv *env, const char *class, const char *name, const char *sig, ...) {
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass type = (*env)->FindClass(env, class);
    jmethodID id = type ? (*env)->GetStaticMethodID(env, type, name, sig) : NULL;
    jobject result = NULL;
    va_list args;
    va_start(args, sig);
    if (id && sig[strlen(sig) - 1] == 'V') (*env)->CallStaticVoidMethodV(env, type, id, args);
    else if (id) result = (*env)->CallStaticObjectMethodV(env, type, id, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, type);
    return result;
}

static void succeed(JNIEnv *env, jobject callback) {
    call(env, callback, "onSuccess", "()V");
}

static void fail(JNIEnv *env, jobject callback, int error, const char *message) {
    call(env, callback, "onError", ACTION_ERROR, error, S(env, message));
}

static Client *client(jlong handle) {
    Client *c = (Client *) (intptr_t) handle;
    return c && c->used ? c : NULL;
}

/* --- Pipeline and user ------------------------------------------------------------------------ */

JNI(jlong, nativeCreatePipeline)(JNIEnv *env, jclass type, jobject engine) {
    for (int i = 0; i < MAX_CLIENTS; i++) {
        if (!clients[i].used) {
            memset(&clients[i], 0, sizeof(Client));
            clients[i].used = 1;
            clients[i].self = (*env)->NewGlobalRef(env, engine);
            return (jlong) (intptr_t) &clients[i];
        }
    }
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "too many engines");
    return 0;
}

JNI(void, nativeDestroyPipeline)(JNIEnv *env, jclass type, jlong handle) {
    Client *c = client(handle);
    if (!c) return;
    (*env)->DeleteGlobalRef(env, c->self);
    c->used = 0;
}

JNI(void, nativeLogin)(JNIEnv *env, jclass type, jint sdkAppId, jstring userId, jstring userSig,
                       jobject config, jobject callback) {
    char id[ID], sig[TEXT];
    copy(env, userId, id, sizeof id);
    copy(env, userSig, sig, sizeof sig);
    if (!id[0] || !sig[0]) {
        fail(env, callback, ERR_INVALID_PARAMETER, "userId and userSig must not be empty");
        return;
    }
    memset(&user, 0, sizeof user);
    user.sdkAppId = sdkAppId;
    snprintf(user.userId, ID, "%s", id);
    snprintf(user.name, ID, "%s", id);
    get_str(env, config, "getInitPath", user.initPath, sizeof user.initPath);
    get_str(env, config, "getLogPath", user.logPath, sizeof user.logPath);
    succeed(env, callback);
}

JNI(void, nativeLogout)(JNIEnv *env, jclass type, jobject callback) {
    if (!user.userId[0]) {
        fail(env, callback, ERR_NOT_LOGGED_IN, "not logged in");
        return;
    }
    memset(&user, 0, sizeof user);
    succeed(env, callback);
}

JNI(void, nativeSetSelfInfo)(JNIEnv *env, jclass type, jstring name, jstring avatar, jobject callback) {
    if (!user.userId[0]) {
        fail(env, callback, ERR_NOT_LOGGED_IN, "not logged in");
        return;
    }
    copy(env, name, user.name, sizeof user.name);
    copy(env, avatar, user.avatar, sizeof user.avatar);
    succeed(env, callback);
}

JNI(void, nativeSetLoginInfo)(JNIEnv *env, jclass type, jobject info, jobject callback) {
    char id[ID];
    get_str(env, info, "getUserId", id, sizeof id);
    if (!user.userId[0] || (id[0] && strcmp(id, user.userId))) {
        fail(env, callback, user.userId[0] ? ERR_INVALID_PARAMETER : ERR_NOT_LOGGED_IN, "not the user logged in");
        return;
    }
    get_str(env, info, "getUserName", user.name, sizeof user.name);
    get_str(env, info, "getAvatarUrl", user.avatar, sizeof user.avatar);
    jobject map = get(env, info, "getCustomInfo", "()Ljava/util/HashMap;");
    user.customCount = 0;
    jobjectArray keys = map ? make(env, ENGINE, "getMapKeys", "(Ljava/util/Map;)[" STR, map) : NULL;
    for (int i = 0; keys && i < (*env)->GetArrayLength(env, keys) && user.customCount < MAX_CUSTOM; i++) {
        Custom *entry = &user.custom[user.customCount++];
        jstring key = (*env)->GetObjectArrayElement(env, keys, i);
        copy(env, key, entry->key, ID);
        jbyteArray value = make(env, ENGINE, "getMapValue", "(Ljava/util/HashMap;" STR ")[B", map, key);
        entry->length = value ? (*env)->GetArrayLength(env, value) : 0;
        if (entry->length > TEXT) entry->length = TEXT;
        if (value) (*env)->GetByteArrayRegion(env, value, 0, entry->length, (jbyte *) entry->value);
    }
    succeed(env, callback);
}

JNI(jobject, nativeGetSelfInfo)(JNIEnv *env, jclass type) {
    jobject map = make(env, ENGINE, "createCustomInfo", "()Ljava/util/HashMap;");
    for (int i = 0; i < user.customCount; i++) {
        jbyteArray value = (*env)->NewByteArray(env, user.custom[i].length);
        (*env)->SetByteArrayRegion(env, value, 0, user.custom[i].length, (jbyte *) user.custom[i].value);
        make(env, ENGINE, "insertCustomInfo", "(Ljava/util/HashMap;" STR "[B)V", map, S(env, user.custom[i].key), value);
    }
    return make(env, ENGINE "$LoginUserInfo", "createLoginUserInfo",
                "(" STR STR STR "Ljava/util/HashMap;)" DEF "LoginUserInfo;",
                S(env, user.userId), S(env, user.name), S(env, user.avatar), map);
}

JNI(jlong, nativeGetJObjectAddress)(JNIEnv *env, jclass type, jobject object) {
    return (jlong) (intptr_t) (*env)->NewGlobalRef(env, object);
}

JNI(void, nativeFreeJObjectByAddress)(JNIEnv *env, jclass type, jlong address) {
    if (address) (*env)->DeleteGlobalRef(env, (jobject) (intptr_t) address);
}
