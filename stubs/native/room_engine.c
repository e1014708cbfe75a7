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

#define NOT_LOGGED_IN(env, callback) (!user.userId[0] && (fail(env, callback, ERR_NOT_LOGGED_IN, "not logged in"), 1))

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
#define MAX_ROOMS 32
#define MAX_MEMBERS 16
#define MAX_SEATS 16
#define MAX_TAGS 8
#define ID 64
#define TEXT 256

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_tencent_cloud_tuikit_engine_room_internal_TUIRoomEngineJni_##name
#define ENGINE "com/tencent/cloud/tuikit/engine/room/internal/TUIRoomEngineJni"
#define DEF "Lcom/tencent/cloud/tuikit/engine/room/TUIRoomDefine$"
#define STR "Ljava/lang/String;"
#define ACTION_ERROR "(ILjava/lang/String;)V"
#define MESSAGE "Lcom/tencent/cloud/tuikit/engine/common/TUICommonDefine$Message;"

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

typedef struct Room Room;

/* A TUIRoomEngineJni instance, and its member in a room; its user is fixed when it enters. */
typedef struct {
    int used;
    jobject self;
    Room *room;
    char userId[ID], name[ID], avatar[TEXT];
    int role, messageDisabled, tags[MAX_TAGS], tagCount;
    int microphone, muted, pushAudio, camera, pushVideo;
} Client;

typedef struct {
    Client *user;
    jboolean lock[3]; /* seat, video, audio */
} Seat;

struct Room {
    int used;
    char id[ID], name[TEXT], owner[ID];
    int type, speechMode, cameraDisabled, microphoneDisabled, messageDisabled, maxSeats, count;
    jlong createTime;
    Client *members[MAX_MEMBERS];
    Seat seats[MAX_SEATS];
};

static Client clients[MAX_CLIENTS];
static Room rooms[MAX_ROOMS];
static int messageCount;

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

static jint get_int(JNIEnv *env, jobject object, const char *name) {
    jmethodID id = method(env, object, name, "()I");
    return id ? (*env)->CallIntMethod(env, object, id) : 0;
}

