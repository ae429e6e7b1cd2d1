// Stand-in for OkGo's com.lzy.okgo.request.BaseRequest: url, tag and params of one call, run on OkHttp
// with its callback delivered on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** value: 字符串、数字或文件 */
    public R params(String key, Object value, boolean... isReplace) {
        // isReplace is ignored, so a repeated key overwrites the earlier value; the library can
        // keep both values when isReplace is false.
        params.put(key, value);
        return (R) this;
    }

    protected abstract Request generateRequest(Request.Builder builder);

    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        callback.onBefore(this);
        Call call;
        try {
            call = okGo.getOkHttpClient().newCall(generateRequest(new Request.Builder().tag(tag)));
        } catch (RuntimeException e) {
            deliver(callback, null, null, null, e);
            return;
        }
        call.enqueue(new Callback() {
            int retries = okGo.getRetryCount();

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retries-- > 0) {
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, null, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any non-2xx code is an error here, whereas OkGo 2.x fails only on 404 and
                    // 5xx and passes other codes on to convertSuccess.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    deliver(callback, callback.convertSuccess(response), call, response, null);
                } catch (Exception e) {
                    if (!call.isCanceled()) deliver(callback, null, call, response, e);
                }
            }
        });
    }

    private static <T> void deliver(final AbsCallback<T> callback, final T result, final Call call,
                                    final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (e == null) callback.onSuccess(result, call, response);
                else callback.onError(call, response, e);
                callback.onAfter(result, e);
            }
        });
    }
}
