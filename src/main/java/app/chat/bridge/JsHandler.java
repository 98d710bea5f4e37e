/*
 * Runs on the main looper and turns each JsBridge what code into a javascript: call on the chat
 * page through JsBridge.loadScript. String arguments go through toJsArgument, so JSON text is
 * passed as a value and other text as a quoted string literal. Code 48 instead builds the
 * visitor's connection details from SdkConfig, and only while SdkConfig.connected is set.
 */
package app.chat.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.config.SdkConfig;
import app.util.LogUtils;

public class JsHandler extends Handler {// 保证暴露的方法在主线程中调用.

    public JsHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 16:
                JsBridge.loadScript("javascript:SdkList.chatConfig(" + toJsArgument((String) msg.obj) + ")");
                break;
            case 32:
                JsBridge.loadScript("javascript:sdkSocket.talkinfo(" + toJsArgument((String) msg.obj) + ")");
                break;
            case 64:
                JsBridge.loadScript("javascript:sdkSocket.registerInfo(" + toJsArgument((String) msg.obj) + ")");
                break;

            case 48:
                // When connected is false, the connectSuccess call is dropped, not deferred.
                if (SdkConfig.connected) {

                    JSONObject talkInfoMap = new JSONObject();
                    // pushType and token come from registerPush, and visitorId and groupCompanyId
                    // come from connect and handleLoginResponse. JSONObject.put leaves out any key
                    // whose value is null.
                    try {
                        talkInfoMap.put("system", "Android");
                        talkInfoMap.put("appId", SdkConfig.appId);
                        talkInfoMap.put("appName", SdkConfig.appName);

                        talkInfoMap.put("pushType", SdkConfig.pushType);
                        talkInfoMap.put("token", SdkConfig.pushToken);
                        talkInfoMap.put("firstLogin", "");
                        talkInfoMap.put("AdvertisementId", "");
                        talkInfoMap.put("visitHeadUrl", "");
                        talkInfoMap.put("visitNickName", "");

                        talkInfoMap.put("visitorId", SdkConfig.visitorId);
                        talkInfoMap.put("groupCompanyId", SdkConfig.companyId);

                        // Concatenation uses the JSONObject's JSON text, so the page receives an
                        // object literal.
                        JsBridge.loadScript("javascript:sdkSocket.connectSuccess(" + talkInfoMap + ")");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.error(e.getLocalizedMessage());
                    }

                }
                break;
            case 80:
                JsBridge.loadScript("javascript:sdkSocket.inTalkPage(" + toJsArgument((String) msg.obj) + ")");
                break;
            case 96:
                JSONObject object = (JSONObject) msg.obj;

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(object);//包裹数组

                JsBridge.loadScript("javascript:sdkSocket.receiveMsg(" + jsonArray + ")");

                break;
            case 112:
                JsBridge.loadScript("javascript:sdkSocket.outTalkPage()");
                break;

            case 128:
                JsBridge.loadScript("javascript:sdkSocket.quitService()");
                break;

        }
    }

    // 将参数重新序列化为 JSON 值, 作为 JS 方法的实参
    private static String toJsArgument(String value) {
        // Examples: null gives null; "  " gives nothing, so the call has no argument; {"a":1}
        // stays {"a":1}; 42 stays 42; abc becomes "abc".
        if (value == null) return "null";
        if (value.trim().isEmpty()) return "";
        try {
            JSONTokener tokener = new JSONTokener(value);
            Object parsed = tokener.nextValue();
            // Text that goes on past its first value, such as "arg,style,messages", is one string.
            if (tokener.nextClean() != 0) return JSONObject.quote(value);
            // The tokener returns a quoted JSON string such as "x" without its quotes, so it is
            // quoted again to stay a JS string.
            if (parsed instanceof String) return JSONObject.quote((String) parsed);
            // Objects, arrays, numbers and booleans print as their JSON text, and JSONObject.NULL
            // prints as null.
            return String.valueOf(parsed);
        } catch (JSONException e) {
            return JSONObject.quote(value);
        }
    }
}
