/*
 * Delayed retry step: raises ChatManager.retryCount up to a ceiling of 10, then calls checkLogin
 * again.
 */
package app.chat;

public class RetryTask implements Runnable {

    private final ChatManager chatManager;

    public RetryTask(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public void run() {
        if (chatManager.retryCount < 10) chatManager.retryCount++;
        chatManager.checkLogin();
    }
}
