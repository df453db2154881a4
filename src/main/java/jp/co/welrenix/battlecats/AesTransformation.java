/*
 * Wraps a javax.crypto AES cipher with PKCS7 padding for streaming encryption or decryption: ECB
 * when no IV is given, CBC using the IV otherwise. The constructor sets up the cipher once. update
 * feeds chunks and returns whatever output is ready, and finish emits the final block. Each result
 * is a new direct ByteBuffer whose position sits at its end after the put.
 */
package jp.co.welrenix.battlecats;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesTransformation implements Transformation {

    private Cipher fCipher;

    AesTransformation(ByteBuffer key, ByteBuffer iv, boolean isEncryption) {
        try {
            // A null IV is what selects ECB; any IV buffer selects CBC.
            String algorithm = (iv == null ? "AES/ECB/PKCS7Padding" : "AES/CBC/PKCS7Padding");
            fCipher = Cipher.getInstance(algorithm);
            // Only the first 16 key bytes are used, which gives AES-128. Because reading starts at
            // position 0, the key buffer must hold at least 16 bytes from its start, or get throws
            // BufferUnderflowException.
            byte[] keyBytes = new byte[16];

            ((Buffer) key).position(0);
            key.get(keyBytes, 0, keyBytes.length);

            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

            IvParameterSpec ivParameterSpec = null;

            if (iv != null) {
                // The IV length is the buffer's limit, read from position 0. CBC accepts only a
                // 16-byte IV at init.
                byte[] ivBytes = new byte[iv.limit()];
                ((Buffer) iv).position(0);
                iv.get(ivBytes);

                ivParameterSpec = new IvParameterSpec(ivBytes);
            }

            int mode = (isEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
            fCipher.init(mode, secretKeySpec, ivParameterSpec);
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    public ByteBuffer finish() {
        ByteBuffer output = null;

        try {
            // When encrypting, doFinal pads out the last block: 20 bytes fed in give 16 from
            // update and 16 more here. When decrypting, it strips the padding. On a padding or
            // block-size error, finish returns null.
            byte[] result = fCipher.doFinal();

            output = ByteBuffer.allocateDirect(result.length);
            output.put(result);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return output;
    }

    public ByteBuffer update(ByteBuffer byteBuffer, int count) {
        // Reads count bytes starting at position 0, whatever the buffer's current position. If
        // count exceeds the limit, get throws BufferUnderflowException.
        byte[] inputBytes = new byte[count];

        ((Buffer) byteBuffer).position(0);
        byteBuffer.get(inputBytes);

        byte[] result = fCipher.update(inputBytes);
        // Input shorter than a block gives no output yet: update answers null, taken as empty.
        if (result == null) result = new byte[0];

        ByteBuffer output = ByteBuffer.allocateDirect(result.length);
        output.put(result);

        return output;
    }
}
