/*
 * Initialises the VP53Manager chat SDK when the application process starts, after setting up the
 * SPUtils store named "WT" that the other classes use to read and write visitor IDs.
 */
package com.example.run_errands_app;

import android.app.Application;

import com.example.run_errands_app.utils.SPUtils;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.Manager.VP53Manager;

public class Apps extends Application {

    public static String KEFU_APP_ID = "YOUR_APP_ID";   //53云客服后台应用id
    /**
     * Also used as the suffix of the "single_visitorID" preference key, so each host account keeps
     * its own saved visitor ID.
     */
    public static String KEFU_ARG = "YOUR_ACCOUNT_ID";   //53云客服后台 宿主账号

    @Override
    public void onCreate() {
        super.onCreate();

        init53SDK();
    }

    /**
     * 53云客服SDK
     */
    private void init53SDK() {
        //初始化 Util
        SPUtils.init(getApplicationContext(), "WT");

        // On success, push is registered with two empty strings. An init error is dropped without
        // logging.
        VP53Manager.getInstance().initSDK(KEFU_APP_ID, KEFU_ARG, true, this, new InitCallback() {
            @Override
            public void onInitSuccess() {
                VP53Manager.getInstance().registerPush("","");
            }

            @Override
            public void onInitError(String errorMessage) {

            }
        });


    }
}
