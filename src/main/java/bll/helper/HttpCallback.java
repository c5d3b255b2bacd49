/*
 * Base for xUtils String callbacks; cancellation and the finish event do nothing unless a subclass
 * overrides them.
 */
package bll.helper;

import org.xutils.common.Callback;

/**
 * 网络请求回调，调用方只需实现 onSuccess 和 onError
 */
public abstract class HttpCallback implements Callback.CommonCallback<String> {
    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
