package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * STAND-IN for the uni-app host's SDK instance: it only carries the context the host runs in.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
