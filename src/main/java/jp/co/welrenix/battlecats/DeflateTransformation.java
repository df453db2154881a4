/*
 * Compresses a stream of chunks with java.util.zip.Deflater at the given level. Each update gives
 * one chunk to the deflater and returns what has been compressed so far, which can be empty
 * because the deflater holds data back. finish flushes the rest and ends the deflater, so no call
 * may follow it. Results are new direct buffers whose position is at their end.
 */
package jp.co.welrenix.battlecats;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

class DeflateTransformation implements Transformation {
    private final Deflater fDeflater;

    DeflateTransformation(int mode, int level) {
        fDeflater = new Deflater(level);
    }

    @Override
    public ByteBuffer finish() {
        fDeflater.finish();

        byte[] output = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while(!fDeflater.finished()) {
            int n = fDeflater.deflate(output);
            baos.write(output, 0, n);
        }
        // The stream is complete, so the native zlib memory is released now.
        fDeflater.end();

        ByteBuffer compressed = ByteBuffer.allocateDirect(baos.size());
        compressed.put(baos.toByteArray());
        return compressed;
    }

    @Override
    public ByteBuffer update(ByteBuffer buffer, int size) {
        ((Buffer) buffer).position(0);

        // The array is sized to the buffer's capacity, but only size bytes from position 0 are
        // copied; a size larger than the capacity throws.
        byte[] input = new byte[buffer.capacity()];
        byte[] output = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        buffer.get(input, 0, size);

        fDeflater.setInput(input, 0, size);
        // Runs until all input fed so far is consumed, collecting output through a 1024-byte
        // scratch array.
        while(!fDeflater.needsInput()) {
            int n = fDeflater.deflate(output);
            baos.write(output, 0, n);
        }

        ByteBuffer compressed = ByteBuffer.allocateDirect(baos.size());
        compressed.put(baos.toByteArray());
        return compressed;
    }
}
