/*
 * Requests missing runtime permissions and, since the system dialog answers asynchronously, polls
 * on the main looper once per second to learn the outcome, reporting onGranted or onTimeout. Two
 * static fields shared by requestPermissions and PermissionHandler hold the state: requesting
 * blocks a second request while one is pending, and mWaitingCounter counts polls. Both are reset
 * whenever a listener callback is made.
 */
package com.calrolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求有异步性，只是代码顺序执行下来，不保证请求完成后再执行后续代码，因此提供一个工具类用于捕获用户授权/拒绝权限请求的动作。
 */
public class PermissionUtils {
    private static boolean requesting=false;
    private static int mWaitingCounter=0;
    //每隔1000ms检测一次权限，共等待5次
    private static int mMaxWaitingCounter=5;

    /**
     * 请求权限，android6.0 及以上系统会有询问权限的对话框，此方法同时提供了回调，用于判断权限是否被授予/拒绝。
     */
    public synchronized static void requestPermissions(Activity activity, String[] permissions, PermissionListener listener){
        // A call made while a request is pending returns at once, and its listener is never
        // called.
        if(!requesting){
            requesting=true;
        }else {
            //如果上一次询问权限的对话框没有关闭，那么不进行重复请求并立即返回。
            return;
        }
        List<String> deniedPermissions = getDeniedPermissions(activity, permissions);
        if(deniedPermissions.size()>0){
            // Only the missing permissions are requested, with request code 1; the first poll is
            // queued one second later.
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]),1);
            new PermissionHandler(activity, permissions, listener).sendEmptyMessageDelayed(0, 1000);
        }else {
            // Nothing is missing, which includes an empty permission array, so the state is reset
            // and onGranted runs synchronously on the calling thread.
            requesting=false;
            mWaitingCounter=0;
            if(null!=listener){
                listener.onGranted();
            }
        }

    }

    /**
     * 获取权限被拒绝列表
     * @return 没有申请的权限组，没有请求权限时返回空集合
     */
    public static List<String> getDeniedPermissions(Context context, String ... permissions){
        // Returns an empty list when permissions is empty or all of them are already granted; the
        // order follows the input.
        List<String> deniedPermissions = new ArrayList<String>();
        for(String permission:permissions){
            int permissionCheck = ContextCompat.checkSelfPermission(context,
                    permission);
            if(permissionCheck == PackageManager.PERMISSION_DENIED){
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

    /**
     * 此监听用于监听 6.0 之后的权限请求的授权拒绝动作。
     */
    public interface PermissionListener {
        //权限被授权，注意：为了防止有些手机不能精确监听到授权拒绝动作，因此加上了 5s 延迟回调，此处回调即授权，在更长的时间范围内仍未询问到权限的，onTimeout会被回调。
        void onGranted();
        //权限被拒绝,注意：为了防止有些手机不能精确监听到授权拒绝动作，因此加上了 5s 延迟回调，此处回调即被拒绝,已过更长的时间范围内仍未询问到权限的情况该方法会被回调。
        void onTimeout();
    }

    private static class PermissionHandler extends Handler{
        PermissionListener listener;
        Context context;
        String[] permissions;
        PermissionHandler(Context context, String[] permissions, PermissionListener listener){
            // The main looper makes every poll and callback run on the UI thread, and only the
            // application context is kept, so pending messages hold no reference to the activity.
            super(Looper.getMainLooper());
            this.context=context.getApplicationContext();
            this.permissions=permissions;
            this.listener=listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:{
                    mWaitingCounter++;
                    // Timeline: the polls at about 1 s to 5 s check permissions with the counter
                    // at 1 to 5; the poll at about 6 s sees 6 > 5 and reports a timeout, so a
                    // grant after that point produces no callback.
                    if(mWaitingCounter>mMaxWaitingCounter){
                        DebugLog.log("check permission timeout...");
                        //请求超时直接算拒绝
                        requesting=false;
                        mWaitingCounter=0;
                        if(null!=listener){
                            listener.onTimeout();
                        }
                    }else {
                        DebugLog.log("checking permission...mWaitingCounter="+mWaitingCounter);
                        // Checks the full original array again, so onGranted comes only once every
                        // permission is held; a partial grant keeps polling until the timeout.
                        List<String> deniedPermissions = getDeniedPermissions(context, permissions);
                        if(deniedPermissions.size()>0){
                            requesting=true;
                            sendEmptyMessageDelayed(0, 1000);
                        }else {
                            DebugLog.log("check permission success!");
                            //权限授权成功
                            requesting=false;
                            mWaitingCounter=0;
                            if(null!=listener){
                                listener.onGranted();
                            }
                        }
                    }
                }break;
                default:
                    // Any other message code ends the request without calling the listener.
                    requesting=false;
                    mWaitingCounter=0;
                    break;
            }
        }

    }
}
