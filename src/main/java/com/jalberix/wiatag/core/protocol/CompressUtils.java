/*
 * Compresses a byte array in one call with a default java.util.zip Deflater, which produces
 * zlib-format output, and returns the compressed bytes.
 */
package com.jalberix.wiatag.core.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

final class CompressUtils {
    private CompressUtils() {
    }

    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);

        // Sized to the input length as a first guess; the stream grows if the output is larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

        deflater.finish();
        byte[] buffer = new byte[1024];
        // Because finish() was already called, deflate drains all remaining output in 1024-byte
        // chunks until finished reports true.
        while (! deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }

        byte[] output = outputStream.toByteArray();

        outputStream.close();
        // end frees the Deflater's native memory.
        deflater.end();

        return output;
    }
}
