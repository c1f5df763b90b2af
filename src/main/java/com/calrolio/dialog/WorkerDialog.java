package com.calrolio.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WorkerDialog extends HandlerDialog {

    private HandlerThread workerThread;
    private WorkerHandler workerHandler;

	public WorkerDialog(Activity activity, int theme) {
		super(activity, theme);

        workerThread = new HandlerThread("dialog worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
	}


	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        if(workerHandler != null && workerHandler.getLooper() != null) {
            workerHandler.getLooper().quit();
        }
	}

    private static class WorkerHandler extends Handler {

        private final WeakReference<WorkerDialog> dialogRef;

        WorkerHandler(WorkerDialog dialog, Looper looper) {
            super(looper);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(dialogRef.get() != null) {
                dialogRef.get().onBackgroundMessage(msg);
            }
        }
    }
}
