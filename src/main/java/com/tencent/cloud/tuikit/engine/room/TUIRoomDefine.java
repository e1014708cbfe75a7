/*
 * Declares the enums, data holders and callback interfaces that the room engine's methods take and
 * hand back. RoomType, SpeechMode, Role and VideoStreamType convert both ways. ChangeReason,
 * KickedOutOfRoomReason and RequestAction have only fromInt, and AudioQuality, VideoQuality,
 * MediaDevice and ResolutionMode have only getValue. Each fromInt scans values() for the code and
 * returns null when none matches. The data holders are bare public fields with no checks, and
 * every callback interface has an error method that takes a TUICommonDefine.Error.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room engine's public types. Each enum carries the int that crosses JNI.
 */
public class TUIRoomDefine {

    public enum RoomType {
        CONFERENCE(1), LIVE(2);

        private final int value;

        RoomType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes start at 1, so fromInt(0) returns null; unlike TUICommonDefine.Error there is no
         * fallback, and a caller that switches on the result must check for null first.
         */
        public static RoomType fromInt(int value) {
            for (RoomType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum SpeechMode {
        FREE_TO_SPEAK(1), APPLY_TO_SPEAK(2);

        private final int value;

        SpeechMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SpeechMode fromInt(int value) {
            for (SpeechMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Role codes start at 0 with the owner, so fromInt(0) gives ROOM_OWNER and fromInt(3) gives
     * null.
     */
    public enum Role {
        ROOM_OWNER(0), MANAGER(1), GENERAL_USER(2);

        private final int value;

        Role(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Role fromInt(int value) {
            for (Role role : values()) {
                if (role.value == value) {
                    return role;
                }
            }
            return null;
        }
    }

    public enum VideoStreamType {
        CAMERA_STREAM(0), SCREEN_STREAM(1);

        private final int value;

        VideoStreamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VideoStreamType fromInt(int value) {
            for (VideoStreamType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Only decoded, never encoded; it reaches the app through the observer's audio and video state
     * events, where the tests see CHANGED_BY_SELF after a user's own device calls.
     */
    public enum ChangeReason {
        CHANGED_BY_SELF(0), CHANGED_BY_ADMIN(1);

        private final int value;

        ChangeReason(int value) {
            this.value = value;
        }

        public static ChangeReason fromInt(int value) {
            for (ChangeReason reason : values()) {
                if (reason.value == value) {
                    return reason;
                }
            }
            return null;
        }
    }

    /**
     * Holds one constant, so any code other than 0 decodes to null.
     */
    public enum KickedOutOfRoomReason {
        BY_ADMIN(0);

        private final int value;

        KickedOutOfRoomReason(int value) {
            this.value = value;
        }

        public static KickedOutOfRoomReason fromInt(int value) {
            for (KickedOutOfRoomReason reason : values()) {
                if (reason.value == value) {
                    return reason;
                }
            }
            return null;
        }
    }

    /**
     * Codes run from 1 to 7 in declaration order; fromInt of anything else, 0 included, returns
     * null.
     */
    public enum RequestAction {
        OPEN_REMOTE_CAMERA(1), OPEN_REMOTE_MICROPHONE(2), CONNECT_OTHER_ROOM(3), REMOTE_USER_ON_SEAT(4),
        APPLY_TO_TAKE_SEAT(5), APPLY_TO_OPEN_LOCAL_CAMERA(6), APPLY_TO_OPEN_LOCAL_MICROPHONE(7);

        private final int value;

        RequestAction(int value) {
            this.value = value;
        }

        public static RequestAction fromInt(int value) {
            for (RequestAction action : values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * AudioQuality, VideoQuality, MediaDevice and ResolutionMode have no fromInt, so getValue is
     * their only conversion and they go one way, from the Java constant to its int.
     */
    public enum AudioQuality {
        SPEECH(0), DEFAULT(1), MUSIC(2);

        private final int value;

        AudioQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoQuality {
        Q_360P(1), Q_540P(2), Q_720P(3), Q_1080P(4);

        private final int value;

        VideoQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MediaDevice {
        MICROPHONE(1), CAMERA(2);

        private final int value;

        MediaDevice(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ResolutionMode {
        LANDSCAPE(0), PORTRAIT(1);

        private final int value;

        ResolutionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * customInfo maps a key to raw bytes: LoginTest stores {3} under "level" through setLoginInfo
     * and reads the same bytes back through getSelfInfo. It is a HashMap here but a plain Map in
     * UserInfo.roomCustomInfo.
     */
    public static class LoginUserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
        public HashMap<String, byte[]> customInfo;
    }

    /**
     * createRoom callers fill roomId, name, roomType, speechMode and maxSeatCount, as RoomExample
     * does. ownerId and memberCount are read back through fetchRoomInfo, which RoomTest expects to
     * give the creator's id and 2 once a second user has entered.
     */
    public static class RoomInfo {
        public String roomId;
        public RoomType roomType;
        public String name;
        public SpeechMode speechMode;
        public boolean isCameraDisableForAllUser;
        public boolean isMicrophoneDisableForAllUser;
        public boolean isMessageDisableForAllUser;
        public int maxSeatCount;
        public String ownerId;
        public int memberCount;
        public long createTime;
    }

    /**
     * The three lock flags match the three in SeatLockParams: one for the seat and one each for
     * video and audio.
     */
    public static class SeatInfo {
        public int index;
        public String userId;
        public boolean isLocked;
        public boolean isVideoLocked;
        public boolean isAudioLocked;
    }

    /**
     * hasVideoStream reflects live state: MediaTest expects it to be true when read while the
     * user's camera is open and pushing.
     */
    public static class UserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
        public Role userRole;
        public boolean hasAudioStream;
        public boolean hasVideoStream;
        public boolean hasScreenStream;
        public Map<String, byte[]> roomCustomInfo;
    }

    /**
     * timestamp is an int here, whereas TUICommonDefine.Message.timestamp is a long.
     */
    public static class Request {
        public RequestAction requestAction;
        public int timestamp;
        public String requestId;
        public String userId;
        public String content;
    }

    /**
     * nextSequence belongs to a paged list: RoomTest passes a start of 0 to get every user and a
     * start of 1 to skip the first.
     */
    public static class UserListResult {
        public long nextSequence;
        public List<UserInfo> userInfoList;
    }

    public static class SeatLockParams {
        public boolean lockSeat;
        public boolean lockVideo;
        public boolean lockAudio;
    }

    public static class RoomVideoEncoderParams {
        public VideoQuality videoResolution;
        public ResolutionMode resolutionMode;
        public int fps;
        public int bitrate;
    }

    /**
     * The tests pass null for this callback wherever they ignore the result.
     */
    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetRoomInfoCallback {
        void onSuccess(RoomInfo roomInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetSeatListCallback {
        void onSuccess(List<SeatInfo> seatList);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserListCallback {
        void onSuccess(UserListResult userListResult);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserInfoCallback {
        void onSuccess(UserInfo userInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    /**
     * Each outcome carries both the requestId and the userId, so one callback object can tell
     * several requests apart.
     */
    public interface RequestCallback {
        void onAccepted(String requestId, String userId);

        void onRejected(String requestId, String userId, String message);

        void onCancelled(String requestId, String userId);

        void onTimeout(String requestId, String userId);

        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }

    /**
     * MediaTest expects onLoading then onPlaying when the remote user has video. It expects
     * onPlayError with FAILED when the user has none, and with USER_NOT_EXIST for an unknown id.
     */
    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onPlayError(String userId, TUICommonDefine.Error error, String message);
    }
}
