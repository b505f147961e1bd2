/*
 * Netty outbound encoder that copies an MBRequest's finished frame, CRC already filled in,
 * straight into the outgoing buffer.
 */
package handler.server.mb.thrack.org;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import pojo.mb.thrack.org.MBRequest;

public class RequestEncoder extends MessageToByteEncoder<MBRequest> {

	@Override
	protected void encode(ChannelHandlerContext ctx, MBRequest req, ByteBuf out) {
		out.writeBytes(req.encode());
	}
}
