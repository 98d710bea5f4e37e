/*
 * Runnable that calls JsBridge.loadScript again with the script it was given.
 */
package app.chat.bridge;

public class PendingJsTask implements Runnable {

    public final String script;

    public PendingJsTask(String script) {
        this.script = script;
    }

    @Override
    public void run() {
        JsBridge.loadScript(script);
    }
}
