package remote;

/**
 * A failed exchange with a panel: the HTTP status it answered, or a negative
 * code when nothing answered.
 */
public final class UploadException extends Exception {

    private final int code;


    /**
     * The code is kept as given. The message reads e.g. "panel error 404".
     */
    public UploadException(int code) {
        super("panel error " + code);
        this.code = code;
    }


    public final int getCode() {
        return code;
    }
}
