package com.example.hxjblinklibrary.blinkble.profile.client;

import com.example.hxjblinklibrary.blinkble.entity.Response;

/**
 * Result of one command: a Response for every reply, onFailure when the command could not run.
 */
public interface FunCallback<T> {

    void onResponse(Response<T> response);

    void onFailure(Throwable t);
}
