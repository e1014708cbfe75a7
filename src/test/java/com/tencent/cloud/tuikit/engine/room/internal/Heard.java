/*
 * Serves the tests as one recorder that can stand in for every callback interface and for the
 * observer. Each call appends a space-joined line to lines, and the calls that return data also
 * keep that data in value so a test can cast and inspect it. Tests compare lines against expected
 * strings or check last() after an engine call, so the word chosen for each event is part of what
 * they assert. Both onError overloads record the same shape, "error" followed by the enum name.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the engine's callbacks and observers hear, a line each, and the last value that a
 * callback was given.
 */
class Heard extends TUIRoomObserver implements TUIRoomDefine.ActionCallback, TUIRoomDefine.GetRoomInfoCallback,
        TUIRoomDefine.GetUserListCallback, TUIRoomDefine.GetUserInfoCallback, TUIRoomDefine.GetSeatListCallback,
        TUIRoomDefine.RequestCallback, TUIRoomDefine.PlayCallback {
    /**
     * Grows for the life of the object and is never cleared, so a shared instance also holds every
     * earlier line; that is why some asserts use subList or last().
     */
    final List<String> lines = new ArrayList<>();
    /**
     * Set only by the RoomInfo, UserListResult, UserInfo and Request callbacks. Plain success and
     * the seat list leave it at its last value, and it stays null until one of those four runs.
     */
    Object value;

    /**
     * Keeps list order, so RoomTest's "users [alice, bob]" depends on the order in which the users
     * come back.
     */
    static List<String> ids(List<TUIRoomDefine.UserInfo> users) {
        List<String> ids = new ArrayList<>();
        for (TUIRoomDefine.UserInfo user : users) {
            ids.add(user.userId);
        }
        return ids;
    }

    /** The seats as index:userId, with "locked" after a locked one. */
    static List<String> seats(List<TUIRoomDefine.SeatInfo> seats) {
        List<String> list = new ArrayList<>();
        for (TUIRoomDefine.SeatInfo seat : seats) {
            // An occupied seat 0 prints as 0:alice, and a locked seat 2 with no user prints as
            // 2:null locked, since string concatenation turns a null userId into the word null.
            list.add(seat.index + ":" + seat.userId + (seat.isLocked ? " locked" : ""));
        }
        return list;
    }

    private void hear(Object... words) {
        StringBuilder line = new StringBuilder();
        for (Object word : words) {
            // A space goes before every word but the first. StringBuilder.append(Object) uses
            // toString, so hear("users", ids) with alice and bob yields "users [alice, bob]", and
            // a null word yields null.
            line.append(line.length() == 0 ? "" : " ").append(word);
        }
        lines.add(line.toString());
    }

    String last() {
        // Returns null rather than throwing when nothing has been heard yet.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    @Override
    public void onSuccess() {
        hear("success");
    }

    @Override
    public void onSuccess(TUIRoomDefine.RoomInfo roomInfo) {
        value = roomInfo;
        hear("room", roomInfo.roomId);
    }

    @Override
    public void onSuccess(TUIRoomDefine.UserListResult result) {
        // value holds the list of ids, not the UserListResult, so nextSequence is not kept.
        value = ids(result.userInfoList);
        hear("users", value);
    }

    @Override
    public void onSuccess(TUIRoomDefine.UserInfo userInfo) {
        value = userInfo;
        hear("user", userInfo.userId, userInfo.userRole);
    }

    @Override
    public void onSuccess(List<TUIRoomDefine.SeatInfo> seatList) {
        // value is left untouched here; only the formatted seats reach the line.
        hear("seats", seats(seatList));
    }

    @Override
    public void onError(TUICommonDefine.Error error, String message) {
        hear("error", error);
    }

    @Override
    public void onAccepted(String requestId, String userId) {
        hear("accepted", userId);
    }

    @Override
    public void onRejected(String requestId, String userId, String message) {
        hear("rejected", userId);
    }

    @Override
    public void onCancelled(String requestId, String userId) {
        hear("cancelled", userId);
    }

    @Override
    public void onTimeout(String requestId, String userId) {
        hear("timeout", userId);
    }

    @Override
    public void onError(String requestId, String userId, TUICommonDefine.Error error, String message) {
        // Gives the same line as the other onError, so a request error cannot be told from an
        // action error by its line.
        hear("error", error);
    }

    @Override
    public void onPlaying(String userId) {
        hear("playing", userId);
    }

    @Override
    public void onLoading(String userId) {
        hear("loading", userId);
    }

    @Override
    public void onPlayError(String userId, TUICommonDefine.Error error, String message) {
        hear("playError", userId, error);
    }

    @Override
    public void onSeatListChanged(List<TUIRoomDefine.SeatInfo> seatList, List<TUIRoomDefine.SeatInfo> seatedList,
                                  List<TUIRoomDefine.SeatInfo> leftList) {
        // The full seatList is dropped, and a change with no one seated or leaving still records
        // "seated [] left []".
        hear("seated", seats(seatedList), "left", seats(leftList));
    }

    @Override
    public void onKickedOffSeat(String userId) {
        hear("kickedOffSeat", userId);
    }

    @Override
    public void onRequestReceived(TUIRoomDefine.Request request) {
        value = request;
        hear("request", request.requestAction, request.userId);
    }

    @Override
    public void onRequestCancelled(String requestId, String userId) {
        hear("requestCancelled", userId);
    }

    @Override
    public void onAllUserMicrophoneDisableChanged(String roomId, boolean isDisable) {
        hear("microphonesDisabled", roomId, isDisable);
    }

    @Override
    public void onAllUserCameraDisableChanged(String roomId, boolean isDisable) {
        hear("camerasDisabled", roomId, isDisable);
    }

    @Override
    public void onUserAudioStateChanged(String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {
        hear("audio", userId, hasAudio, reason);
    }

    @Override
    public void onUserVideoStateChanged(String userId, TUIRoomDefine.VideoStreamType streamType, boolean hasVideo,
                                        TUIRoomDefine.ChangeReason reason) {
        hear("video", userId, streamType, hasVideo, reason);
    }

    @Override
    public void onRoomNameChanged(String roomId, String roomName) {
        hear("name", roomId, roomName);
    }

    @Override
    public void onRoomSpeechModeChanged(String roomId, TUIRoomDefine.SpeechMode speechMode) {
        hear("speechMode", roomId, speechMode);
    }

    @Override
    public void onRoomMaxSeatCountChanged(String roomId, int maxSeatCount) {
        hear("maxSeats", roomId, maxSeatCount);
    }

    @Override
    public void onSendMessageForAllUserDisableChanged(String roomId, boolean isDisable) {
        hear("messagesDisabled", roomId, isDisable);
    }

    @Override
    public void onSendMessageForUserDisableChanged(String roomId, String userId, boolean isDisable) {
        // Shares the word messagesDisabled with the room-wide event; only the extra userId tells
        // the two apart.
        hear("messagesDisabled", roomId, userId, isDisable);
    }

    @Override
    public void onRoomDismissed(String roomId) {
        hear("dismissed", roomId);
    }

    @Override
    public void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {
        // The message is dropped; only the room and the reason reach the line.
        hear("kickedOut", roomId, reason);
    }

    @Override
    public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        hear("enter", roomId, userInfo.userId);
    }

    @Override
    public void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        hear("leave", roomId, userInfo.userId);
    }

    @Override
    public void onUserRoleChanged(String userId, TUIRoomDefine.Role role) {
        hear("role", userId, role);
    }

    @Override
    public void onReceiveTextMessage(String roomId, TUICommonDefine.Message message) {
        hear("text", roomId, message.userId, message.userName, message.message);
    }

    @Override
    public void onReceiveCustomMessage(String roomId, TUICommonDefine.Message message) {
        hear("custom", roomId, message.userId, message.userName, message.message);
    }
}
