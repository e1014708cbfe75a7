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
class Heard extends TUIRoomObserver implements TUIRoomDefine.ActionCallback {
    final List<String> lines = new ArrayList<>();
    Object value;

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
    public void onError(TUICommonDefine.Error error, String message) {
        hear("error", error);
    }

    @Override
    public void onRoomNameChanged(String roomId, String roomName) {
        hear("name", roomId, roomName);
    }
}
