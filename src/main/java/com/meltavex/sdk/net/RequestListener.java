package com.meltavex.sdk.net;

import org.json.JSONObject;

/**
 * The answer to one request, on the main thread. tag is the one given to RequestUtil.tag.
 */
public interface RequestListener {
    void onResult(int tag, JSONObject data);

    void onFail(int tag, int ret, String msg);
}
