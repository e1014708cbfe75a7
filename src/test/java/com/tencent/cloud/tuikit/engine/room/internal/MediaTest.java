/*
 * Using the alice, bob and recorder fields inherited from TwoInARoom, drives bob's microphone and
 * camera. It checks the audio and video state events that alice's observer records and the results
 * collected in result. Passing null as a callback is how these tests skip results they do not
 * check.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import static org.junit.Assert.assertEquals;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends TwoInARoom {
    @Test
    public void microphoneChangesAreHeardAsAudioState() {
        bob.unmuteLocalAudio(result);
        // Unmuting before the microphone is open fails and, as the list below shows, gives alice
        // no audio event.
        assertEquals("error MICROPHONE_NOT_OPENED", result.last());
        bob.openLocalMicrophone(TUIRoomDefine.AudioQuality.DEFAULT, null);
        bob.muteLocalAudio();
        bob.unmuteLocalAudio(null);
        bob.stopPushLocalAudio();
        bob.startPushLocalAudio();
        bob.closeLocalMicrophone();
        // Each of the six calls after the failed unmute flips bob's audio state, alternating
        // between true and false, and every change is by self.
        assertEquals(Arrays.asList("audio bob true CHANGED_BY_SELF", "audio bob false CHANGED_BY_SELF",
                "audio bob true CHANGED_BY_SELF", "audio bob false CHANGED_BY_SELF", "audio bob true CHANGED_BY_SELF",
                "audio bob false CHANGED_BY_SELF"), aliceHeard.lines);

        alice.disableDeviceForAllUserByAdmin(true, TUIRoomDefine.MediaDevice.MICROPHONE, null);
        bob.openLocalMicrophone(TUIRoomDefine.AudioQuality.DEFAULT, result);
        alice.openLocalMicrophone(TUIRoomDefine.AudioQuality.DEFAULT, result);
        // Only the last two results matter, since result already holds the earlier failure. With
        // microphones disabled for all, bob is refused while alice, the owner, still opens hers.
        assertEquals(Arrays.asList("error DEVICE_DISABLED_FOR_ALL", "success"),
                result.lines.subList(result.lines.size() - 2, result.lines.size()));
    }

    @Test
    public void cameraChangesAreHeardAsVideoState() {
        bob.openLocalCamera(1, TUIRoomDefine.VideoQuality.Q_720P, null);
        bob.stopPushLocalVideo();
        bob.startPushLocalVideo();
        alice.getUserInfo("bob", result);
        bob.closeLocalCamera();
        assertEquals(Arrays.asList("video bob CAMERA_STREAM true CHANGED_BY_SELF",
                "video bob CAMERA_STREAM false CHANGED_BY_SELF", "video bob CAMERA_STREAM true CHANGED_BY_SELF",
                "video bob CAMERA_STREAM false CHANGED_BY_SELF"), aliceHeard.lines);
        // Read while bob was pushing again, so alice sees a video stream for him.
        assertEquals(true, ((TUIRoomDefine.UserInfo) result.value).hasVideoStream);
    }

    @Test
    public void remoteVideoPlaysOnlyWhereThereIsVideo() {
        alice.setRemoteVideoView("bob", TUIRoomDefine.VideoStreamType.CAMERA_STREAM,
                new TXCloudVideoView(RuntimeEnvironment.getApplication()));
        alice.startPlayRemoteVideo("bob", TUIRoomDefine.VideoStreamType.CAMERA_STREAM, result);
        bob.openLocalCamera(1, TUIRoomDefine.VideoQuality.Q_720P, null);
        alice.startPlayRemoteVideo("bob", TUIRoomDefine.VideoStreamType.CAMERA_STREAM, result);
        alice.stopPlayRemoteVideo("bob", TUIRoomDefine.VideoStreamType.CAMERA_STREAM);
        alice.startPlayRemoteVideo("nobody", TUIRoomDefine.VideoStreamType.CAMERA_STREAM, result);
        // Playing fails with FAILED before bob opens his camera, and once he has video the
        // callback reports loading and then playing. An unknown id fails with USER_NOT_EXIST, and
        // stopping adds no line.
        assertEquals(Arrays.asList("playError bob FAILED", "loading bob", "playing bob", "playError nobody USER_NOT_EXIST"),
                result.lines);
    }
}
