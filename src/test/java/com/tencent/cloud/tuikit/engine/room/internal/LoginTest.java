/*
 * Checks the static login state, the storage paths, observer bookkeeping and the addresses that
 * pin Java objects, using a Heard as the callback so each outcome can be read from its last line.
 * JUnit makes a new instance per test, so heard starts empty each time. The login state reached
 * through the static methods is not reset by this class.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();

    @Test
    public void loginSetsTheUserThatSelfInfoAndLoginInfoChange() {
        TUIRoomEngineJni.login(context, 1400000001, "alice", "sig", heard);
        // getSelfInfo reports the login id as the name until a name is set.
        assertEquals("success", heard.last());
        assertEquals("alice", TUIRoomEngineJni.getSelfInfo().userName);

        TUIRoomEngineJni.setSelfInfo("Alice", "https://example.com/alice.png", heard);
        TUIRoomDefine.LoginUserInfo self = TUIRoomEngineJni.getSelfInfo();
        assertEquals(Arrays.asList("alice", "Alice", "https://example.com/alice.png"),
                Arrays.asList(self.userId, self.userName, self.avatarUrl));

        TUIRoomDefine.LoginUserInfo info = new TUIRoomDefine.LoginUserInfo();
        info.userId = "alice";
        info.userName = "Al";
        info.customInfo = new HashMap<>();
        info.customInfo.put("level", new byte[] {3});
        // setLoginInfo replaces both the name and the custom info that setSelfInfo left.
        TUIRoomEngineJni.setLoginInfo(info, heard);
        self = TUIRoomEngineJni.getSelfInfo();
        assertEquals("Al", self.userName);
        assertArrayEquals(new byte[] {3}, self.customInfo.get("level"));

        TUIRoomEngineJni.logout(heard);
        assertEquals("success", heard.last());
        // After logout the user id reads back as an empty string, not null.
        assertEquals("", TUIRoomEngineJni.getSelfInfo().userId);
    }

    @Test
    public void callsThatNeedAUserOrASigFail() {
        TUIRoomEngineJni.login(context, 1400000001, "alice", "", heard);
        assertEquals("error INVALID_PARAMETER", heard.last());
        // Clears any login left behind by another test, and a null callback must be accepted here.
        TUIRoomEngineJni.logout(null);
        TUIRoomEngineJni.setSelfInfo("Alice", "", heard);
        assertEquals("error NOT_LOGGED_IN", heard.last());
    }

    @Test
    public void pathsGetASuffixOutsideTheMainProcess() {
        String logPath = new File(context.getExternalFilesDir(null), "log/tencent/imsdk").getAbsolutePath() + "/";
        // In the main process the init path is the files directory with no trailing slash, while
        // the log path ends with one.
        assertEquals(context.getFilesDir().toString(), TUIRoomEngineJni.getSDKInitPath(context));
        assertEquals(logPath, TUIRoomEngineJni.getSDKLogPath(context));

        // A name with a colon keeps what follows it, a dotted name keeps its last segment, and a
        // plain name stays whole. Both paths then end with that suffix and a slash.
        String[][] names = {{context.getPackageName() + ":push", "push"}, {"com.example.sync", "sync"}, {"worker", "worker"}};
        for (String[] name : names) {
            ShadowApplication.setProcessName(name[0]);
            assertEquals(context.getFilesDir() + "/" + name[1] + "/", TUIRoomEngineJni.getSDKInitPath(context));
            assertEquals(logPath + name[1] + "/", TUIRoomEngineJni.getSDKLogPath(context));
        }
        // A null context gives empty strings rather than an exception.
        assertEquals("", TUIRoomEngineJni.getSDKInitPath(null));
        assertEquals("", TUIRoomEngineJni.getSDKLogPath(null));
    }

    @Test
    public void observersAreHeardOnceUntilRemovedOrDestroyed() {
        TUIRoomEngineJni engine = new TUIRoomEngineJni();
        Heard removed = new Heard();
        // null is ignored, a second add of the same observer brings no second delivery, and a
        // removed observer hears nothing, so one event must yield exactly one line.
        engine.addObserver(null);
        engine.addObserver(heard);
        engine.addObserver(heard);
        engine.addObserver(removed);
        engine.removeObserver(removed);
        // Calls the event method on the engine directly to see which observers it reaches.
        engine.onRoomNameChanged("room", "one");
        assertEquals(Arrays.asList("name room one"), heard.lines);
        assertEquals(Arrays.asList(), removed.lines);

        engine.destroy();
        // A second destroy must not throw, and events after destroy reach no observer.
        engine.destroy();
        engine.onRoomNameChanged("room", "two");
        assertEquals(1, heard.lines.size());
    }

    @Test
    public void anAddressHoldsItsObjectUntilFreed() throws InterruptedException {
        Object object = new Object();
        WeakReference<Object> ref = new WeakReference<>(object);
        // The test expects a nonzero address that keeps the object reachable, so after its only
        // strong reference is dropped and a collection is requested, the weak reference still
        // resolves.
        long address = TUIRoomEngineJni.getJObjectAddress(object);
        assertNotEquals(0, address);
        object = null;
        System.gc();
        assertNotNull(ref.get());

        TUIRoomEngineJni.freeJObjectByAddress(address);
        // System.gc is only a request, so up to 20 attempts 10 ms apart give the collector a
        // chance once the address is freed.
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.get());
    }
}
