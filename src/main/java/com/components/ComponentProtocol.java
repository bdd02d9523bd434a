package com.components;

import org.json.JSONObject;

/**
 * Carries a platform result back to the game under a message name.
 */
public interface ComponentProtocol {
    void SendMessageToCpp(String method, JSONObject params);
}
