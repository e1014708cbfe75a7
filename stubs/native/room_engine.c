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
#include <time.h>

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
#define MAX_REQUESTS 32
#define MAX_REMOTES 8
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

/* What a client keeps of another user's media: the views it set, what it plays, what it mutes. */
typedef struct {
    char userId[ID];
    jobject view[STREAM_TYPES];
    int playing[STREAM_TYPES], audioMuted;
} Remote;

/* A TUIRoomEngineJni instance, and its member in a room; its user is fixed when it enters. */
typedef struct {
    int used;
    jobject self;
    Room *room;
    char userId[ID], name[ID], avatar[TEXT];
    int role, messageDisabled, tags[MAX_TAGS], tagCount;
    int microphone, muted, pushAudio, camera, pushVideo;
    /* settings that only a device would use */
    int audioQuality, videoQuality, frontCamera, gravitySensor, resolutionMode[STREAM_TYPES];
    int bitrate[STREAM_TYPES], fps[STREAM_TYPES], resolution[STREAM_TYPES];
    char experimentalApi[TEXT * 4];
    jobject localView[STREAM_TYPES];
    Remote remotes[MAX_REMOTES];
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
    Room *linked;
};

/* A request waiting for its receivers: one user, or the room's admins where to is NULL. */
typedef struct {
    int used, action, seat;
    char id[ID];
    Client *from, *to;
    Room *room;
    jobject callback;
} Request;

static Client clients[MAX_CLIENTS];
static Room rooms[MAX_ROOMS];
static Request requests[MAX_REQUESTS];
static int messageCount, requestCount;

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

static int is_admin(Client *c) {
    return c->role == ROLE_OWNER || c->role == ROLE_MANAGER;
}

/* The index of the client's seat, or -1. */
static int seat_of(Client *c) {
    for (int k = 0; k < c->room->maxSeats; k++) {
        if (c->room->seats[k].user == c) return k;
    }
    return -1;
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
    int seat = seat_of(c), i = 0;
    memcpy(before, r->seats, sizeof before);
    if (seat >= 0) r->seats[seat].user = NULL;
    for (Request *q = requests; q < requests + MAX_REQUESTS; q++) {
        if (q->used && (q->from == c || q->to == c)) q->used = 0, (*env)->DeleteGlobalRef(env, q->callback);
    }
    while (r->members[i] != c) i++;
    memmove(&r->members[i], &r->members[i + 1], (--r->count - i) * sizeof(Client *));
    c->room = NULL;
    c->tagCount = c->messageDisabled = 0;
    if (!tell) return;
    emit(env, r, NULL, "onRemoteUserLeaveRoom", "(" STR DEF "UserInfo;)V", S(env, r->id), user_info(env, c));
    if (seat >= 0) seats_changed(env, r, before);
}

