package shz;

/**
 * The library's unchecked exception: a failure message, or another throwable wrapped.
 */
public class PRException extends RuntimeException {

    /**
     * Private, so instances come only from the of methods.
     */
    private PRException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A PRException is returned as it is; any other throwable becomes the cause of a new one.
     */
    public static PRException of(Throwable cause) {
        // Returning the same instance keeps repeated wrapping from nesting. The message is the
        // cause's own, so callers can match the database's text, as RecordTest does.
        return cause instanceof PRException ? (PRException) cause : new PRException(cause.getMessage(), cause);
    }

    /**
     * A failure message, as ClientFailureMsg and ServerFailureMsg make them.
     */
    public static PRException of(String msg) {
        // No cause; the message is all there is.
        return new PRException(msg, null);
    }

}
