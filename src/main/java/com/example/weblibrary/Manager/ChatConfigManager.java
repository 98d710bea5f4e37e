/*
 * Builds chat-screen appearance settings with chained setters and pushes them to the web page.
 * getInstance always replaces chatConfig with a new ChatConfig on the one shared instance, so each
 * chain must begin there. apply serializes it with Gson, sends it through JsBridge and sets it to
 * null; after that, a chatConfig-based setter throws NullPointerException until getInstance runs
 * again. The status bar, title and toolbar setters write SdkConfig statics instead, which take
 * effect without apply and outlive the chain.
 */
package com.example.weblibrary.Manager;

import androidx.annotation.ColorInt;

import com.example.weblibrary.Bean.ChatConfig;
import com.example.weblibrary.Bean.TitleTheme;
import com.google.gson.Gson;

import app.chat.bridge.JsBridge;
import app.config.SdkConfig;

public class ChatConfigManager {

    /**
     * Public and shared, so a second getInstance call in the middle of a chain discards the values
     * set so far.
     */
    public ChatConfig chatConfig;

    /**
     * Holder class: the instance is created on first access, and class initialization makes that
     * thread-safe.
     */
    private static class ChatConfigManagerInner{
        public static final ChatConfigManager instance = new ChatConfigManager();
    }

    public static ChatConfigManager getInstance(){
        ChatConfigManagerInner.instance.chatConfig = new ChatConfig();
        return ChatConfigManagerInner.instance;
    }

    public void apply(){
        // Gson takes the JSON field names from ChatConfig's fields.
        String chatConfig = new Gson().toJson(this.chatConfig);
        JsBridge.getInstance().sendChatConfig(chatConfig);
        this.chatConfig = null;
    }

    public ChatConfigManager setLeftChatBubbleBackgroundColor(@ColorInt int color){
        // Drops the first two hex digits, i.e. the alpha byte, leaving RRGGBB; 0xFF3366CC becomes
        // "FF3366CC" and then "3366CC". Padding to eight digits keeps RRGGBB whole when the alpha
        // is zero.
        String hexString = String.format("%08x", color).toUpperCase().substring(2);
        chatConfig.setLeftChatBubbleBackgroundColor(hexString);
        return this;
    }

    /**
     * String.valueOf gives the double's Java form, so a radius of 8 is sent as "8.0".
     */
    public ChatConfigManager setLeftChatBubbleRadius(double radius){
        chatConfig.setLeftChatBubbleRadius(String.valueOf(radius));
        return this;
    }

    public ChatConfigManager setLeftChatTextColor(@ColorInt int color){
        // Same alpha-dropping hex conversion as the left bubble colour, so no transparency reaches
        // the page.
        String hexString = String.format("%08x", color).toUpperCase().substring(2);
        chatConfig.setLeftChatTextColor(hexString);
        return this;
    }

    public ChatConfigManager setRefreshingHeaderText(String text){
        chatConfig.setRefreshingHeaderText(text);
        return this;
    }

    public ChatConfigManager setRefreshingHeaderTextColor(@ColorInt int color){
        String hexString = String.format("%08x", color).toUpperCase().substring(2);
        chatConfig.setRefreshingHeaderTextColor(hexString);
        return this;
    }

    public ChatConfigManager setRefreshingNoMoreHeaderText(String text){
        chatConfig.setRefreshNoMoreDataHeaderText(text);
        return this;
    }

    public ChatConfigManager setRightChatBubbleBackgroundColor(@ColorInt int color){
        String hexString = String.format("%08x", color).toUpperCase().substring(2);
        chatConfig.setRightChatBubbleBackgroundColor(hexString);
        return this;
    }

    public ChatConfigManager setRightChatBubbleRadius(double radius){
        chatConfig.setRightChatBubbleRadius(String.valueOf(radius));
        return this;
    }

    public ChatConfigManager setRightChatTextColor(@ColorInt int color){
        String hexString = String.format("%08x", color).toUpperCase().substring(2);
        chatConfig.setRightChatTextColor(hexString);
        return this;
    }

    /**
     * Kept as the full ARGB int in SdkConfig; it is not part of the JSON that apply sends.
     */
    public ChatConfigManager setStatusBarColor(@ColorInt int statusBarColor){
        SdkConfig.statusBarColor = statusBarColor;
        return this;
    }

    public ChatConfigManager setSystemTipsBackgroundColor(@ColorInt int color){
        String hexString = String.format("%08x", color).toUpperCase().substring(2);
        chatConfig.setSystemTipsBackgroundColor(hexString);
        return this;
    }

    public ChatConfigManager setSystemTipsTextColor(@ColorInt int color){
        String hexString = String.format("%08x", color).toUpperCase().substring(2);
        chatConfig.setSystemTipsTextColor(hexString);
        return this;
    }

    public ChatConfigManager setTitleBackImage(int resource){
        SdkConfig.titleBackImage = resource;
        return this;
    }

    public ChatConfigManager setTitleBackgroundColor(@ColorInt int color){
        SdkConfig.titleBackgroundColor = color;
        return this;
    }

    public ChatConfigManager setTitleElevationHeight(int height){
        SdkConfig.titleElevationHeight = height;
        return this;
    }

    public ChatConfigManager setTitleTheme(TitleTheme titleTheme){
        SdkConfig.titleTheme = titleTheme;
        return this;
    }

    public ChatConfigManager setToolbarVisible(boolean visible){
        SdkConfig.toolbarVisible = visible;
        return this;
    }

    public ChatConfigManager setWelcomeText(String text){
        chatConfig.setWelcomeText(text);
        return this;
    }
}