static void hold(JNIEnv *env, jobject *slot, jobject view) {
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = view ? (*env)->NewGlobalRef(env, view) : NULL;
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
    for (int i = 0; i < STREAM_TYPES; i++) {
        hold(env, &c->localView[i], NULL);
        for (int k = 0; k < MAX_REMOTES; k++) hold(env, &c->remotes[k].view[i], NULL);
    }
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
    if (r->linked) r->linked->linked = NULL;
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

/* --- Seats and requests ----------------------------------------------------------------------- */

static void media(JNIEnv *env, Client *c, int *flag, int value, int reason) {
    int audio = has_audio(c), video = has_video(c);
    *flag = value;
    if (!c->room) return;
    jobject why = get(env, c->self, "createChangeReason", "(I)" DEF "ChangeReason;", reason);
    if (audio != has_audio(c)) {
        emit(env, c->room, NULL, "onUserAudioStateChanged", "(" STR "Z" DEF "ChangeReason;)V", S(env, c->userId),
             has_audio(c), why);
    }
    if (video != has_video(c)) {
        emit(env, c->room, NULL, "onUserVideoStateChanged", "(" STR DEF "VideoStreamType;Z" DEF "ChangeReason;)V",
             S(env, c->userId), get(env, c->self, "createVideoStreamType", "(I)" DEF "VideoStreamType;", STREAM_CAMERA),
             has_video(c), why);
    }
}

static int *device(Client *c, int device) {
    return device == DEVICE_CAMERA ? &c->camera : &c->microphone;
}

static int seat_error(Client *c, int index) {
    Room *r = c->room;
    if (index < 0 || index >= r->maxSeats) return ERR_SEAT_INDEX_NOT_EXIST;
    if (r->seats[index].user) return ERR_SEAT_OCCUPIED;
    if (r->seats[index].lock[0]) return ERR_SEAT_LOCKED;
    return seat_of(c) >= 0 ? ERR_ALREADY_IN_SEAT : 0;
}

static void seat_user(JNIEnv *env, Room *r, int index, Client *user) {
    Seat before[MAX_SEATS];
    memcpy(before, r->seats, sizeof before);
    r->seats[index].user = user;
    seats_changed(env, r, before);
}

static jobject new_request(JNIEnv *env, Client *c, int action, char *id) {
    snprintf(id, ID, "req-%d", ++requestCount);
    return make(env, ENGINE "$Request", "createRequest", "(II" STR STR STR ")" DEF "Request;", action, (jint) time(NULL),
                S(env, id), S(env, c ? c->userId : ""), S(env, ""));
}

/* A request that is settled at once: accepted, or failed with error. */
static jobject settled(JNIEnv *env, Client *c, int action, jobject callback, int error) {
    char id[ID];
    jobject request = new_request(env, c, action, id);
    jstring userId = S(env, c ? c->userId : "");
    if (error) call(env, callback, "onError", "(" STR STR "I" STR ")V", S(env, id), userId, error, S(env, "request failed"));
    else call(env, callback, "onAccepted", "(" STR STR ")V", S(env, id), userId);
    return request;
}

static void tell_receivers(JNIEnv *env, Request *q, const char *name, const char *sig, ...) {
    for (int i = 0; i < q->room->count; i++) {
        Client *m = q->room->members[i];
        if (q->to ? m != q->to : !is_admin(m)) continue;
        va_list args;
        va_start(args, sig);
        callv(env, m->self, name, sig, args);
        va_end(args);
    }
}

/* Makes a request of c's to one user, or to the admins where to is NULL, and hands it to them. */
static jobject ask(JNIEnv *env, Client *c, Client *to, int action, int seat, jobject callback) {
    Request *q = requests;
    while (q < requests + MAX_REQUESTS && q->used) q++;
    if (q == requests + MAX_REQUESTS) return settled(env, c, action, callback, ERR_FAILED);
    jobject request = new_request(env, c, action, q->id);
    q->used = 1, q->action = action, q->seat = seat, q->from = c, q->to = to, q->room = c->room;
    q->callback = (*env)->NewGlobalRef(env, callback);
    tell_receivers(env, q, "onRequestReceived", "(" DEF "Request;)V", request);
    return request;
}

static Request *find_request(JNIEnv *env, jstring requestId) {
    char id[ID];
    copy(env, requestId, id, sizeof id);
    for (Request *q = requests; q < requests + MAX_REQUESTS; q++) {
        if (q->used && !strcmp(q->id, id)) return q;
    }
    return NULL;
}

/* What an agreed request does: the applicant's or the asked user's seat or device. */
static int effect(JNIEnv *env, Request *q, Client *responder) {
    int apply = q->action == ACT_APPLY_TO_TAKE_SEAT || q->action >= ACT_APPLY_TO_OPEN_LOCAL_CAMERA;
    Client *who = apply ? q->from : responder;
    if (q->action == ACT_APPLY_TO_TAKE_SEAT || q->action == ACT_REMOTE_USER_ON_SEAT) {
        int error = seat_error(who, q->seat);
        if (!error) seat_user(env, who->room, q->seat, who);
        return error;
    }
    int camera = q->action == ACT_OPEN_REMOTE_CAMERA || q->action == ACT_APPLY_TO_OPEN_LOCAL_CAMERA;
    media(env, who, device(who, camera ? DEVICE_CAMERA : DEVICE_MICROPHONE), 1, BY_ADMIN);
    return 0;
}

JNI(void, nativeResponseRemoteRequest)(JNIEnv *env, jclass type, jlong handle, jstring requestId, jboolean agree,
                                        jobject callback) {
    Client *c = in_room(env, handle, callback);
    Request *q = c ? find_request(env, requestId) : NULL;
    if (!c) return;
    if (!q || q->room != c->room || (q->to ? q->to != c : !is_admin(c))) {
        fail(env, callback, ERR_REQUEST_ID_INVALID, "no such request to this user");
        return;
    }
    Request settle = *q;
    q->used = 0;
    int error = agree ? effect(env, &settle, c) : 0;
    jstring id = S(env, settle.id), userId = S(env, c->userId);
    if (!agree) call(env, settle.callback, "onRejected", "(" STR STR STR ")V", id, userId, S(env, "rejected"));
    else if (error) call(env, settle.callback, "onError", "(" STR STR "I" STR ")V", id, userId, error, S(env, "failed"));
    else call(env, settle.callback, "onAccepted", "(" STR STR ")V", id, userId);
    (*env)->DeleteGlobalRef(env, settle.callback);
    if (error) fail(env, callback, error, "the request can't be carried out");
    else succeed(env, callback);
}

JNI(void, nativeCancelRequest)(JNIEnv *env, jclass type, jlong handle, jstring requestId, jobject callback) {
    Client *c = in_room(env, handle, callback);
    Request *q = c ? find_request(env, requestId) : NULL;
    if (!c) return;
    if (!q || q->from != c) {
        fail(env, callback, ERR_REQUEST_ID_INVALID, "no such request of this user");
        return;
    }
    q->used = 0;
    jstring id = S(env, q->id), userId = S(env, c->userId);
    tell_receivers(env, q, "onRequestCancelled", "(" STR STR ")V", id, userId);
    call(env, q->callback, "onCancelled", "(" STR STR ")V", id, userId);
    (*env)->DeleteGlobalRef(env, q->callback);
    succeed(env, callback);
}

JNI(void, nativeGetSeatList)(JNIEnv *env, jclass type, jlong handle, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (c) call(env, callback, "onSuccess", "(Ljava/util/List;)V", seat_list(env, c->room->seats, c->room->maxSeats, NULL));
}

JNI(jobject, nativeTakeSeat)(JNIEnv *env, jclass type, jlong handle, jint index, jint timeout, jobject callback) {
    Client *c = client(handle);
    int error = c && c->room ? seat_error(c, index) : ERR_NOT_IN_ROOM;
    if (error || is_admin(c) || c->room->speechMode != SPEECH_APPLY) {
        if (!error) seat_user(env, c->room, index, c);
        return settled(env, c, ACT_APPLY_TO_TAKE_SEAT, callback, error);
    }
    return ask(env, c, NULL, ACT_APPLY_TO_TAKE_SEAT, index, callback);
}

JNI(void, nativeLeaveSeat)(JNIEnv *env, jclass type, jlong handle, jobject callback) {
    Client *c = in_room(env, handle, callback);
    int k = c ? seat_of(c) : -1;
    if (!c) return;
    if (k < 0) {
        fail(env, callback, ERR_NOT_IN_SEAT, "not on a seat");
        return;
    }
    seat_user(env, c->room, k, NULL);
    succeed(env, callback);
}

JNI(jobject, nativeTakeUserOnSeatByAdmin)(JNIEnv *env, jclass type, jlong handle, jint index, jstring userId,
                                           jint timeout, jobject callback) {
    Client *c = client(handle);
    Client *m = c && c->room ? member(env, c->room, userId, NULL) : NULL;
    int error = !c || !c->room ? ERR_NOT_IN_ROOM : !m ? ERR_USER_NOT_EXIST : seat_error(m, index);
    if (error) return settled(env, c, ACT_REMOTE_USER_ON_SEAT, callback, error);
    return ask(env, c, m, ACT_REMOTE_USER_ON_SEAT, index, callback);
}

JNI(void, nativeKickUserOffSeatByAdmin)(JNIEnv *env, jclass type, jlong handle, jint index, jstring userId,
                                         jobject callback) {
    Client *c = in_room(env, handle, callback);
    Client *m = c ? member(env, c->room, userId, callback) : NULL;
    if (!m) return;
    if (index < 0 || index >= c->room->maxSeats || c->room->seats[index].user != m) {
        fail(env, callback, ERR_NOT_IN_SEAT, "the user is not on that seat");
        return;
    }
    seat_user(env, c->room, index, NULL);
    call(env, m->self, "onKickedOffSeat", "(" STR ")V", S(env, c->userId));
    succeed(env, callback);
}

JNI(void, nativeLockSeatByAdmin)(JNIEnv *env, jclass type, jlong handle, jint index, jobject params,
                                  jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    Room *r = c->room;
    Seat before[MAX_SEATS];
    if (index < 0 || index >= r->maxSeats) {
        fail(env, callback, ERR_SEAT_INDEX_NOT_EXIST, "no such seat");
        return;
    }
    memcpy(before, r->seats, sizeof before);
    r->seats[index].lock[0] = get_bool(env, params, "isSeatLock");
    r->seats[index].lock[1] = get_bool(env, params, "isVideoLock");
    r->seats[index].lock[2] = get_bool(env, params, "isAudioLock");
    seats_changed(env, r, before);
    succeed(env, callback);
}

JNI(jobject, nativeOpenRemoteDeviceByAdmin)(JNIEnv *env, jclass type, jlong handle, jstring userId, jint kind,
                                             jint timeout, jobject callback) {
    Client *c = client(handle);
    Client *m = c && c->room ? member(env, c->room, userId, NULL) : NULL;
    int action = kind == DEVICE_CAMERA ? ACT_OPEN_REMOTE_CAMERA : ACT_OPEN_REMOTE_MICROPHONE;
    if (!m) return settled(env, c, action, callback, c && c->room ? ERR_USER_NOT_EXIST : ERR_NOT_IN_ROOM);
    return ask(env, c, m, action, 0, callback);
}

JNI(jobject, nativeApplyToAdminToOpenLocalDevice)(JNIEnv *env, jclass type, jlong handle, jint kind, jint timeout,
                                                   jobject callback) {
    Client *c = client(handle);
    int action = kind == DEVICE_CAMERA ? ACT_APPLY_TO_OPEN_LOCAL_CAMERA : ACT_APPLY_TO_OPEN_LOCAL_MICROPHONE;
    if (!c || !c->room) return settled(env, c, action, callback, ERR_NOT_IN_ROOM);
    return ask(env, c, NULL, action, 0, callback);
}

JNI(void, nativeCloseRemoteDeviceByAdmin)(JNIEnv *env, jclass type, jlong handle, jstring userId, jint kind,
                                           jobject callback) {
    Client *c = in_room(env, handle, callback);
    Client *m = c ? member(env, c->room, userId, callback) : NULL;
    if (!m) return;
    media(env, m, device(m, kind), 0, BY_ADMIN);
    succeed(env, callback);
}

JNI(void, nativeDisableDeviceForAllUserByAdmin)(JNIEnv *env, jclass type, jlong handle, jboolean disable, jint kind,
                                                 jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    int camera = kind == DEVICE_CAMERA;
    *(camera ? &c->room->cameraDisabled : &c->room->microphoneDisabled) = disable;
    emit(env, c->room, NULL, camera ? "onAllUserCameraDisableChanged" : "onAllUserMicrophoneDisableChanged",
         "(" STR "Z)V", S(env, c->room->id), disable);
    succeed(env, callback);
}

JNI(jobject, nativeConnectOtherRoom)(JNIEnv *env, jclass type, jlong handle, jstring roomId, jstring userId,
                                      jint timeout, jobject callback) {
    char id[ID];
    Client *c = client(handle);
    copy(env, roomId, id, sizeof id);
    Room *other = find_room(id);
    if (!c || !c->room || !other || other == c->room) {
        return settled(env, c, ACT_CONNECT_OTHER_ROOM, callback, c && c->room ? ERR_ROOM_ID_NOT_EXIST : ERR_NOT_IN_ROOM);
    }
    c->room->linked = other;
    other->linked = c->room;
    return settled(env, c, ACT_CONNECT_OTHER_ROOM, callback, 0);
}

JNI(void, nativeDisconnectOtherRoom)(JNIEnv *env, jclass type, jlong handle, jobject callback) {
    Client *c = in_room(env, handle, callback);
    if (!c) return;
    if (!c->room->linked) {
        fail(env, callback, ERR_FAILED, "no room connected");
        return;
    }
    c->room->linked->linked = NULL;
    c->room->linked = NULL;
    succeed(env, callback);
}

/* --- Media ------------------------------------------------------------------------------------ */

static Remote *remote(JNIEnv *env, Client *c, jstring userId) {
    char id[ID];
    copy(env, userId, id, sizeof id);
    Remote *free = NULL;
    for (Remote *r = c->remotes; r < c->remotes + MAX_REMOTES; r++) {
        if (!strcmp(r->userId, id)) return r;
        if (!free && !r->userId[0]) free = r;
    }
    if (free) snprintf(free->userId, ID, "%s", id);
    return free;
}

/* A call that only sets one of the client's media flags. */
#define SWITCH(name, flag, value) \
    JNI(void, name)(JNIEnv *env, jclass type, jlong handle) { \
        Client *c = client(handle); \
        if (c) media(env, c, &c->flag, value, BY_SELF); \
    }

static int open_error(JNIEnv *env, Client *c, int disabled, jobject callback) {
    int error = !c ? ERR_FAILED : c->room && disabled && c->role == ROLE_GENERAL ? ERR_DEVICE_DISABLED_FOR_ALL : 0;
    if (error) fail(env, callback, error, "the device can't be opened");
    return error;
}

JNI(void, nativeOpenLocalMicrophone)(JNIEnv *env, jclass type, jlong handle, jint quality, jobject callback) {
    Client *c = client(handle);
    if (open_error(env, c, c && c->room && c->room->microphoneDisabled, callback)) return;
    c->audioQuality = quality;
    media(env, c, &c->microphone, 1, BY_SELF);
    succeed(env, callback);
}

SWITCH(nativeCloseLocalMicrophone, microphone, 0)
SWITCH(nativeMuteLocalAudio, muted, 1)

JNI(void, nativeUnmuteLocalAudio)(JNIEnv *env, jclass type, jlong handle, jobject callback) {
    Client *c = client(handle);
    if (!c || !c->microphone) {
        fail(env, callback, ERR_MICROPHONE_NOT_OPENED, "the microphone is closed");
        return;
    }
    media(env, c, &c->muted, 0, BY_SELF);
    succeed(env, callback);
}

SWITCH(nativeStartPushLocalAudio, pushAudio, 1)
SWITCH(nativeStopPushLocalAudio, pushAudio, 0)

JNI(void, nativeOpenLocalCamera)(JNIEnv *env, jclass type, jlong handle, jint isFront, jint quality,
                                  jobject callback) {
    Client *c = client(handle);
    if (open_error(env, c, c && c->room && c->room->cameraDisabled, callback)) return;
    c->frontCamera = isFront;
    c->videoQuality = quality;
    media(env, c, &c->camera, 1, BY_SELF);
    succeed(env, callback);
}

SWITCH(nativeCloseLocalCamera, camera, 0)
SWITCH(nativeStartPushLocalVideo, pushVideo, 1)
SWITCH(nativeStopPushLocalVideo, pushVideo, 0)

JNI(void, nativeUpdateAudioQuality)(JNIEnv *env, jclass type, jlong handle, jint quality) {
    Client *c = client(handle);
    if (c) c->audioQuality = quality;
}

JNI(void, nativeUpdateVideoQuality)(JNIEnv *env, jclass type, jlong handle, jint quality) {
    Client *c = client(handle);
    if (c) c->videoQuality = quality;
}

JNI(void, nativeUpdateVideoQualityEx)(JNIEnv *env, jclass type, jlong handle, jint stream, jobject params) {
    Client *c = client(handle);
    if (!c || stream < 0 || stream >= STREAM_TYPES) return;
    c->bitrate[stream] = get_int(env, params, "getBitrate");
    c->fps[stream] = get_int(env, params, "getFps");
    c->resolution[stream] = get_int(env, params, "getVideoResolution");
    c->resolutionMode[stream] = get_int(env, params, "getResMode");
}

JNI(void, nativeSetVideoResolutionMode)(JNIEnv *env, jclass type, jlong handle, jint stream, jint mode) {
    Client *c = client(handle);
    if (c && stream >= 0 && stream < STREAM_TYPES) c->resolutionMode[stream] = mode;
}

JNI(void, nativeEnableGravitySensor)(JNIEnv *env, jclass type, jlong handle, jboolean enable) {
    Client *c = client(handle);
    if (c) c->gravitySensor = enable;
}

JNI(void, nativeCallExperimentalAPI)(JNIEnv *env, jclass type, jlong handle, jstring api) {
    Client *c = client(handle);
    if (c) copy(env, api, c->experimentalApi, sizeof c->experimentalApi);
}

JNI(void, nativeMuteRemoteAudioStream)(JNIEnv *env, jclass type, jlong handle, jstring userId, jboolean mute) {
    Client *c = client(handle);
    Remote *r = c ? remote(env, c, userId) : NULL;
    if (r) r->audioMuted = mute;
}

JNI(void, nativeSetLocalVideoView)(JNIEnv *env, jclass type, jlong handle, jint stream, jobject view) {
    Client *c = client(handle);
    if (c && stream >= 0 && stream < STREAM_TYPES) hold(env, &c->localView[stream], view);
}

JNI(void, nativeSetRemoteVideoView)(JNIEnv *env, jclass type, jlong handle, jstring userId, jint stream,
                                     jobject view) {
    Client *c = client(handle);
    Remote *r = c && stream >= 0 && stream < STREAM_TYPES ? remote(env, c, userId) : NULL;
    if (r) hold(env, &r->view[stream], view);
}

JNI(void, nativeStartPlayRemoteVideo)(JNIEnv *env, jclass type, jlong handle, jstring userId, jint stream,
                                       jobject callback) {
    Client *c = client(handle);
    Client *m = c && c->room ? member(env, c->room, userId, NULL) : NULL;
    Remote *r = m && has_video(m) && stream == STREAM_CAMERA ? remote(env, c, userId) : NULL;
    if (!r) {
        call(env, callback, "onPlayError", "(" STR "I" STR ")V", userId, m ? ERR_FAILED : ERR_USER_NOT_EXIST,
             S(env, "no video to play"));
        return;
    }
    r->playing[stream] = 1;
    call(env, callback, "onLoading", "(" STR ")V", userId);
    call(env, callback, "onPlaying", "(" STR ")V", userId);
}

JNI(void, nativeStopPlayRemoteVideo)(JNIEnv *env, jclass type, jlong handle, jstring userId, jint stream) {
    Client *c = client(handle);
    Remote *r = c && stream >= 0 && stream < STREAM_TYPES ? remote(env, c, userId) : NULL;
    if (r) r->playing[stream] = 0;
}
