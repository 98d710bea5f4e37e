/*
 * Android service that starts the socket connection. On create it makes a cached thread pool. On
 * Android 8.0 and later it also posts a low-importance foreground notification and starts a
 * keep-alive task. Each start command queues a connect task on that pool, and destroy interrupts
 * the pool's tasks. onBind returns null, so the service gives no binder.
 */
package com.example.weblibrary.SocketAndService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.LogUtils;
import app.sdk.core.socket.KeepAliveTask;
import app.socket.SocketStartTask;

public class SocketService extends Service {

    public ExecutorService executor;

    @Override
    public void onCreate() {
        LogUtils.log("SocketService onCreate");
        // A cached pool adds threads as needed, so the keep-alive task and connect tasks do not
        // wait on each other.
        executor = Executors.newCachedThreadPool();

        // Below Android 8.0, no foreground notification is posted and no keep-alive task starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_NONE;
            // This check is always true inside the outer one, so the channel gets low importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importance = NotificationManager.IMPORTANCE_LOW;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
                NotificationChannel notificationChannel = manager.getNotificationChannel("service");
                // The channel is created only once; later creates reuse the existing "service"
                // channel.
                if (notificationChannel == null) {
                    manager.createNotificationChannel(new NotificationChannel("service", "服务通知", importance));
                }
            }
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle("服务正在运行");
            builder.setContentText("连接中...");
            // Looks up a mipmap named "logo" in the host app's own package.
            int logoId = getResources().getIdentifier("logo", "mipmap", getPackageName());
            builder.setSmallIcon(logoId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("service");
            }

            // Notification id 1. Inside this block the JELLY_BEAN test always holds, so build() is
            // used.
            startForeground(1, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
            LogUtils.log("SocketService startForeground");

            executor.execute(new KeepAliveTask(this));
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.log("SocketService onDestroy");
        // Interrupts the keep-alive task so the pool's threads end with the service.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.log("SocketService onStartCommand");
        // start socket io client connect task
        executor.execute(new SocketStartTask(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
