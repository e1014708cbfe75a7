/*
 * Gives each user a separate engine instance with an observer that prints one event. It then
 * drives login, room creation, entry and one text message in a fixed order, printing every
 * callback result, and asserts nothing. login and setSelfInfo are static and act on the engine as
 * a whole rather than on alice or bob. For that reason each user logs in just before that user's
 * own instance calls enterRoom.
 */
package com.example.room;

import android.content.Context;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;
import com.tencent.cloud.tuikit.engine.room.internal.TUIRoomEngineJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: two users meet in a room and one sends a message, as an app would do it,
 * with Robolectric as the Android host. Run it with: mvn -B -q test -Dtest=RoomExample
 */
@RunWith(RobolectricTestRunner.class)
public class RoomExample {

    @Test
    public void run() {
        // Robolectric's application object serves as the Android Context that login takes.
        Context context = RuntimeEnvironment.getApplication();
        TUIRoomEngineJni alice = new TUIRoomEngineJni();
        TUIRoomEngineJni bob = new TUIRoomEngineJni();
        alice.addObserver(new TUIRoomObserver() {
            @Override
            public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
                System.out.println("alice heard: " + userInfo.userName + " entered " + roomId);
            }
        });
        bob.addObserver(new TUIRoomObserver() {
            @Override
            public void onReceiveTextMessage(String roomId, TUICommonDefine.Message message) {
                System.out.println("bob heard: " + message.userName + " said \"" + message.message + "\" in " + roomId);
            }
        });

        TUIRoomEngineJni.login(context, 1400000001, "alice", "alice-sig", print("alice logs in"));
        TUIRoomEngineJni.setSelfInfo("Alice", "", print("alice sets her name"));
        TUIRoomDefine.RoomInfo room = new TUIRoomDefine.RoomInfo();
        room.roomId = "demo";
        room.name = "Demo room";
        room.roomType = TUIRoomDefine.RoomType.CONFERENCE;
        room.speechMode = TUIRoomDefine.SpeechMode.FREE_TO_SPEAK;
        room.maxSeatCount = 4;
        // The room must exist before enterRoom; RoomTest expects enterRoom on a dismissed id to
        // fail with ROOM_ID_NOT_EXIST.
        alice.createRoom(room, print("alice creates room demo"));
        alice.enterRoom("demo", printRoom("alice enters"));

        TUIRoomEngineJni.login(context, 1400000001, "bob", "bob-sig", print("bob logs in"));
        TUIRoomEngineJni.setSelfInfo("Bob", "", print("bob sets his name"));
        // Entering after alice gives alice's observer, registered above, a remote user to report.
        bob.enterRoom("demo", printRoom("bob enters"));

        // Only bob's observer prints text messages, and RoomTest expects a sender not to hear its
        // own.
        alice.sendTextMessage("Hello, Bob!", print("alice sends a message"));
        // destroy stops an instance's observers; LoginTest expects them to hear nothing
        // afterwards.
        alice.destroy();
        bob.destroy();
    }

    /**
     * Error prints by its enum name, so a failure line reads like "alice logs in: NOT_LOGGED_IN
     * (message)".
     */
    private static TUIRoomDefine.ActionCallback print(String step) {
        return new TUIRoomDefine.ActionCallback() {
            @Override
            public void onSuccess() {
                System.out.println(step + ": ok");
            }

            @Override
            public void onError(TUICommonDefine.Error error, String message) {
                System.out.println(step + ": " + error + " (" + message + ")");
            }
        };
    }

    private static TUIRoomDefine.GetRoomInfoCallback printRoom(String step) {
        return new TUIRoomDefine.GetRoomInfoCallback() {
            @Override
            public void onSuccess(TUIRoomDefine.RoomInfo info) {
                System.out.println(step + ": \"" + info.name + "\", owner " + info.ownerId + ", "
                        + info.memberCount + " member(s)");
            }

            @Override
            public void onError(TUICommonDefine.Error error, String message) {
                System.out.println(step + ": " + error + " (" + message + ")");
            }
        };
    }
}
