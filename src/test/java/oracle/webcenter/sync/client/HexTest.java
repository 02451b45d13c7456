/*
 * Checks that Hex writes lowercase digits and reads both cases back to the same bytes, and that it
 * falls back to a string's UTF-8 bytes when the input is not hex.
 */
package oracle.webcenter.sync.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HexTest {

    @Test
    public void lowercaseRoundTripAndPlainTextKey() {
        byte[] bytes = {0x00, 0x0f, (byte) 0xa5, (byte) 0xff, 0x7e};
        assertEquals("000fa5ff7e", Hex.toHexString(bytes));
        assertArrayEquals(bytes, Hex.toBytes("000fa5ff7e"));
        assertArrayEquals(bytes, Hex.toBytes("000FA5FF7E"));

        // the application key placeholder is not hex; it is used as its UTF-8 bytes
        assertArrayEquals("REPLACE_WITH_APPLICATION_KEY".getBytes(StandardCharsets.UTF_8),
                Hex.toBytes("REPLACE_WITH_APPLICATION_KEY"));
        // "abc" has an odd length, so it cannot make whole bytes and takes the UTF-8 route, even
        // though every letter is a hex digit.
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), Hex.toBytes("abc"));
    }
}
