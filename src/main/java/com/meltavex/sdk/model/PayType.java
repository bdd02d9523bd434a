package com.meltavex.sdk.model;

import com.meltavex.sdk.R;

/**
 * A way to pay, with the id the server knows it by and the name the pay screen shows.
 */
public enum PayType {
    GOOGLE_PLAY(1, R.string.com_meltavex_pay_type_google_play);

    private final int id;
    private final int desID;

    PayType(int id, int desID) {
        this.id = id;
        this.desID = desID;
    }

    public int getID() {
        return id;
    }

    public int getDesID() {
        return desID;
    }

    public static PayType fromID(int id) {
        for (PayType type : values()) {
            if (type.id == id) return type;
        }
        return null;
    }
}
