/*
 * Exercises seat taking, seat requests, admin control of seats and devices, and linking to another
 * room, using two engines that share one room. Each test calls methods on alice's or bob's engine
 * and then checks the text lines recorded in aliceHeard, bobHeard or result. The assertions
 * therefore depend on the order in which events reach those recorders. Requests that need an
 * answer are answered by reading the id of the last request the other side heard.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import static org.junit.Assert.assertEquals;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SeatTest extends TwoInARoom {
    @Test
    public void seatsAreTakenAtOnceOrOnApplicationAndLeft() {
        alice.getSeatList(result);
        // The room is created with four seats, so the list shows indices 0 to 3, all empty.
        assertEquals("seats [0:, 1:, 2:, 3:]", result.last());
        bob.takeSeat(1, 0, bobHeard);
        bob.leaveSeat(bobHeard);
        // In free-to-speak mode bob's take succeeds without anyone's approval, and his own events
        // and callbacks all land in bobHeard in this order.
        assertEquals(Arrays.asList("seated [1:bob] left []", "accepted bob", "seated [] left [1:bob]", "success"),
                bobHeard.lines);

        alice.updateRoomSpeechModeByAdmin(TUIRoomDefine.SpeechMode.APPLY_TO_SPEAK, null);
        // Cleared so that the request line checked next is the last thing alice heard, whatever
        // the mode change reported.
        aliceHeard.lines.clear();
        bob.takeSeat(2, 0, result);
        assertEquals("request APPLY_TO_TAKE_SEAT bob", aliceHeard.last());
        // Once speech is by application, bob's take becomes a request to alice, and the seat is
        // filled only after she accepts it.
        alice.responseRemoteRequest(lastRequestId(aliceHeard), true, null);
        assertEquals("accepted alice", result.last());
        assertEquals("seated [2:bob] left []", aliceHeard.last());

        alice.takeSeat(2, 0, result);
        // Each of these three errors is checked while bob holds seat 2 and alice holds no seat.
        assertEquals("error SEAT_OCCUPIED", result.last());
        bob.takeSeat(3, 0, result);
        assertEquals("error ALREADY_IN_SEAT", result.last());
        alice.leaveSeat(result);
        assertEquals("error NOT_IN_SEAT", result.last());
    }

    @Test
    public void requestsAreRejectedOrCancelled() {
        alice.updateRoomSpeechModeByAdmin(TUIRoomDefine.SpeechMode.APPLY_TO_SPEAK, null);
        bob.takeSeat(0, 0, result);
        // Rejecting the request reports the rejecting user, alice, to bob's callback.
        alice.responseRemoteRequest(lastRequestId(aliceHeard), false, null);
        assertEquals("rejected alice", result.last());

        // takeSeat returns the pending request, whose id lets bob withdraw it before alice
        // answers.
        String requestId = bob.takeSeat(0, 0, result).requestId;
        bob.cancelRequest(requestId, null);
        assertEquals("cancelled bob", result.last());
        assertEquals("requestCancelled bob", aliceHeard.last());
        // A withdrawn request can no longer be answered, because its id is no longer valid.
        alice.responseRemoteRequest(requestId, true, result);
        assertEquals("error REQUEST_ID_INVALID", result.last());
    }

    @Test
    public void adminsTakeUsersOnSeatsKickThemOffAndLockSeats() {
        alice.takeUserOnSeatByAdmin(0, "bob", 0, result);
        // An admin placing a user on a seat sends that user a request, and the seat is filled only
        // when bob accepts.
        assertEquals("request REMOTE_USER_ON_SEAT alice", bobHeard.last());
        bob.responseRemoteRequest(lastRequestId(bobHeard), true, null);
        assertEquals("accepted bob", result.last());
        alice.kickUserOffSeatByAdmin(0, "bob", null);
        // Only the last two lines of bobHeard are compared, because the earlier lines hold the
        // request and seating events.
        assertEquals(Arrays.asList("seated [] left [0:bob]", "kickedOffSeat alice"),
                bobHeard.lines.subList(bobHeard.lines.size() - 2, bobHeard.lines.size()));

        TUIRoomDefine.SeatLockParams lock = new TUIRoomDefine.SeatLockParams();
        lock.lockSeat = true;
        alice.lockSeatByAdmin(1, lock, null);
        bob.getSeatList(result);
        // The lock is visible in the seat list that bob reads, not only in alice's.
        assertEquals("seats [0:, 1: locked, 2:, 3:]", result.last());
        bob.takeSeat(1, 0, result);
        assertEquals("error SEAT_LOCKED", result.last());
        // Bob left seat 0 when he was kicked and never sat on seat 1, so kicking him from seat 1
        // fails.
        alice.kickUserOffSeatByAdmin(1, "bob", result);
        assertEquals("error NOT_IN_SEAT", result.last());
    }

    @Test
    public void devicesAreOpenedByRequestClosedAndDisabledByAdmins() {
        alice.openRemoteDeviceByAdmin("bob", TUIRoomDefine.MediaDevice.MICROPHONE, 0, result);
        assertEquals("request OPEN_REMOTE_MICROPHONE alice", bobHeard.last());
        bob.responseRemoteRequest(lastRequestId(bobHeard), true, null);
        assertEquals("accepted bob", result.last());
        alice.closeRemoteDeviceByAdmin("bob", TUIRoomDefine.MediaDevice.MICROPHONE, null);
        // aliceHeard was cleared at setup, so alice heard only these two lines: bob's microphone
        // on, then off, both marked as changed by an admin.
        assertEquals(Arrays.asList("audio bob true CHANGED_BY_ADMIN", "audio bob false CHANGED_BY_ADMIN"), aliceHeard.lines);

        alice.disableDeviceForAllUserByAdmin(true, TUIRoomDefine.MediaDevice.CAMERA, null);
        assertEquals("camerasDisabled " + roomId + " true", bobHeard.last());
        bob.openLocalCamera(1, TUIRoomDefine.VideoQuality.Q_720P, result);
        // Disabling cameras for everyone stops bob from opening his own camera.
        assertEquals("error DEVICE_DISABLED_FOR_ALL", result.last());

        // Applying to an admin gets bob past the disable: once alice accepts, his camera stream
        // starts, marked as an admin change.
        bob.applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice.CAMERA, 0, result);
        assertEquals("request APPLY_TO_OPEN_LOCAL_CAMERA bob", aliceHeard.last());
        alice.responseRemoteRequest(lastRequestId(aliceHeard), true, null);
        assertEquals("accepted alice", result.last());
        assertEquals("video bob CAMERA_STREAM true CHANGED_BY_ADMIN", aliceHeard.last());
    }

    @Test
    public void anotherRoomIsLinkedAndUnlinked() {
        bob.createRoom(room(roomId + "-other"), null);
        // All four outcomes land in result in call order: the link is accepted, the first
        // disconnect succeeds, a second disconnect with no link fails, and an unknown room id is
        // refused.
        alice.connectOtherRoom(roomId + "-other", "bob", 0, result);
        alice.disconnectOtherRoom(result);
        alice.disconnectOtherRoom(result);
        alice.connectOtherRoom("nowhere", "bob", 0, result);
        assertEquals(Arrays.asList("accepted alice", "success", "error FAILED", "error ROOM_ID_NOT_EXIST"), result.lines);
    }
}
