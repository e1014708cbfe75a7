/*
 * Shared fixture for the room tests; login is a static call, so each user's engine work follows
 * right after that user's login, and both engines are destroyed after every test.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import org.junit.After;
import org.junit.Before;

/**
 * Two engines in a new room: alice's, who logged in, created the room and entered it first, then
 * bob's, who logged in and entered it; each with an observer.
 */
abstract class TwoInARoom {
    private static int rooms;
    final TUIRoomEngineJni alice = new TUIRoomEngineJni();
    final TUIRoomEngineJni bob = new TUIRoomEngineJni();
    final Heard aliceHeard = new Heard();
    final Heard bobHeard = new Heard();
    final Heard result = new Heard();
    /**
     * The static counter gives each test instance its own room id, room1, room2 and so on, so
     * rooms left by earlier tests don't clash.
     */
    final String roomId = "room" + ++rooms;

    static TUIRoomDefine.RoomInfo room(String roomId) {
        TUIRoomDefine.RoomInfo room = new TUIRoomDefine.RoomInfo();
        room.roomId = roomId;
        room.roomType = TUIRoomDefine.RoomType.CONFERENCE;
        room.speechMode = TUIRoomDefine.SpeechMode.FREE_TO_SPEAK;
        room.maxSeatCount = 4;
        return room;
    }

    @Before
    public void enter() {
        TUIRoomEngineJni.login(null, 1, "alice", "sig", null);
        alice.addObserver(aliceHeard);
        alice.createRoom(room(roomId), null);
        alice.enterRoom(roomId, null);
        TUIRoomEngineJni.login(null, 1, "bob", "sig", null);
        bob.addObserver(bobHeard);
        bob.enterRoom(roomId, null);
        // Clearing alice's lines drops what she heard during setup, including bob entering, so
        // tests see only their own events.
        aliceHeard.lines.clear();
    }

    @After
    public void destroy() {
        alice.destroy();
        bob.destroy();
    }

    String lastRequestId(Heard heard) {
        // Assumes the last value the observer received was a Request; any other value makes the
        // cast throw ClassCastException.
        return ((TUIRoomDefine.Request) heard.value).requestId;
    }
}
