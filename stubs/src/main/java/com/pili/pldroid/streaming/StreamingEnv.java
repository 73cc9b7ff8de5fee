// Stands for the Qiniu PLDroid streaming SDK's setup call; its native encoder libraries are not
// available here, so there is nothing to set up.
package com.pili.pldroid.streaming;

import android.content.Context;

public final class StreamingEnv {

    private StreamingEnv() {
    }

    public static void init(Context context) {
    }
}
