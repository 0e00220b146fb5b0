package shz.msg;

import shz.PRException;

/**
 * 服务端失败
 */
public enum ServerFailure {

    /**
     * An enum constant of this type, not java.lang's exception.
     */
    NoSuchMethodException;

    /**
     * Throws this failure as PRException when the condition holds.
     */
    public void requireNon(boolean condition) {
        if (condition) {
            // The name goes in as an argument, so the message is exactly "NoSuchMethodException".
            throw PRException.of(ServerFailureMsg.fail("%s", name()));
        }
    }

}
