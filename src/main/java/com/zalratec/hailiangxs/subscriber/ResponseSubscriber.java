/*
 * Adapts an rx Subscriber to three callbacks: onNext calls onSuccess then onFinish, onError calls
 * onFail then onFinish, and onCompleted does nothing.
 */
package com.zalratec.hailiangxs.subscriber;

import com.zalratec.hailiangxs.bean.BaseBean;
import com.zalratec.hailiangxs.bean.TokenFailedEvent;
import com.zalratec.hailiangxs.utils.FunUtils;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * Every answer goes to onSuccess (callers check its code); a network error goes to onFail. onFinish
 * runs last either way. A token the server no longer knows posts TokenFailedEvent.
 */
public class ResponseSubscriber<T> extends Subscriber<T> {
    /** The server's code for an unknown or expired token. */
    public static final int TOKEN_FAILED = 10401;

    public void onSuccess(T t) {
    }

    public void onFail(String message) {
    }

    public void onFinish(boolean success, T t, Throwable e) {
    }

    @Override
    public void onNext(T t) {
        // A value that is not a BaseBean is given the success code, so it never triggers the token
        // event.
        int code = t instanceof BaseBean ? ((BaseBean) t).code : FunUtils.INSTANCE.getSUCCESS_CODE();
        // After the event is posted, the reply still goes on to onSuccess and onFinish.
        if (code == TOKEN_FAILED) {
            EventBus.getDefault().post(new TokenFailedEvent());
        }
        onSuccess(t);
        onFinish(FunUtils.INSTANCE.isSuccess(code), t, null);
    }

    @Override
    public void onError(Throwable e) {
        // getMessage can be null; onFinish then gets no data, only the throwable.
        onFail(e.getMessage());
        onFinish(false, null, e);
    }

    @Override
    public void onCompleted() {
    }
}
