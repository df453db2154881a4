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
            String algorithm = (iv == null ? "AES/ECB/PKCS7Padding" : "AES/CBC/PKCS7Padding");
            fCipher = Cipher.getInstance(algorithm);
            byte[] _keyBytes = new byte[16];

            ((Buffer) key).position(0);
            key.get(_keyBytes, 0, _keyBytes.length);

            SecretKeySpec secretKeySpec = new SecretKeySpec(_keyBytes, "AES");

            IvParameterSpec ivParameterSpec = null;

            if (iv != null) {
                byte[] _ivBytes = new byte[iv.limit()];
                ((Buffer) iv).position(0);
                iv.get(_ivBytes);

                ivParameterSpec = new IvParameterSpec(_ivBytes);
            }

            int mode = (isEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
            fCipher.init(mode, secretKeySpec, ivParameterSpec);
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    public ByteBuffer finish() {
        ByteBuffer fDepressedBuffer = null;

        try {
            byte[] result = fCipher.doFinal();

            fDepressedBuffer = ByteBuffer.allocateDirect(result.length);
            fDepressedBuffer.put(result);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return fDepressedBuffer;
    }

    public ByteBuffer update(ByteBuffer byteBuffer, int count) {
        byte[] _inputBytes = new byte[count];

        ((Buffer) byteBuffer).position(0);
        byteBuffer.get(_inputBytes);

        byte[] result = fCipher.update(_inputBytes);
        // Input shorter than a block gives no output yet: update answers null, taken as empty.
        if (result == null) result = new byte[0];

        ByteBuffer fDepressedBuffer = ByteBuffer.allocateDirect(result.length);
        fDepressedBuffer.put(result);

        return fDepressedBuffer;
    }
}
