/*
 * Starts a StringBuilder holding the given text so callers can chain appends.
 */
package app.util;

public class StringBuilderHelper {

    public static StringBuilder newBuilderWith(String content) {
        return new StringBuilder().append(content);
    }
}
