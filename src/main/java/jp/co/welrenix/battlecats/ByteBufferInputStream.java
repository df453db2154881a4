/*
 * Exposes the remaining bytes of a ByteBuffer as an InputStream. Reads start at the buffer's
 * current position and advance it, so the stream and the buffer share one position.
 */
package jp.co.welrenix.battlecats;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
    final ByteBuffer bb;

    public ByteBufferInputStream(ByteBuffer buf) {
        bb = buf;
    }

    public int read() throws IOException {
        if (!bb.hasRemaining()) {
            return -1;
        }
        // Masking gives 0..255, so a 0xFF byte returns 255 rather than the end-of-stream value -1.
        return bb.get() & 0xFF;
    }

    public int read(byte[] bytes, int off, int len) throws IOException {
        // Read only what's left
        if (!bb.hasRemaining()) {
            return -1;
        }
        len = Math.min(len, bb.remaining());
        bb.get(bytes, off, len);
        return len;
    }
}
