/*
 * Reads one character from an admin connection and turns the digits '1' to '6' into a fixed
 * MBRequest. It encodes that request and writes it to the device channel registered in ClientMap
 * under one fixed key, which is also in AuthHandler's accepted set. The reply does not come back
 * here. It arrives on the device channel and passes through that channel's DataDecoder.
 */
package handler.server.mb.thrack.org;

import cache.mb.thrack.org.AdminCmdMap;
import cache.mb.thrack.org.ClientMap;

import common.mb.thrack.org.Client;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pojo.mb.thrack.org.MBRequest;

import utils.mb.thrack.org.CodeUtils;

public class AdminHandler extends ChannelInboundHandlerAdapter {

	private static final Log logger = LogFactory.getLog(AdminHandler.class.getName());

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object obj) {
		ByteBuf buf = (ByteBuf) obj;
		byte[] pdu = null;
		MBRequest req = null;
		// Only the first byte is used and the rest of the buffer is dropped. Releasing the buffer
		// right away is fine because the character has already been copied out.
		char c = (char) buf.readByte();
		buf.release();
		// Any other character leaves req null, so nothing is sent.
		switch (c) {
		case '1':
			req = new MBRequest((byte) 0x01, (byte) 0x03, (short) 5744, (short) 14);
			break;
		case '2':
			req = new MBRequest((byte) 0x01, (byte) 0x03, (short) 5744, (short) 1);
			break;
		case '3':
			req = new MBRequest((byte) 0x01, (byte) 0x03, (short) 5654, (short) 2);
			break;
		case '4':
			req = new MBRequest((byte) 0x01, (byte) 0x03, (short) 4608, (short) 20);
			break;
		case '5':
			req = new MBRequest((byte) 0x01, (byte) 0x03, (short) 4636, (short) 20);
			break;
		case '6':
			req = new MBRequest((byte) 0x01, (byte) 0x03, (short) 4636, (short) 21);
			break;
		}
		// 获取具体的channel
		Client client = ClientMap.getClient("PLACEHOLDER_KEY8");
		logger.info("client = " + client);
		// Nothing is sent when no device with that key is registered or the character was not
		// recognised.
		if (null != client && null != req) {
			Channel channel = client.getChannel();
			AdminCmdMap.cmd = "1";
			try {
				// If encoding fails, the exception is only printed. pdu stays null and the send
				// below is skipped.
				pdu = req.encode();
				logger.info("request = " + CodeUtils.getHexString(pdu));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null != pdu && pdu.length > 0) {
				// The buffer comes from the admin channel's allocator and is sized exactly to the
				// pdu. Ownership passes to the device channel when writeAndFlush is called.
				ByteBuf sendBuf = ctx.alloc().buffer(pdu.length);
				sendBuf.writeBytes(pdu);
				channel.writeAndFlush(sendBuf);
			}
		}
	}
}
