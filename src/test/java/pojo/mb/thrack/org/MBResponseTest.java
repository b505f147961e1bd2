/*
 * Checks that MBResponse reads byte 2 as cnt in a normal reply, and as err, with cnt 0, when the
 * function code has bit 0x80 set.
 */
package pojo.mb.thrack.org;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MBResponseTest {

	@Test
	public void byteCountOrErrorCode() {
		MBResponse resp = new MBResponse(new byte[] { 1, 3, 4, 0x16, 0x70, 0x16, 0x71, 0x31, (byte) 0xE4 });
		assertEquals(4, resp.cnt);
		resp = new MBResponse(new byte[] { 1, (byte) 0x83, 2, (byte) 0xC0, (byte) 0xF1 });
		assertEquals(2, resp.err);
		assertEquals(0, resp.cnt);
	}
}
