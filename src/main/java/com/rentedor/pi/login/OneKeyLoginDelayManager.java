/*
 * Singleton bridge to the carrier auth SDK. setCallback must come first, since init and login both
 * pass the stored context and build a listener from the stored callback.
 */
package com.rentedor.pi.login;

import android.content.Context;

import callback.LoginCallback;

import carrier.auth.CarrierAuth;

/**
 * 一键登录：初始化运营商服务，登录时取号，结果交给 LoginCallback
 */
public class OneKeyLoginDelayManager {
    private static final OneKeyLoginDelayManager instance = new OneKeyLoginDelayManager();
    private Context context;
    private LoginCallback callback;

    private OneKeyLoginDelayManager() {
    }

    public static OneKeyLoginDelayManager getInstance() {
        return instance;
    }

    public void setCallback(Context context, LoginCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void init(String initdatas) {
        CarrierAuth.init(context, initdatas, listener());
    }

    public void login() {
        CarrierAuth.getToken(context, listener());
    }

    private CarrierAuth.Listener listener() {
        // The callback is captured when the listener is made, so a later setCallback does not
        // redirect a request already started.
        final LoginCallback loginCallback = callback;
        return new CarrierAuth.Listener() {
            @Override
            public void onSuccess(String token) {
                // On success, the token itself is passed as the message.
                loginCallback.onSuccess(token);
            }

            @Override
            public void onFailed(String message) {
                loginCallback.onFailed(message);
            }
        };
    }
}
