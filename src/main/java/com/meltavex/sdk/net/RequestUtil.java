/*
 * A builder for one server request: chain urlKey, method, add and tag, then call go. go fixes the
 * parameters, sends the request on a shared thread pool and posts the listener call to the main
 * thread. The app id and the current user's token are read from AppInfo and UserManager at the
 * moment go is called.
 */
package com.meltavex.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Builds one request to the SDK's server and runs it off the main thread. method 1 posts a form,
 * 0 sends a GET query. The app id and the current user's token go with every request. The server
 * answers {"ret": 0, "msg": "", "data": {...}}: ret 0 calls onResult with data, any other ret
 * onFail with ret and msg, and a failed connection or an unreadable answer onFail with -1.
 */
public class RequestUtil {
    /**
     * Shared by all requests; a cached pool starts threads as needed, so requests run side by
     * side.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    /**
     * Insertion order is kept, so the query lists parameters in the order they were added.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private UrlKeys urlKey;
    private int method = 1;
    private int tag;

    public RequestUtil(Context context) {
        this.context = context;
    }

    public RequestUtil urlKey(UrlKeys urlKey) {
        this.urlKey = urlKey;
        return this;
    }

    public RequestUtil method(int method) {
        this.method = method;
        return this;
    }

    public RequestUtil add(String key, String value) {
        // A null value is sent as an empty string rather than skipped, so the key is always
        // present.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public RequestUtil tag(int tag) {
        this.tag = tag;
        return this;
    }

    public void go(final RequestListener listener) {
        // Added last, so it overwrites any "app_id" given earlier. A token already added, as Order
        // does, is kept because of putIfAbsent.
        add("app_id", AppInfo.getInstance().getAppID());
        User user = UserManager.getInstance(context).getCurUser();
        if (user != null && user.getToken() != null) params.putIfAbsent("token", user.getToken());
        // The path is appended with no separator, so BASE_URL must end where a path can follow.
        final String url = UrlKeys.BASE_URL.toString() + urlKey;
        // Encoded on the calling thread, so parameters added after go are not sent.
        final String query = encode();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int ret;
                String msg;
                JSONObject data = null;
                try {
                    JSONObject answer = new JSONObject(send(url, query));
                    ret = answer.getInt("ret");
                    msg = answer.optString("msg");
                    data = answer.optJSONObject("data");
                } catch (Exception e) {
                    ret = -1;
                    msg = e.toString();
                }
                final int result = ret;
                final String message = msg;
                // An answer without a "data" object gives onResult an empty object instead of
                // null.
                final JSONObject answerData = data == null ? new JSONObject() : data;
                // With no listener the request is still sent, but its answer is dropped.
                if (listener == null) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) listener.onResult(tag, answerData);
                        else listener.onFail(tag, result, message);
                    }
                });
            }
        });
    }

    private String encode() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (builder.length() > 0) builder.append('&');
                // Keys and values are URL-encoded as UTF-8 and joined with & and =. A device_id of
                // "a b" followed by an app_id of "7" gives "device_id=a+b&app_id=7".
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private String send(String url, String query) throws IOException {
        // A GET carries the query in the URL; a POST sends it as the form body below.
        HttpURLConnection connection = (HttpURLConnection) new URL(method == 1 ? url : url + "?" + query).openConnection();
        connection.setConnectTimeout(10000);
        // The connection attempt and each read are each limited to ten seconds.
        connection.setReadTimeout(10000);
        try {
            if (method == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            // An HTTP error status makes getInputStream throw, which run turns into ret -1.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
