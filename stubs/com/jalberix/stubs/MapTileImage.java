// Stand-in for the server's GIS tile renderer ("gis_render/{x}_{y}_{zoom}/{user}/tile.png"): makes a
// plain 256 px PNG on the fly, one light colour per tile with a grey edge, so the tiles of a layer
// are told apart. Served by LogisticsServer.
package com.jalberix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class MapTileImage {
    private static final int SIZE = 256;

    private MapTileImage() {
    }

    /**
     * The tile for a request path holding "gis_render/{x}_{y}_{zoom}/"; throws
     * IllegalArgumentException (a RuntimeException) for other paths.
     */
    static byte[] png(String path) {
        int start = path.indexOf("gis_render/") + "gis_render/".length();
        String[] xyz = path.substring(start, path.indexOf('/', start)).split("_");
        if (xyz.length != 3) {
            throw new IllegalArgumentException(path);
        }
        int hash = (xyz[0] + "_" + xyz[1] + "_" + xyz[2]).hashCode();
        int[] fill = {0xC0 + (hash & 0x3F), 0xC0 + ((hash >> 6) & 0x3F), 0xC0 + ((hash >> 12) & 0x3F)};
        int[] edge = {0x90, 0x90, 0x90};
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < SIZE; y++) {
                    out.write(0);
                    for (int x = 0; x < SIZE; x++) {
                        boolean border = x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1;
                        for (int c : border ? edge : fill) {
                            out.write(c);
                        }
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(SIZE);
            h.writeInt(SIZE);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
