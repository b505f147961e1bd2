/*
 * Builds an eight-byte request frame: address, function code, start register and count, each
 * big-endian, then the CRC-16 low byte first.
 */
package pojo.mb.thrack.org;

import utils.mb.thrack.org.CodeUtils;

/** modbus协议请求数据包格式定义 */
public class MBRequest extends MBData {

	public MBRequest(byte address, byte cmd, short startRegister, short count) {
		super(new byte[] { address, cmd, (byte) (startRegister >> 8), (byte) startRegister, (byte) (count >> 8),
				(byte) count, 0, 0 });
		// The CRC covers the first six bytes only, leaving out the two zero placeholders at the
		// end.
		int code = CodeUtils.getCRC(pdu, pdu.length - 2);
		pdu[6] = crc[0] = (byte) code;
		pdu[7] = crc[1] = (byte) (code >> 8);
	}

	public byte[] encode() {
		return pdu;
	}
}
