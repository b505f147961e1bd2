/*
 * Cuts device bytes into frames using the function code in the second byte, checks the CRC and
 * emits an MBResponse. Inputs shorter than 5 bytes go on as a hex string, which HeartBeatHandler
 * logs. Every decoded frame also appends a fresh PduLoggingHandler.
 */
package handler.server.mb.thrack.org;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pojo.mb.thrack.org.MBResponse;

import utils.mb.thrack.org.CodeUtils;

public class DataDecoder extends ByteToMessageDecoder {
	private static final Log logger = LogFactory.getLog(DataDecoder.class.getName());

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		logger.info("input decode, readableBytes=" + in.readableBytes());
		int length = in.readableBytes();
		if (length < 1) {
			return;
		}
		// 不足5字节的数据以十六进制字符串交给后续handler
		if (length < 5) {
			byte[] pdu = new byte[length];
			in.readBytes(pdu, 0, length);
			out.add(CodeUtils.getHexString(pdu));
			return;
		}
		// 按功能码取一帧: 03为5+字节数, 10为8, 异常响应为5; 不足一帧时等待后续数据, 多余的留给下一帧
		switch (in.getByte(in.readerIndex() + 1)) {
		case 0x03:
			// Example: a count byte of 4 gives 5 + 4 = 9 bytes. Masking keeps 0xC8 at 200, giving
			// 205, instead of a negative value.
			length = 5 + (in.getByte(in.readerIndex() + 2) & 0xFF);
			break;
		case 0x10:
			length = 8;
			break;
		case (byte) 0x83:
		case (byte) 0x90:
			length = 5;
			break;
		}
		// Nothing is read yet, so ByteToMessageDecoder calls again with the same bytes plus
		// whatever arrives next.
		if (in.readableBytes() < length) {
			return;
		}
		byte[] pdu = new byte[length];
		in.readBytes(pdu, 0, length);
		logger.info("client resp =" + CodeUtils.getHexString(pdu));

		// The frame's bytes are already consumed when a bad CRC closes the connection.
		if (!CodeUtils.checkCRC(pdu)) {
			ctx.close();
			return;
		}
		MBResponse resp = new MBResponse(pdu);
		logger.info("resp=" + resp);
		ctx.pipeline().addLast(new PduLoggingHandler());
		out.add(resp);

	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		cause.printStackTrace();
		ctx.close();
	}
}
