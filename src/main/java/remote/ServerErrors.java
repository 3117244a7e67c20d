package remote;

import i18n.Messages;

/**
 * Turns the error code of a panel operation into a message for the user.
 */
public final class ServerErrors {

    /**
     * Returns the text of <code>server.error.&lt;code&gt;</code> when the
     * messages hold it, else <code>server.error.generic</code> with the
     * operation and the code.
     */
    public static String describe(String operation, int code) {
        String key = "server.error." + code;
        String text = Messages.get(key);

        // Messages.get returns the key itself when it has no text, e.g. "server.error.404".
        // Getting the key back means no specific text exists.
        if (!text.equals(key)) {
            return text;
        }

        // The code is passed as a String so MessageFormat prints 1500, not "1,500".
        return Messages.format("server.error.generic", operation, String.valueOf(code));
    }
}
