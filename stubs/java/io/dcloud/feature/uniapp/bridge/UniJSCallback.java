package io.dcloud.feature.uniapp.bridge;

/**
 * STAND-IN for the uni-app host's JS callback: a reply to the JS caller that keeps the callback
 * alive for further replies.
 */
public interface UniJSCallback {
    void invokeAndKeepAlive(Object data);
}
