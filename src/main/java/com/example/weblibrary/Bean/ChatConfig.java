/*
 * Holds the chat page's look as strings that are set one by one and read only through
 * serialization, since the class has setters and no getters. Any field left unset stays null.
 */
package com.example.weblibrary.Bean;

/**
 * The chat page's look; Gson turns it into the JSON that SdkList.chatConfig receives.
 */
public class ChatConfig {
    /**
     * Under Gson's default naming each field name is its JSON key, so renaming a field such as
     * leftChatBubbleRadius changes the key the page reads; every field is a String, so colours and
     * radii go out as text.
     */
    private String leftChatBubbleBackgroundColor;
    private String leftChatBubbleRadius;
    private String leftChatTextColor;
    private String refreshingHeaderText;
    private String refreshingHeaderTextColor;
    private String refreshNoMoreDataHeaderText;
    private String rightChatBubbleBackgroundColor;
    private String rightChatBubbleRadius;
    private String rightChatTextColor;
    private String systemTipsBackgroundColor;
    private String systemTipsTextColor;
    /**
     * welcomeText and the refresh header texts are words shown to the visitor rather than styling,
     * but they travel the same way as the other fields.
     */
    private String welcomeText;

    /**
     * Each setter stores its argument as given, null included, with no check.
     */
    public void setLeftChatBubbleBackgroundColor(String leftChatBubbleBackgroundColor) {
        this.leftChatBubbleBackgroundColor = leftChatBubbleBackgroundColor;
    }

    public void setLeftChatBubbleRadius(String leftChatBubbleRadius) {
        this.leftChatBubbleRadius = leftChatBubbleRadius;
    }

    public void setLeftChatTextColor(String leftChatTextColor) {
        this.leftChatTextColor = leftChatTextColor;
    }

    public void setRefreshingHeaderText(String refreshingHeaderText) {
        this.refreshingHeaderText = refreshingHeaderText;
    }

    public void setRefreshingHeaderTextColor(String refreshingHeaderTextColor) {
        this.refreshingHeaderTextColor = refreshingHeaderTextColor;
    }

    public void setRefreshNoMoreDataHeaderText(String refreshNoMoreDataHeaderText) {
        this.refreshNoMoreDataHeaderText = refreshNoMoreDataHeaderText;
    }

    public void setRightChatBubbleBackgroundColor(String rightChatBubbleBackgroundColor) {
        this.rightChatBubbleBackgroundColor = rightChatBubbleBackgroundColor;
    }

    public void setRightChatBubbleRadius(String rightChatBubbleRadius) {
        this.rightChatBubbleRadius = rightChatBubbleRadius;
    }

    public void setRightChatTextColor(String rightChatTextColor) {
        this.rightChatTextColor = rightChatTextColor;
    }

    public void setSystemTipsBackgroundColor(String systemTipsBackgroundColor) {
        this.systemTipsBackgroundColor = systemTipsBackgroundColor;
    }

    public void setSystemTipsTextColor(String systemTipsTextColor) {
        this.systemTipsTextColor = systemTipsTextColor;
    }

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }
}
