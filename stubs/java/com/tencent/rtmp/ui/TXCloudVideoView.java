// Stand-in for the video view of the maker's SDK, which can't be had here: a plain Android view
// that the engine is handed to show video in. It renders nothing.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.View;

public class TXCloudVideoView extends View {
    /**
     * Only the Context constructor exists here, unlike the SDK view, which also takes an
     * AttributeSet.
     */
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
