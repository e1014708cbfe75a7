/*
 * Lists the room events as empty methods, so a subclass overrides only the few it wants, as
 * RoomExample's anonymous subclasses and the test recorder Heard do. The class is abstract yet
 * declares no abstract method, which forces a subclass without forcing any override.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.List;
import java.util.Map;

/**
 * What an app hands to addObserver to hear the engine's events. Each method does nothing until the
 * app overrides it.
 */
public abstract class TUIRoomObserver {
    public void onError(TUICommonDefine.Error errorCode, String message) {}

    public void onKickedOffLine(String message) {}

    public void onUserSigExpired() {}

    public void onRoomNameChanged(String roomId, String roomName) {}

    public void onAllUserMicrophoneDisableChanged(String roomId, boolean isDisable) {}

    public void onAllUserCameraDisableChanged(String roomId, boolean isDisable) {}

    public void onSendMessageForAllUserDisableChanged(String roomId, boolean isDisable) {}

    public void onRoomSpeechModeChanged(String roomId, TUIRoomDefine.SpeechMode speechMode) {}

    public void onRoomMaxSeatCountChanged(String roomId, int maxSeatCount) {}

    public void onRoomDismissed(String roomId) {}

    public void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {}

    public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {}

    public void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {}

    /**
     * RoomTest expects both the user whose role changed and the owner who changed it to hear this.
     */
    public void onUserRoleChanged(String userId, TUIRoomDefine.Role role) {}

    public void onUserVideoStateChanged(String userId, TUIRoomDefine.VideoStreamType streamType, boolean hasVideo,
                                        TUIRoomDefine.ChangeReason reason) {}

    public void onUserAudioStateChanged(String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {}

    public void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {}

    public void onSendMessageForUserDisableChanged(String roomId, String userId, boolean isDisable) {}

    public void onUserNetworkQualityChanged(Map<String, TUICommonDefine.NetworkInfo> networkMap) {}

    /**
     * The reason arrives as a raw int; no enum in TUIRoomDefine decodes it.
     */
    public void onUserScreenCaptureStopped(int reason) {}

    /**
     * Heard records only seatedList and leftList; RoomTest expects both to be empty after
     * setMaxSeatCount.
     */
    public void onSeatListChanged(List<TUIRoomDefine.SeatInfo> seatList, List<TUIRoomDefine.SeatInfo> seatedList,
                                  List<TUIRoomDefine.SeatInfo> leftList) {}

    public void onKickedOffSeat(String userId) {}

    public void onRequestReceived(TUIRoomDefine.Request request) {}

    public void onRequestCancelled(String requestId, String userId) {}

    /**
     * RoomTest expects only the other users in the room to get a message, never its sender.
     */
    public void onReceiveTextMessage(String roomId, TUICommonDefine.Message message) {}

    public void onReceiveCustomMessage(String roomId, TUICommonDefine.Message message) {}
}
