/*
 * Checks room lifecycle, settings, messages, users and tags in the room that alice owns and bob
 * has joined through TwoInARoom. Outcomes are read from the result recorder and from each user's
 * observer recorder. Each test asserts exact line lists, so an extra or reordered event fails it.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import static org.junit.Assert.assertEquals;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoomTest extends TwoInARoom {
    @Test
    public void aRoomIsCreatedEnteredLeftAndDismissed() {
        bob.fetchRoomInfo(result);
        TUIRoomDefine.RoomInfo room = (TUIRoomDefine.RoomInfo) result.value;
        // The member count of 2 covers the owner and bob; the speech mode and seat count are the
        // values the shared room is expected to carry.
        assertEquals(Arrays.asList("alice", 2, TUIRoomDefine.SpeechMode.FREE_TO_SPEAK, 4),
                Arrays.asList(room.ownerId, room.memberCount, room.speechMode, room.maxSeatCount));

        bob.exitRoom(false, result);
        bob.enterRoom(roomId, result);
        alice.destroyRoom(result);
        // Alice hears bob leave and come back but no dismissal of her own room, while bob's last
        // line is the dismissal.
        assertEquals(Arrays.asList("leave " + roomId + " bob", "enter " + roomId + " bob"), aliceHeard.lines);
        assertEquals("dismissed " + roomId, bobHeard.last());
        bob.fetchRoomInfo(result);
        // Once the room is dismissed, bob counts as in no room and the id no longer exists.
        assertEquals("error NOT_IN_ROOM", result.last());
        bob.enterRoom(roomId, result);
        assertEquals("error ROOM_ID_NOT_EXIST", result.last());
    }

    @Test
    public void aTakenRoomIdOrASecondRoomFails() {
        bob.createRoom(room(roomId), result);
        assertEquals("error ROOM_ID_OCCUPIED", result.last());
        bob.enterRoom(roomId, result);
        // bob is already inside, so a second enter is refused.
        assertEquals("error ALREADY_IN_ROOM", result.last());
    }

    @Test
    public void settingsReachTheObservers() {
        alice.updateRoomNameByAdmin("Weekly", result);
        alice.updateRoomSpeechModeByAdmin(TUIRoomDefine.SpeechMode.APPLY_TO_SPEAK, result);
        alice.setMaxSeatCount(6, result);
        alice.disableSendingMessageForAllUser(true, result);
        alice.disableSendingMessageByAdmin(true, "bob", result);
        // setMaxSeatCount produces two events, the new count and an empty seat-list change, which
        // is why five calls give six lines.
        assertEquals(Arrays.asList("name " + roomId + " Weekly", "speechMode " + roomId + " APPLY_TO_SPEAK",
                "maxSeats " + roomId + " 6", "seated [] left []", "messagesDisabled " + roomId + " true",
                "messagesDisabled " + roomId + " bob true"), bobHeard.lines);
        alice.disableSendingMessageByAdmin(true, "nobody", result);
        assertEquals("error USER_NOT_EXIST", result.last());
    }

    @Test
    public void messagesReachTheOthersUnlessDisabled() {
        alice.sendTextMessage("hello", result);
        bob.sendCustomMessage("{\"like\":1}", result);
        // A sender never hears its own message: bob gets only alice's text, and alice only bob's
        // custom message.
        assertEquals(Arrays.asList("text " + roomId + " alice alice hello"), bobHeard.lines);
        assertEquals(Arrays.asList("custom " + roomId + " bob bob {\"like\":1}"), aliceHeard.lines);

        alice.disableSendingMessageForAllUser(true, null);
        bob.sendTextMessage("muted", result);
        assertEquals("error SEND_MESSAGE_DISABLED", result.last());
        // The owner may still send while messages are disabled for all.
        alice.sendTextMessage("owner", result);
        assertEquals("success", result.last());

        alice.disableSendingMessageForAllUser(false, null);
        alice.disableSendingMessageByAdmin(true, "bob", null);
        bob.sendTextMessage("banned", result);
        // Turning the room-wide switch back off does not lift a ban on one user.
        assertEquals("error SEND_MESSAGE_DISABLED", result.last());
    }

    @Test
    public void usersAreListedChangedAndKickedOut() {
        alice.getUserList(0, result);
        // A start of 1 skips alice, the first of the two listed users.
        alice.getUserList(1, result);
        alice.getUserInfo("bob", result);
        alice.getUserInfo("nobody", result);
        assertEquals(Arrays.asList("users [alice, bob]", "users [bob]", "user bob GENERAL_USER", "error USER_NOT_EXIST"),
                result.lines);

        alice.changeUserRole("bob", TUIRoomDefine.Role.MANAGER, null);
        alice.kickRemoteUserOutOfRoom("bob", null);
        // Both users hear the role change; after the kick, bob hears why and alice sees him leave.
        assertEquals(Arrays.asList("role bob MANAGER", "kickedOut " + roomId + " BY_ADMIN"), bobHeard.lines);
        assertEquals(Arrays.asList("role bob MANAGER", "leave " + roomId + " bob"), aliceHeard.lines);
    }

    @Test
    public void tagsAreAddedListedAndRemoved() {
        alice.addCategoryTagForUsers(7, Arrays.asList("bob", "nobody"), null);
        alice.getUserListByTag(7, 0, result);
        alice.removeCategoryTagForUsers(7, Arrays.asList("bob"), null);
        alice.getUserListByTag(7, 0, result);
        // An unknown id in the tag list does not stop bob from being tagged.
        assertEquals(Arrays.asList("users [bob]", "users []"), result.lines);
    }
}
