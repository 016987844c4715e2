/*
 * Checks the wire form of two packets. The auth packet's body is the two credentials, each ended
 * by a zero byte. The batch packet's body is deflate data holding the items joined in order.
 */
package com.jalberix.wiatag.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void authAndBatchPacketsAreFramedAndCompressed() throws Exception {
        Packet auth = new Packet.AuthBuilder().setCredentials("ab", "xyz").build();
        ByteBuffer header = ByteBuffer.wrap(auth.header);
        // The leading int counts the 7-byte body ("ab", 0, "xyz", 0) plus the 2 header bytes read
        // next, giving 9.
        assertEquals(7 + 2, header.getInt());
        assertEquals(auth.getId(), header.get());
        assertEquals(0x11, header.get());
        assertArrayEquals(new byte[]{'a', 'b', 0, 'x', 'y', 'z', 0}, auth.body);

        Packet batch = new Packet.CompressedBatchDataBuilder()
                .setBatchData(Arrays.asList(new byte[]{1, 2}, new byte[]{3})).build();
        assertEquals(5, batch.getType());
        // The batch follows the same rule: the header's length is the body length plus 2.
        assertEquals(batch.body.length + 2, ByteBuffer.wrap(batch.header).getInt());
        Inflater inflater = new Inflater();
        inflater.setInput(batch.body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        // Inflates until the stream ends. The result must be the items joined in order, [1,2] then
        // [3].
        while (!inflater.finished()) {
            out.write(buf, 0, inflater.inflate(buf));
        }
        assertArrayEquals(new byte[]{1, 2, 3}, out.toByteArray());
    }
}
