/*
 * Formats bytes as hex for logs and computes the Modbus RTU CRC-16 (start 0xFFFF, reflected
 * polynomial 0xA001) over a prefix of a byte array.
 */
package utils.mb.thrack.org;

public class CodeUtils {

	public static String getHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X ", b));
		}
		return sb.toString().trim();
	}

	/** modbus RTU CRC-16, 计算前length个字节 */
	public static int getCRC(byte[] bytes, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			// Masking with 0xFF stops a negative byte from sign-extending into the upper bits of
			// crc.
			crc ^= bytes[i] & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	/** 最后两个字节为校验码, 低字节在前 */
	public static boolean checkCRC(byte[] pdu) {
		int crc = getCRC(pdu, pdu.length - 2);
		// Compares the low byte first, then the high byte, against the computed value.
		return pdu[pdu.length - 2] == (byte) crc && pdu[pdu.length - 1] == (byte) (crc >> 8);
	}
}
