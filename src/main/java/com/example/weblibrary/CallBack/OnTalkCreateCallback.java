/*
 * One-method listener, told of a created talk with the agent's name.
 */
package com.example.weblibrary.CallBack;

public interface OnTalkCreateCallback {
    void onTalkCreate(String agentName);
}
