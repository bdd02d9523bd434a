package com.meltavex.sdk.callback;

import android.view.View;

/**
 * A click on a button inside a list row, with the row's position.
 */
public interface ButtonClickListener {
    void onButtonClick(View view, int position);
}
