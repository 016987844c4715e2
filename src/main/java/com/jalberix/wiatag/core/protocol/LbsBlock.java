/*
 * Encodes cell tower data as a byte block: a one-byte cell count, a one-byte type flag, then four
 * or six big-endian ints per cell. The block is built either from arrays, encoded anew on each
 * toBytes call, or from ready bytes, which toBytes returns unchanged. The area code, timing
 * advance and signal strength arrays are indexed in step with cellIds, while the country and
 * network codes are shared by all cells.
 */
package com.jalberix.wiatag.core.protocol;

import java.nio.ByteBuffer;

public class LbsBlock {
    private int[] cellIds;
    private int[] areaCodes;
    private int[] timingAdvances;
    private int[] signalStrengths;
    private int countryCode;
    private int networkCode;
    private byte[] encoded;

    public byte[] toBytes() {
        if (encoded != null) {
            return encoded;
        }

        int infoSize = 2;
        int cellInfoSize = 4;
        int cellInfoCount = 4;
        cellInfoCount += (timingAdvances != null) ? 1 : 0;
        cellInfoCount += (signalStrengths != null) ? 1 : 0;
        // Example: with both optional arrays present, each cell takes 6 * 4 = 24 bytes, so three
        // cells need 3 * 24 + 2 = 74 bytes.
        int cellSize = cellInfoCount * cellInfoSize;

        int lbsSize = cellIds.length * cellSize + infoSize;

        ByteBuffer lbsBuffer = ByteBuffer.allocate(lbsSize);
        // The low four bits are always 0x0f; bit 0x10 marks timing advances and bit 0x20 marks
        // signal strengths.
        byte typeOfLbsInfo = (byte)0x0f;
        if (timingAdvances != null && signalStrengths != null) {
            typeOfLbsInfo = (byte)0x3f;
        } else if (timingAdvances != null && signalStrengths == null) {
            typeOfLbsInfo = (byte)0x1f;
        } else if (timingAdvances == null && signalStrengths != null) {
            typeOfLbsInfo = (byte)0x2f;
        }

        // The cast keeps only the low 8 bits of cellIds.length.
        lbsBuffer.put((byte)cellIds.length).put(typeOfLbsInfo);

        for (int i = 0; i < cellIds.length; i++) {
            lbsBuffer.putInt(cellIds[i]);
            lbsBuffer.putInt(countryCode);
            lbsBuffer.putInt(networkCode);
            lbsBuffer.putInt(areaCodes[i]);
            if (timingAdvances != null) {
                lbsBuffer.putInt(timingAdvances[i]);
            }
            if (signalStrengths != null) {
                lbsBuffer.putInt(signalStrengths[i]);
            }
        }

        return lbsBuffer.array();
    }

    /**
     * Arrays are stored as given, not copied; areaCodes and any non-null optional array must be at
     * least as long as cellIds, and null marks a missing optional array.
     */
    public LbsBlock(int[] cellIds, int countryCode, int networkCode, int[] areaCodes,
                    int[] timingAdvances, int[] signalStrengths) {
        this.cellIds = cellIds;
        this.countryCode = countryCode;
        this.networkCode = networkCode;
        this.areaCodes = areaCodes;
        this.timingAdvances = timingAdvances;
        this.signalStrengths = signalStrengths;
    }

    public LbsBlock(byte[] encoded) {
        this.encoded = encoded;
    }
}
