/*
 * Shows short toasts centred on the screen through the custom R.layout.toast view, built from
 * either plain text or a formatted string resource.
 */
package com.meltavex.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class Util {
    public static void showToast(Context context, String text) {
        // A null context or null or empty text returns before any view is inflated, so no blank
        // toast appears.
        if(context == null || TextUtils.isEmpty(text)) return;
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER,0,0);
        View view = View.inflate(context, R.layout.toast, null);
        TextView tv = view.findViewById(R.id.txt_toast_toast);
        tv.setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, @StringRes int resid, Object ... str) {
        if(context == null) return;
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER,0,0);
        View view = View.inflate(context, R.layout.toast, null);
        TextView tv = view.findViewById(R.id.txt_toast_toast);
        // The resource is a format pattern filled with the varargs; for a pattern "%d left" and
        // the argument 3, the toast reads "3 left".
        tv.setText(String.format(context.getString(resid),str));
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
