/*
 * Bridges Flutter calls on the "com.example.jump/plugin" method channel to native actions: playing
 * a bundled sound, and logging in to, opening and leaving the VP53Manager chat. registerWith
 * creates the channel and hands it a handler bound to the same activity, and onMethodCall
 * dispatches on the method name. Login saves the phone number in SPUtils as the visitor ID, and
 * the SDK login callbacks read that ID back to fetch chat history. Logout clears the whole store.
 * The isLoadFinish flag is the only state the two login callbacks share.
 */
package com.example.run_errands_app;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.example.run_errands_app.utils.SPUtils;
import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.ServiceCallback;
import com.example.weblibrary.Manager.VP53Manager;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;

public class FlutterPluginJumpToAct implements MethodChannel.MethodCallHandler {

    public static String CHANNEL = "com.example.jump/plugin";
    /**
     * Static, so each registerWith call replaces the channel for every instance.
     */
    static MethodChannel channel;
    private Activity activity;

    /**
     * Set only when onLoadFinish runs with no saved visitor ID, and never reset to false.
     * onLoginSuccess then loads the history itself, using the ID the SDK returned.
     */
    boolean isLoadFinish = false;

    public FlutterPluginJumpToAct(Activity activity) {
        this.activity = activity;
    }


    /**
     * Must be called with the engine's messenger before Dart can reach any handler here. Each call
     * builds a new channel and a new handler.
     */
    public void registerWith(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL);     //括号里面的channel名使用固定格式的域名+唯一标示，否则容易出现冲突
        // The handler is a new instance, not this object, so its isLoadFinish flag is separate
        // from the registering instance's.
        final FlutterPluginJumpToAct instance = new FlutterPluginJumpToAct(activity);
        channel.setMethodCallHandler(instance);    //设置监听
        Log.w("TAG", ">>>>>>注册接收>>>>>>>>>>");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        Log.w("TAG", ">>>>>>接收回调>>>>>>>>>>" + call.method);

