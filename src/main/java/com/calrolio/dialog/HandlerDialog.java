package com.calrolio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerDialog extends Dialog {

    private Handler handler;
	protected Activity activity;

	public HandlerDialog(Activity activity, int theme) {
		super(activity, theme);

        handler = new DialogHandler(this);
		this.activity = activity;
	}


	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

        handler.removeCallbacksAndMessages(null);
	}


    public void onHandlerMessage(Message msg) {

	}


    public void onBackgroundMessage(Message msg) {

    }

    private static class DialogHandler extends Handler {

        private final WeakReference<HandlerDialog> dialogRef;

        public DialogHandler(HandlerDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(dialogRef.get() != null) {
                dialogRef.get().onHandlerMessage(msg);
            }
        }
    }
}
