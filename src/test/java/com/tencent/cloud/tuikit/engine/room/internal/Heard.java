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
        TUIRoomDefine.GetUserListCallback, TUIRoomDefine.GetUserInfoCallback {
    final List<String> lines = new ArrayList<>();
    Object value;

    /**
     * Logs alice in, who creates the room and enters it with the first engine, then bob, who
     * enters it with the second; each engine gets an observer.
     */
    static void enterTwo(String roomId, TUIRoomEngineJni alice, Heard aliceHeard, TUIRoomEngineJni bob, Heard bobHeard) {
        TUIRoomDefine.RoomInfo room = new TUIRoomDefine.RoomInfo();
        room.roomId = roomId;
        room.roomType = TUIRoomDefine.RoomType.CONFERENCE;
        room.speechMode = TUIRoomDefine.SpeechMode.FREE_TO_SPEAK;
        room.maxSeatCount = 4;
        TUIRoomEngineJni.login(null, 1, "alice", "sig", null);
        alice.addObserver(aliceHeard);
        alice.createRoom(room, null);
        alice.enterRoom(roomId, null);
        TUIRoomEngineJni.login(null, 1, "bob", "sig", null);
        bob.addObserver(bobHeard);
        bob.enterRoom(roomId, null);
        aliceHeard.lines.clear();
    }

    static List<String> ids(List<TUIRoomDefine.UserInfo> users) {
        List<String> ids = new ArrayList<>();
        for (TUIRoomDefine.UserInfo user : users) {
            ids.add(user.userId);
        }
        return ids;
    }

    private void hear(Object... words) {
        StringBuilder line = new StringBuilder();
        for (Object word : words) {
            line.append(line.length() == 0 ? "" : " ").append(word);
        }
        lines.add(line.toString());
    }

    String last() {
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
        value = ids(result.userInfoList);
        hear("users", value);
    }

    @Override
    public void onSuccess(TUIRoomDefine.UserInfo userInfo) {
        value = userInfo;
        hear("user", userInfo.userId, userInfo.userRole);
    }

    @Override
    public void onError(TUICommonDefine.Error error, String message) {
        hear("error", error);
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
        hear("messagesDisabled", roomId, userId, isDisable);
    }

    @Override
    public void onRoomDismissed(String roomId) {
        hear("dismissed", roomId);
    }

    @Override
    public void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {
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
