/*
 * Splits a raw frame into address (byte 0), command (byte 1) and the last two CRC bytes, keeping
 * the whole array.
 */
package pojo.mb.thrack.org;

public abstract class MBData {

	/** 协议数据单元 */
	protected byte[] pdu;
	/** 设备地址 */
	protected byte address;
	/** 命令 */
	protected byte cmd;
	/** 校验码 */
	protected byte[] crc = new byte[2];

	/**
	 * Needs at least two bytes; DataDecoder always passes five or more.
	 */
	public MBData(byte[] pdu) {
		this.pdu = pdu;
		this.address = pdu[0];
		this.cmd = pdu[1];
		this.crc[0] = pdu[pdu.length - 2];
		this.crc[1] = pdu[pdu.length - 1];
	}
}
