/*
 * Bridges a Java room API to a native engine over JNI. The static block loads the native
 * libraries, and each instance asks native code for a pipeline handle while it is being
 * constructed. The room, seat, user and media calls then forward that handle and plain arguments
 * to a matching native method: enums are flattened to ints with getValue(), and public callbacks
 * are wrapped in small adapter classes whose @CalledByNative methods native code invokes with
 * results. Native code also calls the factory helpers to build Java maps, lists and data objects,
 * and calls the on... event methods, which fan out to a snapshot of the registered observers. The
 * login-related calls are static and take no handle, and destroy() releases the handle and clears
 * the observers, doing so only once.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;
import com.tencent.cloud.tuikit.engine.room.internal.utils.SoLoader;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@JNINamespace("tuikit::engine")
public class TUIRoomEngineJni {
    /**
     * Log tag shared by the path helpers below.
     */
    private static final String TAG = "TUIRoomEngineJni";

    static {
        // Runs once when the class is initialized, before the field initializers below can reach
        // nativeCreatePipeline. A native method called before its library is loaded fails with
        // UnsatisfiedLinkError.
        SoLoader.loadAllLibraries();
    }

    /**
     * Observers that receive the native events. A copy-on-write list lets addObserver,
     * removeObserver and destroy change it while a dispatch loop is iterating, without a
     * ConcurrentModificationException.
     */
    private List<TUIRoomObserver> mObserverList = new CopyOnWriteArrayList<>();
    private long mNativeTUIRoomEngineJni = nativeCreatePipeline(this);

    private static native long nativeCreatePipeline(TUIRoomEngineJni jniApi);

    /**
     * Receives the handle returned by nativeCreatePipeline. Only destroy() calls it, and only
     * while the handle is nonzero.
     */
    private static native void nativeDestroyPipeline(long roomEngine);

    /**
     * The account-level natives from here through nativeLogout take no pipeline handle, so the
     * static wrappers can call them without any instance existing.
     */
    private static native void nativeSetSelfInfo(String name, String avatarUrl,
                                                 ActionCallback callback);

    /**
     * Returns an object that native code produces directly. The LoginUserInfo.createLoginUserInfo
     * factory below builds objects of this type from flat values.
     */
    private static native TUIRoomDefine.LoginUserInfo nativeGetSelfInfo();

    private static native void nativeLogin(int sdkAppId, String userId, String userSig,
                                           EngineConfig config, ActionCallback callback);

    private static native void nativeSetLoginInfo(LoginUserInfo userInfo, ActionCallback callback);

    private static native void nativeLogout(ActionCallback callback);

    /**
     * Receives the caller's string unchanged. Nothing on the Java side parses or checks it.
     */
    private static native void nativeCallExperimentalAPI(long roomEngine, String api);

    /**
     * userIdArray is a plain String[]; the List-taking wrappers convert to it before calling.
     */
    private static native void nativeAddCategoryTagForUsers(long roomEngine, int category, String[] userIdArray, ActionCallback callback);

    private static native void nativeGetUserListByTag(long roomEngine, int category, long nextSequence, GetUserListJniCallback callback);

    private static native void nativeRemoveCategoryTagForUsers(long roomEngine, int category,String[] userIdArray, ActionCallback callback);

    private static native void nativeCreateRoom(long roomEngine, RoomInfo roomInfo,
                                                ActionCallback callback);

    private static native void nativeDestroyRoom(long roomEngine, ActionCallback callback);

    private static native void nativeEnterRoom(long roomEngine, String roomId,
                                               GetRoomInfoCallback callback);

    private static native void nativeExitRoom(long roomEngine, boolean isForce,
                                              ActionCallback callback);

    private static native void nativeFetchRoomInfo(long roomEngine,
                                                   GetRoomInfoCallback callback);

    private static native void nativeUpdateRoomNameByAdmin(long roomEngine, String roomName,
                                                           ActionCallback callback);

    private static native void nativeUpdateRoomSpeechModeByAdmin(long roomEngine,
                                                                 int roomSpeechMode,
                                                                 ActionCallback callback);

    private static native void nativeDisableSendingMessageForAllUser(long roomEngine, boolean isDisable,
                                                                     ActionCallback callback);

    private static native void nativeDisableSendingMessageByAdmin(long roomEngine, boolean isDisable, String userId,
                                                                  ActionCallback callback);

    private static native void nativeDisconnectOtherRoom(long roomEngine, ActionCallback callback);

    /**
     * Request-style natives return a TUIRoomDefine.Request synchronously, and the later outcome
     * arrives through the RequestCallback adapter. The Java wrappers hand the returned Request
     * straight back to their callers.
     */
    private static native TUIRoomDefine.Request nativeConnectOtherRoom(long roomEngine, String roomId,
                                                                       String userId, int timeOut,
                                                                       RequestCallback callback);

    private static native void nativeGetSeatList(long roomEngine,
                                                  GetSeatListJniCallback callback);

    private static native TUIRoomDefine.Request nativeTakeSeat(long roomEngine, int seatIndex,
                                                               int timeout, RequestCallback callback);

    private static native void nativeLeaveSeat(long roomEngine, ActionCallback callback);

    public static native TUIRoomDefine.Request  nativeTakeUserOnSeatByAdmin(long roomEngine, int seatIndex, String userId,
                                                                        int timeout, RequestCallback callback);

    public static native void nativeKickUserOffSeatByAdmin(long roomEngine, int seatIndex, String userId,
                                                           ActionCallback callback);

    private static native void nativeCancelRequest(long roomEngine, String requestId,
                                                   ActionCallback callback);

    private static native void nativeResponseRemoteRequest(long roomEngine, String requestId,
                                                           boolean agree, ActionCallback callback);

    /**
     * nextSequence is the paging cursor; UserListResult.createUserListResult stores a field of the
     * same name in each result.
     */
    private static native void nativeGetUserList(long roomEngine, long nextSequence, GetUserListJniCallback callback);

    private static native void nativeGetUserInfo(long roomEngine,String userId, GetUserInfoCallback callback);

    private static native void nativeKickRemoteUserOutOfRoom(long roomEngine, String userId,
                                                             ActionCallback callback);

    private static native void nativeOpenLocalMicrophone(long roomEngine, int quality, ActionCallback callback);

    private static native void nativeCloseLocalMicrophone(long roomEngine);

    private static native void nativeMuteLocalAudio(long roomEngine);

    private static native void nativeUnmuteLocalAudio(long roomEngine, ActionCallback callback);

    /**
     * isFrontCamera is an int rather than a boolean and is passed through from openLocalCamera
     * without conversion.
     */
    private static native void nativeOpenLocalCamera(long roomEngine, int isFrontCamera, int quality,
                                                     ActionCallback callback);

    private static native void nativeCloseLocalCamera(long roomEngine);

    /**
     * The Android view object itself crosses into native code, while the stream type crosses as
     * its int value.
     */
    private static native void nativeSetLocalVideoView(long roomEngine, int streamType, TXCloudVideoView view);

    private static native void nativeSetVideoResolutionMode(long roomEngine, int streamType, int mode);

    private static native void nativeEnableGravitySensor(long roomEngine, boolean enable);

    private static native void nativeUpdateAudioQuality(long roomEngine, int quality);

    private static native void nativeUpdateVideoQuality(long roomEngine, int quality);

    /**
     * Native code reads the encoder settings through the getters of the VideoEncoderParams adapter
     * rather than through individual arguments.
     */
    private static native void nativeUpdateVideoQualityEx(long roomEngine, int streamType,
                                                          VideoEncoderParams params);

    private static native void nativeStartPushLocalVideo(long roomEngine);

    private static native void nativeStopPushLocalVideo(long roomEngine);

    private static native void nativeMuteRemoteAudioStream(long roomEngine, String userId, boolean mute);

    private static native void nativeStartPushLocalAudio(long roomEngine);

    private static native void nativeStopPushLocalAudio(long roomEngine);

    private static native void nativeSendTextMessage(long roomEngine, String message,
                                                     ActionCallback callback);

    private static native void nativeSendCustomMessage(long roomEngine, String message,
                                                       ActionCallback callback);

    private static native void nativeChangeUserRole(long roomEngine, String userId, int role,
                                                    ActionCallback callback);

    private static native TUIRoomDefine.Request nativeOpenRemoteDeviceByAdmin(long roomEngine,
                                                                      String userId,
                                                                      int device, int timeout,
                                                                      RequestCallback callback);

    private static native TUIRoomDefine.Request nativeApplyToAdminToOpenLocalDevice(long roomEngine,
                                                                            int device, int timeout,
                                                                            RequestCallback callback);

    private static native void nativeCloseRemoteDeviceByAdmin(long roomEngine, String userId, int device,
                                                              ActionCallback callback);

    private static native void nativeDisableDeviceForAllUserByAdmin(long roomEngine,
                                                                    boolean isDisable,
                                                                    int device,
                                                                    ActionCallback callback);

    private static native void nativeSetMaxSeatCount(long roomEngine, int  maxSeatCount, ActionCallback callback);

    /**
     * The lock flags cross as a SeatLockParams adapter, which native code reads through its three
     * getters.
     */
    private static native void nativeLockSeatByAdmin(long roomEngine, int index,
                                                     SeatLockParams lockParams, ActionCallback callback);

    private static native void nativeStartPlayRemoteVideo(long roomEngine, String userId,
                                                          int streamType, PlayCallback callback);

    private static native void nativeStopPlayRemoteVideo(long roomEngine, String userId, int streamType);

    private static native void nativeFreeJObjectByAddress(long jObjectAddress);

    private static native long nativeGetJObjectAddress(Object object);

    private static native void nativeSetRemoteVideoView(long roomEngine, String userId,
                                                        int streamType, TXCloudVideoView view);

    /**
     * Lets native code walk a custom-info map: it fetches this key array, then reads each value
     * with getMapValue. The array is sized from size() and filled in the key set's iteration
     * order, which for a HashMap is not insertion order. An empty map yields an empty array. For
     * example, a map holding keys a and b gives a length-2 array containing both, in hash order.
     */
    @CalledByNative
    public static String[] getMapKeys(Map<String, byte[]> customInfo) {
        String[] keys = new String[customInfo.size()];
        Iterator<String> iterator = customInfo.keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            keys[i] = iterator.next();
            i++;
        }
        return keys;
    }

    @CalledByNative
    public static HashMap createCustomInfo() {
        return new HashMap<>();
    }

    @CalledByNative
    public static ArrayList<TUIRoomDefine.UserInfo> createUserInfoList() {
        return new ArrayList<>();
    }

    @CalledByNative
    public static void insertUserInfo(ArrayList<TUIRoomDefine.UserInfo> userInfoArrays, TUIRoomDefine.UserInfo userInfo){
        userInfoArrays.add(userInfo);
    }

    @CalledByNative
    public static byte[] getMapValue(HashMap<String, byte[]> customInfo, String key){
        // Standard HashMap lookup: an absent key, or a key mapped to null, returns null.
        return customInfo.get(key);
    }
    @CalledByNative
    public static void insertCustomInfo(HashMap<String, byte[]> customInfo, String key,
                                        byte[] value){
        // put replaces any earlier value for the same key, so a duplicate key keeps only the last
        // bytes inserted.
        customInfo.put(key, value);
    }
    /**
     * Builds the public RoomInfo from flat values. roomType and speechMode arrive as ints and are
     * mapped with their enums' fromInt. The remaining values, including ownerId, memberCount and
     * createTime, are copied as given.
     */
    @CalledByNative
    public static TUIRoomDefine.RoomInfo createRoomInfo(String ownerId, long createTime,
                                                  int memberCount, String roomId, int roomType,
                                                  String name, int speechMode,
                                                  boolean isCameraDisableForAllUser,
                                                  boolean isMicrophoneDisableForAllUser,
                                                  boolean isMessageDisableForAllUser,
                                                  int maxSeatCount) {
        TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();
        roomInfo.roomId = roomId;
        roomInfo.roomType = TUIRoomDefine.RoomType.fromInt(roomType);
        roomInfo.name = name;
        roomInfo.speechMode = TUIRoomDefine.SpeechMode.fromInt(speechMode);
        roomInfo.isCameraDisableForAllUser = isCameraDisableForAllUser;
        roomInfo.isMicrophoneDisableForAllUser = isMicrophoneDisableForAllUser;
        roomInfo.isMessageDisableForAllUser = isMessageDisableForAllUser;
        roomInfo.maxSeatCount = maxSeatCount;
        roomInfo.ownerId = ownerId;
        roomInfo.memberCount = memberCount;
        roomInfo.createTime = createTime;
        return roomInfo;
    }

    /**
     * Zips five parallel arrays into SeatInfo objects, one per position. The loop length comes
     * from index, so every other array must be at least that long, otherwise an
     * ArrayIndexOutOfBoundsException escapes to the native caller. For example, index {0, 1} with
     * userId {"u1", ""} gives two seats holding those indexes and user ids. Empty arrays give an
     * empty list.
     */
    @CalledByNative
    public static ArrayList createSeatInfoList(int[] index, String[] userId, boolean[] isLocked,
                                               boolean[] isVideoLocked, boolean[] isAudioLocked) {
        ArrayList<Object> seatInfoList = new ArrayList<>();
        for (int i = 0; i < index.length; i++) {
            TUIRoomDefine.SeatInfo seatInfo = new TUIRoomDefine.SeatInfo();
            seatInfo.index = index[i];
            seatInfo.userId = userId[i];
            seatInfo.isLocked = isLocked[i];
            seatInfo.isVideoLocked = isVideoLocked[i];
            seatInfo.isAudioLocked = isAudioLocked[i];
            seatInfoList.add(seatInfo);
        }
        return seatInfoList;
    }

    /**
     * Builds the map from parallel arrays. Each entry is keyed by userIds[i], while the
     * NetworkInfo's own userId field is taken from the separate userId array at the same index.
     * quality goes through NetworkQuality.fromInt, and the loss and delay values are copied.
     * userIds sets the count, so the other arrays must be at least as long, and a repeated key
     * keeps the last entry.
     */
    @CalledByNative
    public static HashMap createNetWorkMap(String[] userIds, String[] userId, int[] quality, int[] upLostRate,
                                                         int[] downLostRate, int[] delay){
        HashMap networkMap = new HashMap();
        for (int i = 0; i < userIds.length; i++) {
            TUICommonDefine.NetworkInfo networkInfo = new TUICommonDefine.NetworkInfo();
            networkInfo.userId = userId[i];
            networkInfo.quality = TUICommonDefine.NetworkQuality.fromInt(quality[i]);
            networkInfo.upLoss = upLostRate[i];
            networkInfo.downLoss = downLostRate[i];
            networkInfo.delay = delay[i];
            networkMap.put(userIds[i], networkInfo);
        }
        return networkMap;
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public static HashMap createVolumeMap(String[] userIds, int[] volumes) {
        HashMap<String, Integer> volumeHashMap = new HashMap<>();
        for (int i = 0; i < userIds.length; i++) {
            volumeHashMap.put(userIds[i], volumes[i]);
        }
        return volumeHashMap;
    }

    /**
     * These enum factories are instance methods, unlike the static builders above. Native code
     * therefore calls them on the object it received through nativeCreatePipeline, and each one
     * simply maps an int through the enum's fromInt.
     */
    @CalledByNative
    public TUIRoomDefine.Role createRole(int role) {
        return TUIRoomDefine.Role.fromInt(role);
    }

    @CalledByNative
    public TUIRoomDefine.SpeechMode createSpeechMode(int speechMode) {
        return TUIRoomDefine.SpeechMode.fromInt(speechMode);
    }

    @CalledByNative
    public TUIRoomDefine.VideoStreamType createVideoStreamType(int videoStreamType) {
        return TUIRoomDefine.VideoStreamType.fromInt(videoStreamType);
    }

    @CalledByNative
    public TUIRoomDefine.ChangeReason createChangeReason(int reason) {
        return TUIRoomDefine.ChangeReason.fromInt(reason);
    }

    @CalledByNative
    public TUIRoomDefine.KickedOutOfRoomReason createKickedOutOfRoomReason(int reason) {
        return TUIRoomDefine.KickedOutOfRoomReason.fromInt(reason);
    }

    /**
     * Returns the running process name, or an empty string when it can't be found. From API 28
     * onward it uses the public Application.getProcessName(). Older releases reach
     * ActivityThread.currentProcessName by reflection, and any Throwable there is printed and
     * swallowed. Both path helpers treat an empty result as meaning no per-process suffix.
     */
    @SuppressWarnings("deprecation")
    public static String getCurrentProcessName() {
        String currentProcName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            @SuppressLint("PrivateApi") Class<?> activityThread =
                    Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method methodNameActivityThread =
                    activityThread.getDeclaredMethod("currentProcessName");
            methodNameActivityThread.setAccessible(true);
            // The target is a static method, so the receiver is null. The instanceof check below
            // also rejects a null result, which leaves the empty default in place.
            Object o = methodNameActivityThread.invoke(null);
            if (o instanceof String) {
                currentProcName = (String) o;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return currentProcName;
    }

    /**
     * Chooses the engine's data directory. The main process gets the app's internal files
     * directory, and any other identifiable process gets its own subfolder beneath it. A null
     * context yields an empty string. The main-process path has no trailing separator, while the
     * subfolder path ends with one. The subfolder is only named here, not created.
     */
    public static String getSDKInitPath(Context context) {
        if (null == context) {
            return "";
        }

        String basePath = context.getFilesDir().toString();
        String msgProcPostfix = "";
        String packageName = context.getPackageName();
        String processName = getCurrentProcessName();
        // A suffix is added only when the process name is known and differs from the package name.
        // The suffix is the text after the last ':', or failing that after the last '.', or
        // otherwise the whole name. For example, files dir /data/user/0/com.example.app/files with
        // process com.example.app:push gives /data/user/0/com.example.app/files/push/.
        if (!TextUtils.isEmpty(processName) && !packageName.equals(processName)) {
            try {
                int index = processName.lastIndexOf(":");
                if (index < 0) {
                    // Without a ':', a name such as com.example.other yields other. A name with
                    // neither character, such as worker, takes the else branch and is used whole.
                    index = processName.lastIndexOf(".");
                }
                if (index >= 0) {
                    msgProcPostfix = processName.substring(index + 1);
                } else {
                    msgProcPostfix = processName;
                }
                basePath = basePath + File.separator + msgProcPostfix + File.separator;
            } catch (Exception e) {
                Log.e(TAG, "getSDKInitPath exception = " + e);
            }
        }

        Log.d(TAG, "SDK Init Path: " + basePath);
        return basePath;
    }

    /**
     * Chooses and creates the log directory. It uses a fixed subfolder chain under the app's
     * external files directory, or a hard-coded path built from the package name when that
     * directory is unavailable. If the chosen folder is missing and can't be created, it falls
     * back to the internal files directory. A secondary process then gets a suffix subfolder
     * exactly as in getSDKInitPath. Unlike there, the returned path always ends with a separator.
     * A null context yields an empty string.
     */
    public static String getSDKLogPath(Context context) {
        if (null == context) {
            return "";
        }

        StringBuilder logFolder = new StringBuilder();
        // getExternalFilesDir(null) returns null when shared storage isn't currently available,
        // and that null selects the hard-coded branch.
        File externalRootFolder = context.getExternalFilesDir(null);
        if (null == externalRootFolder) {
            logFolder.append("/sdcard/Android/data/");
            logFolder.append(context.getPackageName());
            logFolder.append("/log/tencent/imsdk");
        } else {
            logFolder.append(externalRootFolder.getAbsolutePath());
            logFolder.append(File.separator);
            logFolder.append("log");
            logFolder.append(File.separator);
            logFolder.append("tencent");
            logFolder.append(File.separator);
            logFolder.append("imsdk");
        }

        File finalFolder = new File(logFolder.toString());
        // Because of the short-circuit, mkdirs runs only when the folder is missing, and only its
        // failure switches to the internal files directory. mkdirs also creates any missing parent
        // directories.
        if (!finalFolder.exists() && !finalFolder.mkdirs()) {
            finalFolder = context.getFilesDir();
            Log.e(TAG, "create log folder failed");
        }

        final String LOG_PATH = finalFolder.getAbsolutePath() + File.separator;

        String msgProcPostfix = "";
        String packageName = context.getPackageName();
        String processName = getCurrentProcessName();
        // Starts as the shared log path, so the main process, an empty process name, or an
        // exception in the suffix step all keep it. For example, process com.example.app:push
        // turns it into LOG_PATH + push/. That suffix folder is not created here.
        String basePath = LOG_PATH;
        if (!TextUtils.isEmpty(processName) && !packageName.equals(processName)) {
            try {
                int index = processName.lastIndexOf(":");
                if (index < 0) {
                    index = processName.lastIndexOf(".");
                }
                if (index >= 0) {
                    msgProcPostfix = processName.substring(index + 1);
                } else {
                    msgProcPostfix = processName;
                }
                basePath = LOG_PATH + msgProcPostfix + File.separator;
            } catch (Exception e) {
                Log.e(TAG, "getSDKLogPath exception = " + e);
            }
        }

        Log.d(TAG, "SDK LOG Path: " + basePath);
        return basePath;
    }

    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        // Static and handle-free, so it can be called before any instance is constructed.
        return nativeGetSelfInfo();
    }

    /**
     * The callback is wrapped in the ActionCallback adapter so that native code can report the
     * outcome. A null callback is accepted, in which case the outcome is dropped.
     */
    public static void setSelfInfo(String name, String avatarUrl, TUIRoomDefine.ActionCallback callback) {
        nativeSetSelfInfo(name, avatarUrl, new ActionCallback(callback));
    }

    /**
     * Computes both storage paths before logging in. This creates the log folder as a side effect
     * of getSDKLogPath. Native code reads the paths through EngineConfig's getters. A null context
     * makes both paths empty strings.
     */
    public static void login(Context context, int sdkAppId, String userId, String userSig,
                             TUIRoomDefine.ActionCallback callback) {
        EngineConfig config = new EngineConfig(getSDKInitPath(context), getSDKLogPath(context));
        nativeLogin(sdkAppId, userId, userSig, config, new ActionCallback(callback));
    }

    /**
     * The public info object is wrapped, not copied. Native code reads its fields through the
     * LoginUserInfo adapter's getters.
     */
    public static void setLoginInfo(TUIRoomDefine.LoginUserInfo userInfo, TUIRoomDefine.ActionCallback callback) {
        nativeSetLoginInfo(new LoginUserInfo(userInfo), new ActionCallback(callback));
    }

    public static void logout(TUIRoomDefine.ActionCallback callback) {
        nativeLogout(new ActionCallback(callback));
    }

    /**
     * Ignores null and keeps duplicates out, using equals through contains. An observer registered
     * once therefore receives each event once.
     */
    public void addObserver(TUIRoomObserver observer) {
        if (observer == null) {
            return;
        }
        if (!mObserverList.contains(observer)) {
            mObserverList.add(observer);
        }
    }

    /**
     * Ignores null and observers that were never registered. A removal affects only later events,
     * because each dispatch iterates a copy taken before its loop starts.
     */
    public void removeObserver(TUIRoomObserver observer) {
        if (observer == null) {
            return;
        }
        if (mObserverList.contains(observer)) {
            mObserverList.remove(observer);
        }
    }

    /**
     * Like the other room calls below, it passes the pipeline handle and wraps the public
     * arguments. The RoomInfo adapter exposes only the fields native code reads, and roomType and
     * speechMode must be non-null because getValue() is called on them.
     */
    public void createRoom(TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        nativeCreateRoom(mNativeTUIRoomEngineJni, new RoomInfo(roomInfo), new ActionCallback(callback));
    }

    public void destroyRoom(TUIRoomDefine.ActionCallback callback) {
        nativeDestroyRoom(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    /**
     * Reports through the GetRoomInfoCallback adapter rather than ActionCallback, so success
     * carries a RoomInfo. That object has the same type createRoomInfo builds.
     */
    public void enterRoom(
            String roomId,
            TUIRoomDefine.GetRoomInfoCallback callback) {
        nativeEnterRoom(mNativeTUIRoomEngineJni, roomId, new GetRoomInfoCallback(callback));
    }

    public void exitRoom(boolean isForce, TUIRoomDefine.ActionCallback callback) {
        nativeExitRoom(mNativeTUIRoomEngineJni, isForce, new ActionCallback(callback));
    }

    public void fetchRoomInfo(TUIRoomDefine.GetRoomInfoCallback callback) {
        nativeFetchRoomInfo(mNativeTUIRoomEngineJni, new GetRoomInfoCallback(callback));
    }

    public void updateRoomNameByAdmin(String roomName, TUIRoomDefine.ActionCallback callback) {
        nativeUpdateRoomNameByAdmin(mNativeTUIRoomEngineJni, roomName, new ActionCallback(callback));
    }

    /**
     * speechMode is flattened with getValue(), so a null mode throws NullPointerException before
     * any native call is made.
     */
    public void updateRoomSpeechModeByAdmin(TUIRoomDefine.SpeechMode speechMode, TUIRoomDefine.ActionCallback callback) {
        nativeUpdateRoomSpeechModeByAdmin(mNativeTUIRoomEngineJni, speechMode.getValue(), new ActionCallback(callback));
    }

    public void disableSendingMessageForAllUser(boolean disable, TUIRoomDefine.ActionCallback callback) {
        nativeDisableSendingMessageForAllUser(mNativeTUIRoomEngineJni, disable, new ActionCallback(callback));
    }

    public void disableSendingMessageByAdmin(boolean disable, String userId, TUIRoomDefine.ActionCallback callback) {
        nativeDisableSendingMessageByAdmin(mNativeTUIRoomEngineJni, disable, userId, new ActionCallback(callback));
    }

    public void disconnectOtherRoom(TUIRoomDefine.ActionCallback callback) {
        nativeDisconnectOtherRoom(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    /**
     * The returned Request comes back from native code at once. Acceptance, rejection,
     * cancellation, timeout or error arrive later through the RequestCallback adapter. timeOut is
     * passed through unconverted.
     */
    public TUIRoomDefine.Request connectOtherRoom(String roomId,
                                                   String userId, int timeOut, TUIRoomDefine.RequestCallback callback) {
        return nativeConnectOtherRoom(mNativeTUIRoomEngineJni, roomId, userId, timeOut, new RequestCallback(callback));
    }

    /**
     * Success reaches the caller through GetSeatListJniCallback as a list of SeatInfo, the element
     * type createSeatInfoList produces.
     */
    public void getSeatList(TUIRoomDefine.GetSeatListCallback callback) {
        nativeGetSeatList(mNativeTUIRoomEngineJni, new GetSeatListJniCallback(callback));
    }

    /**
     * Uses the same request pattern as connectOtherRoom. The returned Request carries a requestId,
     * which is the kind of id cancelRequest takes.
     */
    public TUIRoomDefine.Request takeSeat(int index, int timeout, TUIRoomDefine.RequestCallback callback) {
        return nativeTakeSeat(mNativeTUIRoomEngineJni, index, timeout, new RequestCallback(callback));
    }

    public void leaveSeat(TUIRoomDefine.ActionCallback callback) {
        nativeLeaveSeat(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int index, String userId, int timeout, TUIRoomDefine.RequestCallback callback) {
        return nativeTakeUserOnSeatByAdmin(mNativeTUIRoomEngineJni, index, userId, timeout, new RequestCallback(callback));
    }

    public void kickUserOffSeatByAdmin(int index, String userId, TUIRoomDefine.ActionCallback callback) {
        nativeKickUserOffSeatByAdmin(mNativeTUIRoomEngineJni, index, userId, new ActionCallback(callback));
    }

    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        nativeCancelRequest(mNativeTUIRoomEngineJni, requestId, new ActionCallback(callback));
    }

    /**
     * agree chooses between accepting and rejecting the request named by requestId.
     * onRequestReceived delivers Request objects that carry such ids.
     */
    public void responseRemoteRequest(String requestId, boolean agree, TUIRoomDefine.ActionCallback callback) {
        nativeResponseRemoteRequest(mNativeTUIRoomEngineJni,requestId, agree, new ActionCallback(callback));
    }

    /**
     * cursor is sent as the native nextSequence argument, the same name as the field in
     * UserListResult.
     */
    public void getUserList(long cursor, TUIRoomDefine.GetUserListCallback callback) {
        nativeGetUserList(mNativeTUIRoomEngineJni, cursor, new GetUserListJniCallback(callback));
    }

    public void getUserInfo(String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        nativeGetUserInfo(mNativeTUIRoomEngineJni,userId, new GetUserInfoCallback(callback));
    }

    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        nativeKickRemoteUserOutOfRoom(mNativeTUIRoomEngineJni, userId, new ActionCallback(callback));
    }

    /**
     * The list is converted to an array because the native signature takes String[]. A null list
     * throws NullPointerException here, and an empty list sends an empty array. category stays a
     * raw int, unlike the enum-typed parameters elsewhere.
     */
    public void addCategoryTagForUsers(int category, List<String> userIdArray, TUIRoomDefine.ActionCallback callback) {
        String[] userIds = userIdArray.toArray(new String[userIdArray.size()]);
        nativeAddCategoryTagForUsers(mNativeTUIRoomEngineJni, category, userIds, new ActionCallback(callback));
    }

    /**
     * Shares the GetUserListJniCallback adapter with getUserList, so both deliver a
     * UserListResult.
     */
    public void getUserListByTag(int category, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        nativeGetUserListByTag(mNativeTUIRoomEngineJni, category, nextSequence, new GetUserListJniCallback(callback));
    }

    public void removeCategoryTagForUsers(int category, List<String> userIdArray, TUIRoomDefine.ActionCallback callback) {
        String[] userIds = userIdArray.toArray(new String[userIdArray.size()]);
        nativeRemoveCategoryTagForUsers(mNativeTUIRoomEngineJni, category, userIds, new ActionCallback(callback));
    }

    public void closeLocalMicrophone() {
        nativeCloseLocalMicrophone(mNativeTUIRoomEngineJni);
    }

    /**
     * quality must be non-null because getValue() flattens it to an int.
     */
    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        nativeOpenLocalMicrophone(mNativeTUIRoomEngineJni, quality.getValue(), new ActionCallback(callback));
    }

    public void muteLocalAudio() {
        nativeMuteLocalAudio(mNativeTUIRoomEngineJni);
    }

    public void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback) {
        nativeUnmuteLocalAudio(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    /**
     * isFront is already an int and passes through unchanged; quality is flattened with
     * getValue().
     */
    public void openLocalCamera(int isFront,
                                TUIRoomDefine.VideoQuality quality, TUIRoomDefine.ActionCallback callback) {
        nativeOpenLocalCamera(mNativeTUIRoomEngineJni, isFront, quality.getValue(), new ActionCallback(callback));
    }

    public void closeLocalCamera() {
        nativeCloseLocalCamera(mNativeTUIRoomEngineJni);
    }

    /**
     * The view object itself goes to native code, while streamType is reduced to its int value.
     */
    public void setLocalVideoView(TUIRoomDefine.VideoStreamType streamType, TXCloudVideoView view) {
        nativeSetLocalVideoView(mNativeTUIRoomEngineJni, streamType.getValue(), view);
    }

    public void updateAudioQuality(TUIRoomDefine.AudioQuality quality) {
        nativeUpdateAudioQuality(mNativeTUIRoomEngineJni, quality.getValue());
    }

    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        nativeUpdateVideoQuality(mNativeTUIRoomEngineJni, quality.getValue());
    }

    /**
     * params is wrapped in VideoEncoderParams so native code can read bitrate, fps, resolution and
     * resolution mode through getters. Its two enum fields must be set, or those getters throw
     * NullPointerException.
     */
    public void updateVideoQualityEx(TUIRoomDefine.VideoStreamType streamType,
                                     TUIRoomDefine.RoomVideoEncoderParams params) {
        nativeUpdateVideoQualityEx(mNativeTUIRoomEngineJni, streamType.getValue(),
                new VideoEncoderParams(params));
    }

    public void startPushLocalVideo() {
        nativeStartPushLocalVideo(mNativeTUIRoomEngineJni);
    }

    public void stopPushLocalVideo() {
        nativeStopPushLocalVideo(mNativeTUIRoomEngineJni);
    }

    public void muteRemoteAudioStream(String userId, boolean mute) {
        nativeMuteRemoteAudioStream(mNativeTUIRoomEngineJni, userId, mute);
    }


    public void startPushLocalAudio() {
        nativeStartPushLocalAudio(mNativeTUIRoomEngineJni);
    }

    public void stopPushLocalAudio() {
        nativeStopPushLocalAudio(mNativeTUIRoomEngineJni);
    }

    public void sendTextMessage(String message, TUIRoomDefine.ActionCallback callback) {
        nativeSendTextMessage(mNativeTUIRoomEngineJni, message, new ActionCallback(callback));
    }

    public void sendCustomMessage(String message, TUIRoomDefine.ActionCallback callback) {
        nativeSendCustomMessage(mNativeTUIRoomEngineJni, message, new ActionCallback(callback));
    }

    /**
     * role must be non-null, because it travels as its int value.
     */
    public void changeUserRole(String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        nativeChangeUserRole(mNativeTUIRoomEngineJni, userId, role.getValue(), new ActionCallback(callback));
    }

    /**
     * Request-style: it returns the native Request immediately and reports the outcome later
     * through RequestCallback. device is sent as its int value.
     */
    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId,
                                                   TUIRoomDefine.MediaDevice device,
                                                   int timeout,
                                                   TUIRoomDefine.RequestCallback callback) {
        return nativeOpenRemoteDeviceByAdmin(
                mNativeTUIRoomEngineJni,
                userId,
                device.getValue(),
                timeout,
                new RequestCallback(callback));
    }

    /**
     * Same request pattern, but without a target user id; only the device value and the timeout
     * are sent.
     */
    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device,
                                                   int timeout,
                                                   TUIRoomDefine.RequestCallback callback) {
        return nativeApplyToAdminToOpenLocalDevice(mNativeTUIRoomEngineJni,
                device.getValue(),
                timeout,
                new RequestCallback(callback));
    }

    public void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        nativeCloseRemoteDeviceByAdmin(mNativeTUIRoomEngineJni, userId, device.getValue(), new ActionCallback(callback));
    }

    public void setMaxSeatCount(int maxSeatCount, TUIRoomDefine.ActionCallback callback) {
        nativeSetMaxSeatCount(mNativeTUIRoomEngineJni, maxSeatCount, new ActionCallback(callback));
    }

    /**
     * lockParams is wrapped rather than copied, so native code reads its three booleans through
     * SeatLockParams.
     */
    public void lockSeatByAdmin(int index, TUIRoomDefine.SeatLockParams lockParams, TUIRoomDefine.ActionCallback callback) {
        nativeLockSeatByAdmin(mNativeTUIRoomEngineJni, index, new SeatLockParams(lockParams), new ActionCallback(callback));
    }


    /**
     * Both enums are flattened with getValue(), so neither may be null.
     */
    public void setVideoResolutionMode(TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.ResolutionMode mode) {
        nativeSetVideoResolutionMode(mNativeTUIRoomEngineJni, streamType.getValue(), mode.getValue());
    }

    public void disableDeviceForAllUserByAdmin(boolean disable, TUIRoomDefine.MediaDevice device, TUIRoomDefine.ActionCallback callback) {
        nativeDisableDeviceForAllUserByAdmin(mNativeTUIRoomEngineJni, disable, device.getValue(), new ActionCallback(callback));
    }

    public void enableGravitySensor(boolean enable) {
        nativeEnableGravitySensor(mNativeTUIRoomEngineJni, enable);
    }

    /**
     * The JSON string is forwarded untouched; nothing on this side parses it.
     */
    public void callExperimentalAPI(String jsonStr) {
        nativeCallExperimentalAPI(mNativeTUIRoomEngineJni,jsonStr);
    }

    /**
     * Progress comes back through the PlayCallback adapter as loading, playing or play-error
     * events.
     */
    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.PlayCallback callback) {
        nativeStartPlayRemoteVideo(mNativeTUIRoomEngineJni, userId, streamType.getValue(), new PlayCallback(callback));
    }

    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        nativeStopPlayRemoteVideo(mNativeTUIRoomEngineJni,userId, streamType.getValue());
    }

    /**
     * Copies the observer list into a new list for each dispatch. An observer that adds or removes
     * observers while handling an event therefore doesn't change who receives that same event.
     * Iterating a CopyOnWriteArrayList already yields a snapshot; this copy adds one allocation
     * per event.
     */
    private List<TUIRoomObserver> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    /**
     * Every on... method below follows this shape. Native code calls it on the instance it was
     * given in nativeCreatePipeline, and the method forwards the arguments to each observer in the
     * snapshot, in registration order. Nothing catches exceptions, so an observer that throws
     * stops delivery to the observers after it. After destroy() the list is empty and events reach
     * no one.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    public void onRoomDismissed(String roomId) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomDismissed(roomId);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRemoteUserEnterRoom(roomId, userInfo);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRemoteUserLeaveRoom(roomId, userInfo);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onKickedOffSeat(String userId) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onKickedOffSeat(userId);
        }
    }

    /**
     * The three lists are passed unchanged, and the same instances go to every observer rather
     * than a copy per observer.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    public void onSeatListChanged(List<TUIRoomDefine.SeatInfo> seatList,
                                  List<TUIRoomDefine.SeatInfo> seated,
                                  List<TUIRoomDefine.SeatInfo> left) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onSeatListChanged(seatList, seated, left);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onRequestReceived(TUIRoomDefine.Request request) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRequestReceived(request);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onRequestCancelled(String requestId, String userId) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRequestCancelled(requestId, userId);
        }
    }

    /**
     * The same map instance is handed to every observer in turn.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    public void onUserVoiceVolumeChanged(
            Map<String, Integer> volumeMap) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserVoiceVolumeChanged(volumeMap);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onUserAudioStateChanged(String userId, boolean hasAudio,
                                        TUIRoomDefine.ChangeReason reason) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserAudioStateChanged(userId, hasAudio, reason);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onUserVideoStateChanged(String userId,
                                        TUIRoomDefine.VideoStreamType streamType,
                                        boolean hasVideo, TUIRoomDefine.ChangeReason reason) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserVideoStateChanged(userId, streamType, hasVideo, reason);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onUserScreenCaptureStopped(int reason) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserScreenCaptureStopped(reason);
        }
    }

    /**
     * The map is keyed by user id with NetworkInfo values, the shape createNetWorkMap produces,
     * and one instance is shared by all observers.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    public void onUserNetworkQualityChanged(
            Map<String, TUICommonDefine.NetworkInfo> networkMap) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserNetworkQualityChanged(networkMap);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onSendMessageForAllUserDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onSendMessageForAllUserDisableChanged(roomId, isDisable);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onSendMessageForUserDisableChanged(String roomId, String userId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onSendMessageForUserDisableChanged(roomId, userId, isDisable);
        }
    }


    @SuppressWarnings("unused")
    @CalledByNative
    public void onUserRoleChanged(String userId, TUIRoomDefine.Role role) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserRoleChanged(userId, role);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onRoomNameChanged(String roomId, String name) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomNameChanged(roomId, name);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onRoomSpeechModeChanged(String roomId, TUIRoomDefine.SpeechMode speechMode) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomSpeechModeChanged(roomId, speechMode);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onRoomMaxSeatCountChanged(String roomId, int maxSeat) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomMaxSeatCountChanged(roomId, maxSeat);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onAllUserMicrophoneDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onAllUserMicrophoneDisableChanged(roomId, isDisable);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onAllUserCameraDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onAllUserCameraDisableChanged(roomId, isDisable);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onReceiveTextMessage(String roomId, TUICommonDefine.Message message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onReceiveTextMessage(roomId, message);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onReceiveCustomMessage(String roomId, TUICommonDefine.Message message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onReceiveCustomMessage(roomId, message);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onKickedOffLine(String message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onKickedOffLine(message);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason,
                                  String message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onKickedOutOfRoom(roomId, reason, message);
        }
    }

    @SuppressWarnings("unused")
    @CalledByNative
    public void onUserSigExpired() {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserSigExpired();
        }
    }

    /**
     * The int code is converted with Error.fromInt inside the loop, once for each observer.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    public void onError(int error, String message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onError(TUICommonDefine.Error.fromInt(error), message);
        }
    }

    public static void freeJObjectByAddress(long jObjectAddress) {
        nativeFreeJObjectByAddress(jObjectAddress);
    }

    public static long getJObjectAddress(Object object) {
        return nativeGetJObjectAddress(object);
    }

    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType, TXCloudVideoView view) {
        nativeSetRemoteVideoView(mNativeTUIRoomEngineJni, userId, streamType.getValue(), view);
    }

    /**
     * Releases the native pipeline once: the nonzero check makes any further call a no-op. The
     * handle is zeroed right after release, and the observers are cleared so that later native
     * events find no one to notify.
     */
    public void destroy() {
        if (mNativeTUIRoomEngineJni != 0) {
            nativeDestroyPipeline(mNativeTUIRoomEngineJni);
            mNativeTUIRoomEngineJni = 0;
            mObserverList.clear();
        }
    }

    /**
     * Adapter handed to native code for operations that simply succeed or fail. The wrapped
     * callback may be null, in which case both outcomes are dropped. onError converts the native
     * int code with TUICommonDefine.Error.fromInt before forwarding it.
     */
    public static class ActionCallback {
        private TUIRoomDefine.ActionCallback mCallback;

        public ActionCallback(TUIRoomDefine.ActionCallback callback) {
            this.mCallback = callback;
        }

        @CalledByNative("ActionCallback")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @CalledByNative("ActionCallback")
        public void onError(int error, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * Same adapter pattern for the calls whose success returns room info, enterRoom and
     * fetchRoomInfo.
     */
    public static class GetRoomInfoCallback {
        private TUIRoomDefine.GetRoomInfoCallback mCallback;

        public GetRoomInfoCallback(TUIRoomDefine.GetRoomInfoCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetRoomInfoCallback")
        public void onSuccess(TUIRoomDefine.RoomInfo roomInfo) {
            if (mCallback != null) {
                mCallback.onSuccess(roomInfo);
            }
        }

        @CalledByNative("GetRoomInfoCallback")
        public void onError(int error, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * Adapter for getSeatList; success forwards the native seat list as is.
     */
    public static class GetSeatListJniCallback {
        private TUIRoomDefine.GetSeatListCallback mCallback;
        public GetSeatListJniCallback(TUIRoomDefine.GetSeatListCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetSeatListJniCallback")
        public void onSuccess(List<TUIRoomDefine.SeatInfo> seatInfoList) {
            if (mCallback != null) {
                mCallback.onSuccess(seatInfoList);
            }
        }

        @CalledByNative("GetSeatListJniCallback")
        public void onError(int error, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), message);
            }
        }

    }

    /**
     * Shared by getUserList and getUserListByTag; success forwards a UserListResult holding a page
     * of users and the cursor.
     */
    public static class GetUserListJniCallback {
        private TUIRoomDefine.GetUserListCallback mCallback;
        public GetUserListJniCallback(TUIRoomDefine.GetUserListCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetUserListJniCallback")
        public void onSuccess(TUIRoomDefine.UserListResult result) {
            if (mCallback != null) {
                mCallback.onSuccess(result);
            }
        }

        @CalledByNative("GetUserListJniCallback")
        public void onError(int error, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * Adapter for getUserInfo; success forwards a single UserInfo, the type
     * UserInfo.createUserInfo builds.
     */
    public static class GetUserInfoCallback {
        private TUIRoomDefine.GetUserInfoCallback mCallback;

        public GetUserInfoCallback(TUIRoomDefine.GetUserInfoCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetUserInfoCallback")
        public void onSuccess(TUIRoomDefine.UserInfo userInfo) {
            if (mCallback != null) {
                mCallback.onSuccess(userInfo);
            }
        }

        @CalledByNative("GetUserInfoCallback")
        public void onError(int error, String message) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * Adapter for request-style calls. Each of the five outcomes passes requestId and userId
     * through. onRejected adds a message, and onError adds a code converted with Error.fromInt
     * along with a message.
     */
    public static class RequestCallback {
        private TUIRoomDefine.RequestCallback mCallback;

        public RequestCallback(TUIRoomDefine.RequestCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("RequestCallback")
        public void onAccepted(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onAccepted(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        public void onRejected(String requestId, String userId, String message) {
            if (mCallback != null) {
                mCallback.onRejected(requestId, userId, message);
            }
        }

        @CalledByNative("RequestCallback")
        public void onCancelled(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onCancelled(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        public void onTimeout(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onTimeout(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        public void onError(String requestId, String userId, int error, String message) {
            if (mCallback != null) {
                mCallback.onError(requestId, userId, TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * Adapter for startPlayRemoteVideo. Only onPlayError has an int code to convert; the other two
     * forward just the user id.
     */
    public static class PlayCallback {
        private TUIRoomDefine.PlayCallback mCallback;

        public PlayCallback(TUIRoomDefine.PlayCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("PlayCallback")
        public void onPlaying(String userId) {
            if (mCallback != null) {
                mCallback.onPlaying(userId);
            }
        }

        @CalledByNative("PlayCallback")
        public void onLoading(String userId) {
            if (mCallback != null) {
                mCallback.onLoading(userId);
            }
        }

        @CalledByNative("PlayCallback")
        public void onPlayError(String userId, int error, String message) {
            if (mCallback != null) {
                mCallback.onPlayError(userId, TUICommonDefine.Error.fromInt(error), message);
            }
        }
    }

    /**
     * Carries the two paths computed in login, which native code reads through the getters. Either
     * path may be an empty string when login received a null context.
     */
    public static class EngineConfig {
        private String initPath;
        private String logPath;

        public EngineConfig(String initPath, String logPath) {
            this.initPath = initPath;
            this.logPath = logPath;
        }

        @CalledByNative("EngineConfig")
        public String getInitPath() {
            return initPath;
        }

        @CalledByNative("EngineConfig")
        public String getLogPath() {
            return logPath;
        }
    }

    /**
     * Read-only view of a public RoomInfo used by createRoom. Native code pulls eight values
     * through the getters; ownerId, memberCount and createTime are not exposed. The wrapped object
     * is held by reference, not copied.
     */
    public static class RoomInfo {
        private TUIRoomDefine.RoomInfo mRoomInfo;

        public RoomInfo(TUIRoomDefine.RoomInfo roomInfo) {
            mRoomInfo = roomInfo;
        }

        @CalledByNative("RoomInfo")
        public String getName() {
            return mRoomInfo.name;
        }

        @CalledByNative("RoomInfo")
        public String getRoomId() {
            return mRoomInfo.roomId;
        }

        @CalledByNative("RoomInfo")
        public int getMaxSeatCount() {
            return mRoomInfo.maxSeatCount;
        }

        /**
         * Throws NullPointerException if speechMode was left null, since getValue() is called on
         * it.
         */
        @CalledByNative("RoomInfo")
        public int getSpeechMode() {
            return mRoomInfo.speechMode.getValue();
        }

        @CalledByNative("RoomInfo")
        public boolean isCameraDisableForAllUser() {
            return mRoomInfo.isCameraDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isMicrophoneDisableForAllUser() {
            return mRoomInfo.isMicrophoneDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isMessageDisableForAllUser() {
            return mRoomInfo.isMessageDisableForAllUser;
        }

        /**
         * Same rule for roomType: it must be set, because getValue() is called on it.
         */
        @CalledByNative("RoomInfo")
        public int getRoomType() { return mRoomInfo.roomType.getValue();}
    }

    /**
     * Exposes the three lock flags of a public SeatLockParams to native code for lockSeatByAdmin.
     * The getter names differ from the field names; for example, isSeatLock reads lockSeat.
     */
    public static class SeatLockParams {
        private TUIRoomDefine.SeatLockParams mLockParams;

        public SeatLockParams(
                TUIRoomDefine.SeatLockParams lockParams) {
            mLockParams = lockParams;
        }

        @CalledByNative("SeatLockParams")
        public boolean isAudioLock() {
            return mLockParams.lockAudio;
        }

        @CalledByNative("SeatLockParams")
        public boolean isSeatLock() {
            return mLockParams.lockSeat;
        }

        @CalledByNative("SeatLockParams")
        public boolean isVideoLock() {
            return mLockParams.lockVideo;
        }
    }

    /**
     * Works in both directions. The static factory lets native code build a public LoginUserInfo,
     * and an instance wraps one for setLoginInfo so native code can read it through the getters.
     */
    public static class LoginUserInfo {

        private TUIRoomDefine.LoginUserInfo mUserInfo;

        public LoginUserInfo(TUIRoomDefine.LoginUserInfo userInfo) {
            this.mUserInfo = userInfo;
        }

        @CalledByNative("LoginUserInfo")
        public static TUIRoomDefine.LoginUserInfo createLoginUserInfo(String userId, String userName, String avatarUrl,
                                                                HashMap<String, byte[]> customInfo) {
            TUIRoomDefine.LoginUserInfo loginUserInfo = new TUIRoomDefine.LoginUserInfo();
            loginUserInfo.userId = userId;
            loginUserInfo.userName = userName;
            loginUserInfo.avatarUrl = avatarUrl;
            // The custom-info map is stored by reference, so the returned object shares the same
            // map that was passed in.
            loginUserInfo.customInfo = customInfo;
            return loginUserInfo;
        }

        @CalledByNative("LoginUserInfo")
        public String getUserId() {
            return this.mUserInfo.userId;
        }

        @CalledByNative("LoginUserInfo")
        public String getUserName() {
            return this.mUserInfo.userName;
        }

        @CalledByNative("LoginUserInfo")
        public String getAvatarUrl() {
            return this.mUserInfo.avatarUrl;
        }

        /**
         * Returns the stored map with a raw type; getMapKeys and getMapValue are the helpers for
         * walking a map of this kind.
         */
        @CalledByNative("LoginUserInfo")
        public HashMap getCustomInfo() {
            return this.mUserInfo.customInfo;
        }


    }

    /**
     * Only the static factory is marked for native use. It builds a public Message with its six
     * fields copied as given, and timestamp is a long.
     */
    public static class Message {
        private TUICommonDefine.Message mMessage;

        public Message(TUICommonDefine.Message message) {
            mMessage = message;
        }

        @CalledByNative("Message")
        public static TUICommonDefine.Message createMessage(String messageId, String message, long timestamp,
                                                   String userId, String userName, String avatarUrl) {
            TUICommonDefine.Message result = new TUICommonDefine.Message();
            result.messageId = messageId;
            result.message = message;
            result.timestamp = timestamp;
            result.userId = userId;
            result.userName = userName;
            result.avatarUrl = avatarUrl;
            return result;
        }
    }


    public static class UserInfo {

        private TUIRoomDefine.UserInfo mUserInfo;

        public UserInfo(TUIRoomDefine.UserInfo userInfo) {
            this.mUserInfo = userInfo;
        }

        /**
         * Factory for native code. userRole arrives as an int and is mapped with Role.fromInt, the
         * three stream flags are copied, and roomCustomInfo is kept by reference. A list of these
         * can be assembled with createUserInfoList and insertUserInfo.
         */
        @CalledByNative("UserInfo")
        public static TUIRoomDefine.UserInfo createUserInfo(String userId, String userName, String avatarUrl,
                                                            int userRole, boolean hasAudioStream, boolean hasVideoStream,
                                                            boolean hasScreenStream, HashMap<String, byte[]> roomCustomInfo) {
            TUIRoomDefine.UserInfo userInfo = new TUIRoomDefine.UserInfo();
            userInfo.userId = userId;
            userInfo.userName = userName;
            userInfo.avatarUrl = avatarUrl;
            userInfo.userRole = TUIRoomDefine.Role.fromInt(userRole);
            userInfo.hasAudioStream = hasAudioStream;
            userInfo.hasVideoStream = hasVideoStream;
            userInfo.hasScreenStream = hasScreenStream;
            userInfo.roomCustomInfo = roomCustomInfo;
            return userInfo;
        }
    }

    public static class Request {

        private TUIRoomDefine.Request mRequest;

        public Request(TUIRoomDefine.Request request) {
            this.mRequest = request;
        }

        /**
         * requestAction arrives as an int and is mapped with RequestAction.fromInt. timestamp is
         * an int here, unlike the long timestamp in Message. The other three strings are copied as
         * given.
         */
        @CalledByNative("Request")
        public static TUIRoomDefine.Request createRequest(int requestAction, int timestamp,
                                                         String requestId, String userId,
                                                         String content) {
            TUIRoomDefine.Request request = new TUIRoomDefine.Request();
            request.requestAction = TUIRoomDefine.RequestAction.fromInt(requestAction);
            request.timestamp = timestamp;
            request.requestId = requestId;
            request.userId = userId;
            request.content = content;
            return request;
        }
    }

    public static class UserListResult {
        private TUIRoomDefine.UserListResult mUserListResult;

        public UserListResult(TUIRoomDefine.UserListResult userListResult){
            this.mUserListResult = userListResult;
        }

        /**
         * Pairs the next paging cursor with the page's users. The list is stored as passed, not
         * copied.
         */
        @CalledByNative("UserListResult")
        public static TUIRoomDefine.UserListResult createUserListResult(long nextSequence, List<TUIRoomDefine.UserInfo> userInfoList) {
            TUIRoomDefine.UserListResult result = new TUIRoomDefine.UserListResult();
            result.nextSequence = nextSequence;
            result.userInfoList = userInfoList;

            return result;
        }

    }

    /**
     * Read-only view of encoder settings for updateVideoQualityEx. bitrate and fps are returned as
     * stored ints, while videoResolution and resolutionMode are flattened with getValue() and
     * therefore must be non-null.
     */
    public static class VideoEncoderParams {
        private TUIRoomDefine.RoomVideoEncoderParams mVideoEncoderParams;

        public VideoEncoderParams(
                TUIRoomDefine.RoomVideoEncoderParams videoEncoderParams) {
            this.mVideoEncoderParams = videoEncoderParams;
        }

        @CalledByNative("VideoEncoderParams")
        public int getBitrate() {
            return mVideoEncoderParams.bitrate;
        }

        @CalledByNative("VideoEncoderParams")
        public int getFps() {
            return mVideoEncoderParams.fps;
        }

        @CalledByNative("VideoEncoderParams")
        public int getVideoResolution() {
            return mVideoEncoderParams.videoResolution.getValue();
        }

        @CalledByNative("VideoEncoderParams")
        public int getResMode() {
            return mVideoEncoderParams.resolutionMode.getValue();
        }
    }

}