static jboolean get_bool(JNIEnv *env, jobject object, const char *name) {
    jmethodID id = method(env, object, name, "()Z");
    return id ? (*env)->CallBooleanMethod(env, object, id) : JNI_FALSE;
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

static Client *in_room(JNIEnv *env, jlong handle, jobject callback) {
    Client *c = client(handle);
    if (c && c->room) return c;
    fail(env, callback, ERR_NOT_IN_ROOM, "not in a room");
    return NULL;
}

static Client *member(JNIEnv *env, Room *r, jstring userId, jobject callback) {
    char id[ID];
    copy(env, userId, id, sizeof id);
    for (int i = 0; i < r->count; i++) {
        if (!strcmp(r->members[i]->userId, id)) return r->members[i];
    }
    fail(env, callback, ERR_USER_NOT_EXIST, "no such user in the room");
    return NULL;
}

static jlong now_ms(void) {
    struct timeval now;
    gettimeofday(&now, NULL);
    return (jlong) now.tv_sec * 1000 + now.tv_usec / 1000;
}

static int has_audio(Client *c) {
    return c->microphone && c->pushAudio && !c->muted;
}

static int has_video(Client *c) {
    return c->camera && c->pushVideo;
}

/* Tells the members of a room, all or all but one, of an event through their instances. */
static void emit(JNIEnv *env, Room *r, Client *except, const char *name, const char *sig, ...) {
    Client *members[MAX_MEMBERS];
    int count = r->count;
    memcpy(members, r->members, sizeof members);
    for (int i = 0; i < count; i++) {
        if (members[i] == except || members[i]->room != r) continue;
        va_list args;
        va_start(args, sig);
        callv(env, members[i]->self, name, sig, args);
        va_end(args);
    }
}

static jobject user_info(JNIEnv *env, Client *c) {
    return make(env, ENGINE "$UserInfo", "createUserInfo", "(" STR STR STR "IZZZLjava/util/HashMap;)" DEF "UserInfo;",
                S(env, c->userId), S(env, c->name), S(env, c->avatar), c->role, has_audio(c), has_video(c),
                JNI_FALSE, make(env, ENGINE, "createCustomInfo", "()Ljava/util/HashMap;"));
}

static jobject room_info(JNIEnv *env, Room *r) {
    return make(env, ENGINE, "createRoomInfo", "(" STR "JI" STR "I" STR "IZZZI)" DEF "RoomInfo;",
                S(env, r->owner), r->createTime, r->count, S(env, r->id), r->type, S(env, r->name), r->speechMode,
                r->cameraDisabled, r->microphoneDisabled, r->messageDisabled, r->maxSeats);
}

/* The members from index cursor on, of those holding a tag where one is given, as one page. */
static jobject user_list(JNIEnv *env, Room *r, jlong cursor, const int *tag) {
    jobject list = make(env, ENGINE, "createUserInfoList", "()Ljava/util/ArrayList;");
    for (int i = 0, found = 0; i < r->count; i++) {
        Client *m = r->members[i];
        int held = !tag;
        for (int k = 0; tag && k < m->tagCount; k++) held |= m->tags[k] == *tag;
        if (held && found++ >= cursor) {
            make(env, ENGINE, "insertUserInfo", "(Ljava/util/ArrayList;" DEF "UserInfo;)V", list, user_info(env, m));
        }
    }
    return make(env, ENGINE "$UserListResult", "createUserListResult", "(JLjava/util/List;)" DEF "UserListResult;",
                (jlong) 0, list);
}

static jbooleanArray bools(JNIEnv *env, const jboolean *values, int count) {
    jbooleanArray array = (*env)->NewBooleanArray(env, count);
    (*env)->SetBooleanArrayRegion(env, array, 0, count, values);
    return array;
}

/* All seats; or, with other given, the seats whose user is there and not the one in other. */
static jobject seat_list(JNIEnv *env, const Seat *seats, int count, const Seat *other) {
    jint index[MAX_SEATS];
    jboolean lock[3][MAX_SEATS];
    int n = 0;
    jobjectArray users = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        if (other && (!seats[i].user || seats[i].user == other[i].user)) continue;
        index[n] = i;
        for (int k = 0; k < 3; k++) lock[k][n] = seats[i].lock[k];
        (*env)->SetObjectArrayElement(env, users, n++, S(env, seats[i].user ? seats[i].user->userId : ""));
    }
    jintArray indexes = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, indexes, 0, n, index);
    return make(env, ENGINE, "createSeatInfoList", "([I[" STR "[Z[Z[Z)Ljava/util/ArrayList;", indexes, users,
                bools(env, lock[0], n), bools(env, lock[1], n), bools(env, lock[2], n));
}

static void seats_changed(JNIEnv *env, Room *r, const Seat *before) {
    emit(env, r, NULL, "onSeatListChanged", "(Ljava/util/List;Ljava/util/List;Ljava/util/List;)V",
         seat_list(env, r->seats, r->maxSeats, NULL), seat_list(env, r->seats, r->maxSeats, before),
         seat_list(env, before, r->maxSeats, r->seats));
}

/* The client leaves its seat and its room; the others hear of it where tell is set. */
static void leave(JNIEnv *env, Client *c, int tell) {
    Room *r = c->room;
    Seat before[MAX_SEATS];
    int seated = 0, i = 0;
    memcpy(before, r->seats, sizeof before);
    for (int k = 0; k < r->maxSeats; k++) {
        if (r->seats[k].user == c) r->seats[k].user = NULL, seated = 1;
    }
    while (r->members[i] != c) i++;
    memmove(&r->members[i], &r->members[i + 1], (--r->count - i) * sizeof(Client *));
    c->room = NULL;
    c->tagCount = c->messageDisabled = 0;
    if (!tell) return;
    emit(env, r, NULL, "onRemoteUserLeaveRoom", "(" STR DEF "UserInfo;)V", S(env, r->id), user_info(env, c));
    if (seated) seats_changed(env, r, before);
}

/* --- Pipeline and user ------------------------------------------------------------------------ */

