// Stand-in for the SweetAlertDialog library (com.ontbee.legacyforks "cn.pedant.SweetAlert").
// A plain android.app.AlertDialog with a type icon, title, message, a confirm button and an
// optional cancel button. It is NOT the real library: no custom layout, no animations.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

public class SweetAlertDialog extends AlertDialog {

    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    /** Called when the confirm or cancel button is clicked. */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private String confirmText = "OK";
    private String cancelText;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        switch (alertType) {
            case ERROR_TYPE: setIcon(android.R.drawable.ic_dialog_alert); break;
            case SUCCESS_TYPE: setIcon(android.R.drawable.checkbox_on_background); break;
            case WARNING_TYPE: setIcon(android.R.drawable.stat_sys_warning); break;
            default: setIcon(android.R.drawable.ic_dialog_info); break;
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (getButton(BUTTON_POSITIVE) != null) getButton(BUTTON_POSITIVE).setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        if (getButton(BUTTON_NEGATIVE) != null) getButton(BUTTON_NEGATIVE).setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Closes the dialog (the real library animates first). */
    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Buttons must exist before the platform dialog builds its views.
        setButton(BUTTON_POSITIVE, confirmText, (d, which) -> { });
        if (cancelText != null || cancelListener != null) {
            setButton(BUTTON_NEGATIVE, cancelText != null ? cancelText : "Cancel", (d, which) -> { });
        }
        super.onCreate(savedInstanceState);
        // Replace the platform click handling (which always dismisses) with SweetAlert semantics:
        // a listener decides what happens; without one the button just dismisses.
        Button confirm = getButton(BUTTON_POSITIVE);
        if (confirm != null) confirm.setOnClickListener(v -> click(confirmListener));
        Button cancel = getButton(BUTTON_NEGATIVE);
        if (cancel != null) cancel.setOnClickListener(v -> click(cancelListener));
    }

    private void click(OnSweetClickListener listener) {
        if (listener != null) listener.onClick(this);
        else dismissWithAnimation();
    }
}
