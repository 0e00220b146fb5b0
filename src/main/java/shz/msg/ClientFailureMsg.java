package shz.msg;

/**
 * Failure messages of the client side.
 */
public final class ClientFailureMsg {

    private ClientFailureMsg() {
        throw new IllegalStateException();
    }

    /**
     * The message: the format with its arguments put in.
     */
    public static String fail(String format, Object... args) {
        // With no % in the format, it comes back unchanged. A bad format throws
        // IllegalFormatException.
        return String.format(format, args);
    }

}
