/*
 * Empty interface implemented by ChatManager; it declares no methods.
 */
package app.chat;

public interface ChatSdk {
}
