package io.dcloud.feature.uniapp.common;

/**
 * STAND-IN for the uni-app host's module base class (the host's offline SDK is not served by any
 * registry): only what OpenLockModule uses. The host creates the module and hands it an SDK
 * instance whose context is the page's Activity.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
