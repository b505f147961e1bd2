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
		logger.info("input decode, readableBytes=" + (in.readableBytes()));
		int length = in.readableBytes();
		if (length < 1) {
			return;
		}
		// 不足5字节的数据以十六进制字符串交给后续handler
		if (length < 5) {
			byte[] pdu = new byte[length];
			in.readBytes(pdu, 0, length);
			String s = CodeUtils.getHexString(pdu);
			out.add(s);
			return;
		}
		byte[] pdu = new byte[length];
		in.readBytes(pdu, 0, length);
		String s = CodeUtils.getHexString(pdu);
		logger.info("client resp =" + s);

		if (!CodeUtils.checkCRC(pdu)) {
			ctx.close();
			return;
		}
		MBResponse resp = new MBResponse(pdu);
		logger.info("resp=" + (resp));
		ctx.pipeline().addLast(new PduLoggingHandler());
		out.add(resp);

	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		cause.printStackTrace();
	}
}
