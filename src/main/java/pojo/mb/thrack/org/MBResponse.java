/*
 * Reads the third byte as a count for 0x03 or an error code for 0x83 and 0x90. Any command other
 * than these and 0x10 sets pduValid to false.
 */
package pojo.mb.thrack.org;

/** modbus协议响应数据包格式定义 */
public class MBResponse extends MBData {

	int cnt = 0;
	byte[] data = null;
	byte err;
	boolean pduValid = true;

	public MBResponse(byte[] pdu) {
		super(pdu);
		switch (cmd) {
		case 0x10:
			break;
		case 0x03:
			cnt = pdu[2];
			break;
		case (byte) 0x83:
		case (byte) 0x90:
			err = pdu[2];
			break;
		default:
			pduValid = false;
			break;
		}
	}

	/**
	 * Shows only the address, cmd and cnt fields.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[address=" + this.address + ",");
		sb.append("cmd=" + this.cmd + ", ");
		sb.append("cnt=" + this.cnt);
		return sb.toString();
	}
}
