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

        ByteBuffer fDepressedBuffer = ByteBuffer.allocateDirect(baos.size());
        fDepressedBuffer.put(baos.toByteArray());
        return fDepressedBuffer;
    }

    @Override
    public ByteBuffer update(ByteBuffer compressedBytes, int size) {
        ((Buffer) compressedBytes).position(0);

        byte[] input = new byte[compressedBytes.capacity()];
        byte[] output = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        compressedBytes.get(input, 0, size);

        fDeflater.setInput(input, 0, size);
        while(!fDeflater.needsInput()) {
            int n = fDeflater.deflate(output);
            baos.write(output, 0, n);
        }

        ByteBuffer fDepressedBuffer = ByteBuffer.allocateDirect(baos.size());
        fDepressedBuffer.put(baos.toByteArray());
        return fDepressedBuffer;
    }
}
