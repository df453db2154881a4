/*
 * Round-trips data through the activity's helpers for native code: AES transformations, deflate
 * compression and random bytes, then unzipping from assets and files, reading image sizes and
 * bitmaps, and encoding pixels to PNG and JPEG. Output buffers are read as bytes up to their
 * position. The transform helper joins update and finish in the order native code would call them.
 * Files go to a JUnit temporary folder, so each test starts empty.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Crypto, compression and random data; files and images.
 */
public class DataTest extends StartedGame {
    /**
     * Sixteen bytes, so the cipher runs with a 128-bit key; PLAIN is 26 bytes, which is not a
     * whole number of blocks.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PLAIN = "attack at dawn, twice over".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The position is left at the end rather than flipped, so callers pass the length as count
     * instead of relying on the position.
     */
    private static ByteBuffer direct(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    /**
     * What update and finish answer, joined; null when finish fails.
     */
    private static byte[] transform(Transformation transformation, byte[] input) {
        byte[] first = written(transformation.update(direct(input), input.length));
        ByteBuffer rest = transformation.finish();
        if (rest == null) {
            return null;
        }
        // Output buffers mark their length by position: first is copied and grown by
        // rest.position() bytes, then rest fills the tail.
        byte[] out = Arrays.copyOf(first, first.length + rest.position());
        System.arraycopy(written(rest), 0, out, first.length, rest.position());
        return out;
    }

    @Test
    public void cryptoCompressionAndRandom() throws Exception {
        byte[] sealed = transform(activity.newCrypt(direct(KEY), null, true), PLAIN);
        // The 26 plaintext bytes are padded up to two 16-byte blocks, which makes 32 bytes.
        assertEquals(32, sealed.length);
        assertArrayEquals(PLAIN, transform(activity.newCrypt(direct(KEY), null, false), sealed));

        byte[] text = "level level level level level level".getBytes(StandardCharsets.US_ASCII);
        // Inflater with default settings expects a zlib-wrapped stream, so this checks that
        // newCompression(0, 9) writes one that is complete in a single pass.
        byte[] packed = transform(activity.newCompression(0, 9), text);
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        byte[] unpacked = new byte[text.length];
        assertEquals(text.length, inflater.inflate(unpacked));
        assertTrue(inflater.finished());
        assertArrayEquals(text, unpacked);

        ByteBuffer random = activity.randomData(32);
        assertEquals(32, random.position());
        // Two 32-byte draws that differ are the only check on randomness.
        assertFalse(Arrays.equals(written(random), written(activity.randomData(32))));
    }

    @Test
    public void aesCbcChainsFromItsIvAndWrongLengthInputFails() {
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = transform(activity.newCrypt(direct(KEY), direct(iv), true), PLAIN);
        // A null IV and this IV give different ciphertext for the same key and plaintext, so the
        // IV takes part in the result.
        assertFalse(Arrays.equals(sealed, transform(activity.newCrypt(direct(KEY), null, true), PLAIN)));
        assertArrayEquals(PLAIN, transform(activity.newCrypt(direct(KEY), direct(iv), false), sealed));

        // Ciphertext must come in whole 16-byte blocks.
        assertNull(transform(activity.newCrypt(direct(KEY), direct(iv), false), new byte[20]));
    }

    @Test
    public void filesAndImages() throws Exception {
        File fromAsset = folder.newFolder("asset");
        // A bare name is found among the assets, while the path below is read from disk; both
        // extract with their folders.
        assertTrue(activity.unzip("archive.zip", fromAsset.getPath()));
        assertEquals("packed", read(new File(fromAsset, "data/readme.txt")));

        File archive = zip("saves/slot1.txt", "slot");
        File fromFile = folder.newFolder("file");
        assertTrue(activity.unzip(archive.getPath(), fromFile.getPath()));
        assertEquals("slot", read(new File(fromFile, "saves/slot1.txt")));
        assertFalse(activity.unzip("no-such.zip", fromFile.getPath()));

        assertEquals(3, activity.getImageWidth("image.png"));
        assertEquals(2, activity.getImageHeight("image.png"));
        // A missing image answers a width of 0 rather than throwing.
        assertEquals(0, activity.getImageWidth("no-such.png"));
        assertEquals(3, activity.newBitmap("image.png").getWidth());
        byte[] png;
        try (InputStream in = activity.getAssets().open("image.png")) {
            png = in.readAllBytes();
        }
        // ByteBuffer.wrap gives a heap buffer, so newBitmap accepts non-direct data too.
        assertEquals(2, activity.newBitmap(ByteBuffer.wrap(png)).getHeight());

        for (String format : new String[] {"PNG", "JPEG"}) {
            File image = new File(folder.getRoot(), "shot." + format);
            // Four bytes per pixel for a 4 by 2 image gives 32 bytes, all zero.
            ByteBuffer pixels = ByteBuffer.allocateDirect(4 * 2 * 4);
            assertTrue(activity.encodeImage(pixels, format, 4, 2, image.getPath()));
            byte[] encoded = Files.readAllBytes(image.toPath());
            Bitmap decoded = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
            assertEquals(4, decoded.getWidth());
            assertEquals(2, decoded.getHeight());
        }
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File target = folder.newFolder("target");
        // The entry ../escaped.txt would land beside the target folder, so unzip must fail and
        // write nothing there.
        assertFalse(activity.unzip(zip("../escaped.txt", "out").getPath(), target.getPath()));
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
    }

    private File zip(String entry, String content) throws IOException {
        // Each call makes a new temporary file holding one entry, so tests can build archives with
        // any entry name, including names unzip must refuse.
        File archive = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return archive;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