JNI(jlong, nativeCreatePipeline)(JNIEnv *env, jclass type, jobject engine) {
    for (int i = 0; i < MAX_CLIENTS; i++) {
        if (!clients[i].used) {
            memset(&clients[i], 0, sizeof(Client));
            clients[i].used = 1;
            clients[i].self = (*env)->NewGlobalRef(env, engine);
            clients[i].pushAudio = clients[i].pushVideo = 1;
            return (jlong) (intptr_t) &clients[i];
        }
    }
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "too many engines");
    return 0;
}

JNI(void, nativeDestroyPipeline)(JNIEnv *env, jclass type, jlong handle) {
    Client *c = client(handle);
    if (!c) return;
    if (c->room) leave(env, c, 1);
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
    if (NOT_LOGGED_IN(env, callback)) return;
    memset(&user, 0, sizeof user);
    succeed(env, callback);
}

JNI(void, nativeSetSelfInfo)(JNIEnv *env, jclass type, jstring name, jstring avatar, jobject callback) {
    if (NOT_LOGGED_IN(env, callback)) return;
    copy(env, name, user.name, sizeof user.name);
    copy(env, avatar, user.avatar, sizeof user.avatar);
    succeed(env, callback);
}

JNI(void, nativeSetLoginInfo)(JNIEnv *env, jclass type, jobject info, jobject callback) {
    char id[ID];
    get_str(env, info, "getUserId", id, sizeof id);
    if (NOT_LOGGED_IN(env, callback)) return;
    if (id[0] && strcmp(id, user.userId)) {
        fail(env, callback, ERR_INVALID_PARAMETER, "not the user logged in");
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

/* --- Rooms, users, messages ------------------------------------------------------------------- */

static Room *find_room(const char *id) {
    for (int i = 0; i < MAX_ROOMS; i++) {
        if (rooms[i].used && !strcmp(rooms[i].id, id)) return &rooms[i];
    }
    return NULL;
}

JNI(void, nativeCreateRoom)(JNIEnv *env, jclass type, jlong handle, jobject info, jobject callback) {
    char id[ID];
    Room *r = rooms;
    get_str(env, info, "getRoomId", id, sizeof id);
    int seats = get_int(env, info, "getMaxSeatCount");
    if (NOT_LOGGED_IN(env, callback)) return;
    if (!id[0] || seats < 0 || seats > MAX_SEATS) {
        fail(env, callback, ERR_INVALID_PARAMETER, "an empty roomId or a seat count out of range");
        return;
    }
    if (find_room(id)) {
        fail(env, callback, ERR_ROOM_ID_OCCUPIED, "the roomId is taken");
        return;
    }
    while (r < rooms + MAX_ROOMS && r->used) r++;
    if (r == rooms + MAX_ROOMS) {
        fail(env, callback, ERR_FAILED, "too many rooms");
        return;
    }
    memset(r, 0, sizeof(Room));
    r->used = 1;
    snprintf(r->id, ID, "%s", id);
    snprintf(r->owner, ID, "%s", user.userId);
    get_str(env, info, "getName", r->name, sizeof r->name);
    r->maxSeats = seats;
    r->speechMode = get_int(env, info, "getSpeechMode");
    r->type = get_int(env, info, "getRoomType");
    r->cameraDisabled = get_bool(env, info, "isCameraDisableForAllUser");
    r->microphoneDisabled = get_bool(env, info, "isMicrophoneDisableForAllUser");
    r->messageDisabled = get_bool(env, info, "isMessageDisableForAllUser");
    r->createTime = now_ms();
    succeed(env, callback);
}

JNI(void, nativeEnterRoom)(JNIEnv *env, jclass type, jlong handle, jstring roomId, jobject callback) {
    char id[ID];
    Client *c = client(handle);
    copy(env, roomId, id, sizeof id);
    Room *r = find_room(id);
    if (NOT_LOGGED_IN(env, callback)) return;
    if (!c || c->room || !r || r->count == MAX_MEMBERS) {
        fail(env, callback, !r ? ERR_ROOM_ID_NOT_EXIST : c && c->room ? ERR_ALREADY_IN_ROOM : ERR_FAILED,
             "can't enter the room");
        return;
    }
    snprintf(c->userId, ID, "%s", user.userId);
    snprintf(c->name, ID, "%s", user.name);
    snprintf(c->avatar, TEXT, "%s", user.avatar);
    c->role = strcmp(r->owner, c->userId) ? ROLE_GENERAL : ROLE_OWNER;
    c->room = r;
    r->members[r->count++] = c;
    emit(env, r, c, "onRemoteUserEnterRoom", "(" STR DEF "UserInfo;)V", S(env, r->id), user_info(env, c));
    call(env, callback, "onSuccess", "(" DEF "RoomInfo;)V", room_info(env, r));
}

JNI(void, nativeFetchRoomInfo)(JNIEnv *env, jclass type, jlong handle, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (c) call(env, callback, "onSuccess", "(" DEF "RoomInfo;)V", room_info(env, c->room));
}

JNI(void, nativeExitRoom)(JNIEnv *env, jclass type, jlong handle, jboolean isForce, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    leave(env, c, 1);
    succeed(env, callback);
}

JNI(void, nativeDestroyRoom)(JNIEnv *env, jclass type, jlong handle, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    Room *r = c->room;
    emit(env, r, c, "onRoomDismissed", "(" STR ")V", S(env, r->id));
    while (r->count) leave(env, r->members[0], 0);
    r->used = 0;
    succeed(env, callback);
}

JNI(void, nativeUpdateRoomNameByAdmin)(JNIEnv *env, jclass type, jlong handle, jstring name, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    copy(env, name, c->room->name, sizeof c->room->name);
    emit(env, c->room, NULL, "onRoomNameChanged", "(" STR STR ")V", S(env, c->room->id), name);
    succeed(env, callback);
}

JNI(void, nativeUpdateRoomSpeechModeByAdmin)(JNIEnv *env, jclass type, jlong handle, jint mode, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    c->room->speechMode = mode;
    emit(env, c->room, NULL, "onRoomSpeechModeChanged", "(" STR DEF "SpeechMode;)V", S(env, c->room->id),
         get(env, c->self, "createSpeechMode", "(I)" DEF "SpeechMode;", mode));
    succeed(env, callback);
}

JNI(void, nativeSetMaxSeatCount)(JNIEnv *env, jclass type, jlong handle, jint count, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    Room *r = c->room;
    Seat before[MAX_SEATS];
    if (count < 0 || count > MAX_SEATS) {
        fail(env, callback, ERR_INVALID_PARAMETER, "a seat count out of range");
        return;
    }
    for (int i = count; i < r->maxSeats; i++) {
        if (r->seats[i].user) {
            fail(env, callback, ERR_SEAT_OCCUPIED, "an occupied seat would be cut");
            return;
        }
    }
    memcpy(before, r->seats, sizeof before);
    if (count > r->maxSeats) memset(&r->seats[r->maxSeats], 0, (count - r->maxSeats) * sizeof(Seat));
    r->maxSeats = count;
    emit(env, r, NULL, "onRoomMaxSeatCountChanged", "(" STR "I)V", S(env, r->id), count);
    seats_changed(env, r, before);
    succeed(env, callback);
}

JNI(void, nativeDisableSendingMessageForAllUser)(JNIEnv *env, jclass type, jlong handle, jboolean disable,
                                                  jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    c->room->messageDisabled = disable;
    emit(env, c->room, NULL, "onSendMessageForAllUserDisableChanged", "(" STR "Z)V", S(env, c->room->id), disable);
    succeed(env, callback);
}

JNI(void, nativeDisableSendingMessageByAdmin)(JNIEnv *env, jclass type, jlong handle, jboolean disable,
                                               jstring userId, jobject callback) {
    Client *c = in_room(env, handle, callback);
    Client *m = c ? member(env, c->room, userId, callback) : NULL;
    if (!m) return;
    m->messageDisabled = disable;
    emit(env, c->room, NULL, "onSendMessageForUserDisableChanged", "(" STR STR "Z)V", S(env, c->room->id), userId,
         disable);
    succeed(env, callback);
}

static void send_message(JNIEnv *env, jlong handle, jstring text, jobject callback, const char *event) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    if (c->messageDisabled || (c->room->messageDisabled && c->role == ROLE_GENERAL)) {
        fail(env, callback, ERR_SEND_MESSAGE_DISABLED, "sending messages is disabled");
        return;
    }
    char id[ID];
    snprintf(id, ID, "msg-%d", ++messageCount);
    jobject message = make(env, ENGINE "$Message", "createMessage", "(" STR STR "J" STR STR STR ")" MESSAGE,
                           S(env, id), text, now_ms(), S(env, c->userId), S(env, c->name), S(env, c->avatar));
    emit(env, c->room, c, event, "(" STR MESSAGE ")V", S(env, c->room->id), message);
    succeed(env, callback);
}

JNI(void, nativeSendTextMessage)(JNIEnv *env, jclass type, jlong handle, jstring text, jobject callback) {
    send_message(env, handle, text, callback, "onReceiveTextMessage");
}

JNI(void, nativeSendCustomMessage)(JNIEnv *env, jclass type, jlong handle, jstring text, jobject callback) {
    send_message(env, handle, text, callback, "onReceiveCustomMessage");
}

JNI(void, nativeGetUserList)(JNIEnv *env, jclass type, jlong handle, jlong cursor, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (c) call(env, callback, "onSuccess", "(" DEF "UserListResult;)V", user_list(env, c->room, cursor, NULL));
}

JNI(void, nativeGetUserInfo)(JNIEnv *env, jclass type, jlong handle, jstring userId, jobject callback) {
    Client *c = in_room(env, handle, callback);
    Client *m = c ? member(env, c->room, userId, callback) : NULL;
    if (m) call(env, callback, "onSuccess", "(" DEF "UserInfo;)V", user_info(env, m));
}

JNI(void, nativeKickRemoteUserOutOfRoom)(JNIEnv *env, jclass type, jlong handle, jstring userId, jobject callback) {
    Client *c = in_room(env, handle, callback);
    Client *m = c ? member(env, c->room, userId, callback) : NULL;
    if (!m) return;
    call(env, m->self, "onKickedOutOfRoom", "(" STR DEF "KickedOutOfRoomReason;" STR ")V", S(env, c->room->id),
         get(env, c->self, "createKickedOutOfRoomReason", "(I)" DEF "KickedOutOfRoomReason;", KICKED_BY_ADMIN),
         S(env, "kicked out by admin"));
    leave(env, m, 1);
    succeed(env, callback);
}

JNI(void, nativeChangeUserRole)(JNIEnv *env, jclass type, jlong handle, jstring userId, jint role, jobject callback) {
    Client *c = in_room(env, handle, callback);
    Client *m = c ? member(env, c->room, userId, callback) : NULL;
    if (!m) return;
    m->role = role;
    emit(env, c->room, NULL, "onUserRoleChanged", "(" STR DEF "Role;)V", userId,
         get(env, c->self, "createRole", "(I)" DEF "Role;", role));
    succeed(env, callback);
}

static void tag(JNIEnv *env, jlong handle, jint category, jobjectArray userIds, jobject callback, int add) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    for (int i = 0; i < (*env)->GetArrayLength(env, userIds); i++) {
        Client *m = member(env, c->room, (*env)->GetObjectArrayElement(env, userIds, i), NULL);
        int k = 0;
        while (m && k < m->tagCount && m->tags[k] != category) k++;
        if (m && add && k == m->tagCount && k < MAX_TAGS) m->tags[m->tagCount++] = category;
        if (m && !add && k < m->tagCount) m->tags[k] = m->tags[--m->tagCount];
    }
    succeed(env, callback);
}

JNI(void, nativeAddCategoryTagForUsers)(JNIEnv *env, jclass type, jlong handle, jint category, jobjectArray userIds,
                                         jobject callback) {
    tag(env, handle, category, userIds, callback, 1);
}

JNI(void, nativeRemoveCategoryTagForUsers)(JNIEnv *env, jclass type, jlong handle, jint category,
                                            jobjectArray userIds, jobject callback) {
    tag(env, handle, category, userIds, callback, 0);
}

JNI(void, nativeGetUserListByTag)(JNIEnv *env, jclass type, jlong handle, jint category, jlong cursor,
                                   jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (c) call(env, callback, "onSuccess", "(" DEF "UserListResult;)V", user_list(env, c->room, cursor, &category));
}
