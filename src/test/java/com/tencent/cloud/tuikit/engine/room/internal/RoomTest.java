package com.tencent.cloud.tuikit.engine.room.internal;

import static org.junit.Assert.assertEquals;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    private final TUIRoomEngineJni alice = new TUIRoomEngineJni();
    private final TUIRoomEngineJni bob = new TUIRoomEngineJni();
    private final Heard aliceHeard = new Heard();
    private final Heard bobHeard = new Heard();
    private final Heard result = new Heard();

    @After
    public void destroy() {
        alice.destroy();
        bob.destroy();
    }

    @Test
    public void aRoomIsCreatedEnteredLeftAndDismissed() {
        Heard.enterTwo("life", alice, aliceHeard, bob, bobHeard);
        bob.fetchRoomInfo(result);
        TUIRoomDefine.RoomInfo room = (TUIRoomDefine.RoomInfo) result.value;
        assertEquals(Arrays.asList("alice", 2, TUIRoomDefine.SpeechMode.FREE_TO_SPEAK, 4),
                Arrays.asList(room.ownerId, room.memberCount, room.speechMode, room.maxSeatCount));

        bob.exitRoom(false, result);
        bob.enterRoom("life", result);
        alice.destroyRoom(result);
        assertEquals(Arrays.asList("leave life bob", "enter life bob"), aliceHeard.lines);
        assertEquals("dismissed life", bobHeard.last());
        bob.fetchRoomInfo(result);
        assertEquals("error NOT_IN_ROOM", result.last());
        bob.enterRoom("life", result);
        assertEquals("error ROOM_ID_NOT_EXIST", result.last());
    }

    @Test
    public void aTakenRoomIdOrASecondRoomFails() {
        Heard.enterTwo("taken", alice, aliceHeard, bob, bobHeard);
        TUIRoomDefine.RoomInfo room = new TUIRoomDefine.RoomInfo();
        room.roomId = "taken";
        room.roomType = TUIRoomDefine.RoomType.CONFERENCE;
        room.speechMode = TUIRoomDefine.SpeechMode.FREE_TO_SPEAK;
        bob.createRoom(room, result);
        assertEquals("error ROOM_ID_OCCUPIED", result.last());
        bob.enterRoom("taken", result);
        assertEquals("error ALREADY_IN_ROOM", result.last());
    }

    @Test
    public void settingsReachTheObservers() {
        Heard.enterTwo("settings", alice, aliceHeard, bob, bobHeard);
        alice.updateRoomNameByAdmin("Weekly", result);
        alice.updateRoomSpeechModeByAdmin(TUIRoomDefine.SpeechMode.APPLY_TO_SPEAK, result);
        alice.setMaxSeatCount(6, result);
        alice.disableSendingMessageForAllUser(true, result);
        alice.disableSendingMessageByAdmin(true, "bob", result);
        assertEquals(Arrays.asList("name settings Weekly", "speechMode settings APPLY_TO_SPEAK", "maxSeats settings 6",
                "messagesDisabled settings true", "messagesDisabled settings bob true"), bobHeard.lines);
        alice.disableSendingMessageByAdmin(true, "nobody", result);
        assertEquals("error USER_NOT_EXIST", result.last());
    }

    @Test
    public void messagesReachTheOthersUnlessDisabled() {
        Heard.enterTwo("chat", alice, aliceHeard, bob, bobHeard);
        alice.sendTextMessage("hello", result);
        bob.sendCustomMessage("{\"like\":1}", result);
        assertEquals(Arrays.asList("text chat alice alice hello"), bobHeard.lines);
        assertEquals(Arrays.asList("custom chat bob bob {\"like\":1}"), aliceHeard.lines);

        alice.disableSendingMessageForAllUser(true, null);
        bob.sendTextMessage("muted", result);
        assertEquals("error SEND_MESSAGE_DISABLED", result.last());
        alice.sendTextMessage("owner", result);
        assertEquals("success", result.last());

        alice.disableSendingMessageForAllUser(false, null);
        alice.disableSendingMessageByAdmin(true, "bob", null);
        bob.sendTextMessage("banned", result);
        assertEquals("error SEND_MESSAGE_DISABLED", result.last());
    }

    @Test
    public void usersAreListedChangedAndKickedOut() {
        Heard.enterTwo("users", alice, aliceHeard, bob, bobHeard);
        alice.getUserList(0, result);
        alice.getUserList(1, result);
        alice.getUserInfo("bob", result);
        alice.getUserInfo("nobody", result);
        assertEquals(Arrays.asList("users [alice, bob]", "users [bob]", "user bob GENERAL_USER", "error USER_NOT_EXIST"),
                result.lines);

        alice.changeUserRole("bob", TUIRoomDefine.Role.MANAGER, null);
        alice.kickRemoteUserOutOfRoom("bob", null);
        assertEquals(Arrays.asList("role bob MANAGER", "kickedOut users BY_ADMIN"), bobHeard.lines);
        assertEquals(Arrays.asList("role bob MANAGER", "leave users bob"), aliceHeard.lines);
    }

    @Test
    public void tagsAreAddedListedAndRemoved() {
        Heard.enterTwo("tags", alice, aliceHeard, bob, bobHeard);
        alice.addCategoryTagForUsers(7, Arrays.asList("bob", "nobody"), null);
        alice.getUserListByTag(7, 0, result);
        alice.removeCategoryTagForUsers(7, Arrays.asList("bob"), null);
        alice.getUserListByTag(7, 0, result);
        assertEquals(Arrays.asList("users [bob]", "users []"), result.lines);
    }
}
