package jp.co.welrenix.battlecats;

import java.nio.ByteBuffer;

/**
 * A streaming transformation handed to native code by newCrypt and newCompression: update takes
 * the first count bytes of a buffer and returns the output so far; finish returns the rest.
 */
public interface Transformation {
    ByteBuffer update(ByteBuffer buffer, int count);

    ByteBuffer finish();
}