        // Only playMp3 and the three chat methods are handled and answered once they have started;
        // other method names are answered as not implemented.
        if (call.method.equals("playMp3")) {
            String uid = call.argument("uid");
            AssetFileDescriptor afd = null;
            MediaPlayer mediaPlayer = null;
            try {
                // Plays the bundled release.mp3 asset after a blocking prepare. An IOException
                // from opening or preparing only prints the stack trace. The player is released
                // when it has played through or failed.
                afd = activity.getAssets().openFd("release.mp3");
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                if (mediaPlayer != null) mediaPlayer.release();
            } finally {
                // The player holds its own copy of the descriptor once the source is set.
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (call.method.equals("loginChat")) {  //登录聊天
            loginChatAction(call, result);

        } else if (call.method.equals("joinChat")) {   //进入聊天
            joinChatAction();
        } else if (call.method.equals("loginOutChat")) {  //退出登录

            loginOutChatAction();
        } else {
            result.notImplemented();
            return;
        }
        // Success is sent as soon as the chosen action has started, before any SDK login, chat or
        // quit callback runs. Dart therefore receives null whether or not those later steps
        // succeed.
        result.success(null);

    }


    /**
     * 登录聊天  android端接收 flutter 端回调
     */
    private void loginChatAction(MethodCall call, MethodChannel.Result result) {

        String userMobile = call.argument("userMobile");
        // Sets the chat screen's look as one builder chain ending in apply(): white status and
        // title bars, black back icon and title theme, grey bubbles and tips, and an orange
        // pull-to-refresh label.
        VP53Manager.getInstance().getChatConfigManager()
                .setStatusBarColor(Color.parseColor("#FFFFFF"))
                .setTitleBackImage(R.mipmap.pic_back_black)
                .setTitleBackgroundColor(Color.parseColor("#FFFFFF"))
                .setTitleTheme(TitleTheme.black)
                .setTitleElevationHeight(1)
                //系统提示消息TextView的配置
                .setSystemTipsBackgroundColor(Color.parseColor("#EEEEEE"))
                .setSystemTipsTextColor(Color.parseColor("#000000"))
                //聊天界面的气泡相关配置（用户）
                .setRightChatBubbleBackgroundColor(Color.parseColor("#EEEEEE"))
                .setRightChatTextColor(Color.BLACK)
                .setRightChatBubbleRadius(5)
                //聊天界面的气泡相关配置（客服）
                .setLeftChatBubbleBackgroundColor(Color.parseColor("#EEEEEE"))
                .setLeftChatTextColor(Color.BLACK)
                .setLeftChatBubbleRadius(5)

                //修改下拉刷新中的文字和颜色
                .setRefreshingHeaderText("下拉刷新")
                .setRefreshingHeaderTextColor(Color.parseColor("#f18932"))

                .apply();

        // Logs the ID saved by any earlier login before the new phone number overwrites it.
        Log.e("TAG", "LoginService: " + SPUtils.get("single_visitorID" + Apps.KEFU_ARG, ""));
        // The number is saved before loginService runs. When onLoadFinish later reads the key, it
        // finds this number unless a logout has cleared the store in the meantime.
        SPUtils.save("single_visitorID" + Apps.KEFU_ARG, userMobile);

        VP53Manager.getInstance().loginService(userMobile, new LoginCallback() {
            @Override
            public void onLoadFinish() {
                Log.e("TAG", "onLoadFinish");
                //获取历史消息
                String visitorId = String.valueOf(SPUtils.get("single_visitorID" + Apps.KEFU_ARG, ""));
                // A non-empty saved ID loads history at once. An empty one sets the flag, which
                // leaves the loading to onLoginSuccess.
                if (!visitorId.isEmpty()) {
                    VP53Manager.getInstance().loadChatList(visitorId, new I53SdkMessageCallback());
                } else {
                    isLoadFinish = true;
                }
            }

            @Override
            public void onLoginSuccess(String visitorId) {
                Log.e("TAG", ">>>>>>>登录服务成功 visitorId: " + visitorId);

                // Loads history here only when onLoadFinish has already run and found no saved ID.
                // If login succeeds first, the flag is still false and nothing is loaded here.
                if (null != visitorId && !visitorId.isEmpty()) {
                    //获取历史消息
                    if (isLoadFinish) {
                        VP53Manager.getInstance().loadChatList(visitorId, new I53SdkMessageCallback());
                    }


                }

            }

            @Override
            public void onLoginError(String errorMessage) {
                Log.e("TAG", "登录服务失败: " + errorMessage);
                // A failed login only logs and shows a toast, because the method call has already
                // been answered with success.
                Toast.makeText(activity, "登录服务失败- " + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 进入聊天
     */
    private void joinChatAction() {
        ArrayList<WebProphetMessage> list = new ArrayList<>();
        // Opens the SDK chat screen for the host account with an empty message list. The callback
        // only writes a log line.
        VP53Manager.getInstance().startChatActivity(Apps.KEFU_ARG,
                "1",
                "在线客服",
                activity,
                list,
                new ChatActivityCallback() {
                    @Override
                    public void onChatActivityFinished() {
                        Log.e("TAG", ">>>>>>>>>>>>进入聊天页面完成onChatActivityFinished");
                    }
                });
    }

    /**
     * 退出聊天
     */
    private void loginOutChatAction() {
        // Clears the entire SPUtils store, not only the visitor ID, before asking the SDK to quit.
        // The saved ID is therefore gone even if quitting fails, and a failure only shows a retry
        // toast.
        SPUtils.clear();
        VP53Manager.getInstance().quitService(new ServiceCallback() {
            @Override
            public void onQuitSuccess() {
                Log.e("TAG", "服务退出成功");
            }


            @Override
            public void onQuitFailed() {
                Toast.makeText(activity, "退出失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 获取消息
     */
    private class I53SdkMessageCallback implements MessageCallback {
        /**
         * Both callbacks only log. Messages and cleared unread IDs are not passed back to Flutter.
         */
        @Override
        public void onNewMessage(String message) {
            Log.e("TAG", "新消息: " + message);

        }


        @Override
        public void onUnreadMessageClear(String messageId) {
            Log.e("TAG", "未读消息清空: " + messageId);

        }
    }

}
