/*
 * Reads an input stream, either as all of its remaining bytes at once or through a buffered reader
 * in a given charset.
 */
package shz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.springframework.util.StreamUtils;

public final class IOHelp {

    private IOHelp() {
        throw new IllegalStateException();
    }

    /**
     * All the bytes left in the stream; the stream stays open.
     */
    public static byte[] read(InputStream in) throws IOException {
        return StreamUtils.copyToByteArray(in);
    }

    /**
     * The reader wraps the stream, so closing the reader closes the stream too.
     */
    public static BufferedReader getBr(InputStream in, Charset charset) {
        return new BufferedReader(new InputStreamReader(in, charset));
    }

}
