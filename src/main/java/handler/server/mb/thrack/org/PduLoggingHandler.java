/*
 * Logs one MBResponse, writes it back out on the same channel and then removes itself. DataDecoder
 * adds a new one for each frame.
 */
package handler.server.mb.thrack.org;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pojo.mb.thrack.org.MBResponse;

public class PduLoggingHandler extends ChannelInboundHandlerAdapter {

	private static final Log logger = LogFactory.getLog(PduLoggingHandler.class.getName());

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		logger.info("do logging");
		try {
			// A message of another type fails the cast here but is still written below.
			MBResponse resp = (MBResponse) msg;
			logger.info("resp=" + resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ctx.writeAndFlush(msg);
		ctx.pipeline().remove(this);
	}
}
