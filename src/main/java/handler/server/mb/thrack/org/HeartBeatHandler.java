/*
 * For each message after authentication, closes the connection if the channel's Client reports a
 * timeout, otherwise refreshes it to ACTIVE, then passes the message on unchanged. When the
 * channel is unregistered, it marks the Client TIMEOUT. It drops the Client from ClientMap only
 * once getTimeout exceeds CLIENT_CACHE_TIMEOUT.
 */
package handler.server.mb.thrack.org;

import cache.mb.thrack.org.ClientMap;

import common.mb.thrack.org.Client;
import common.mb.thrack.org.Constants;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HeartBeatHandler extends ChannelInboundHandlerAdapter {

	private static final Log logger = LogFactory.getLog(HeartBeatHandler.class.getName());

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object obj) throws Exception {
		logger.info("client  HeartBeat");
		// Only string messages, the short inputs from DataDecoder, are logged here.
		if (obj != null && obj instanceof String) {
			String s = (String) obj;
			logger.info("HeartBeat s=" + s);
		}
		Client client = ClientMap.getClient(ctx.channel());
		if (client != null) {
			// The timeout check comes before the touch, so a late message closes the connection
			// rather than reviving it.
			if (client.isTimeout()) {
				logger.info("client timeout, disconnect it");
				ctx.close();
			} else {
				// 更新活跃时间
				client.touchSession(Client.Status.ACTIVE);
				ctx.flush();
			}
		}
		// The message is forwarded even when the connection was just closed.
		ctx.fireChannelRead(obj);
	}

	@Override
	public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
		logger.info("client disconnected");
		Client client = ClientMap.getClient(ctx.channel());
		if (client != null) {
			client.setStatus(Client.Status.TIMEOUT);
			// A smaller value keeps the entry in ClientMap.
			if (client.getTimeout() > Constants.CLIENT_CACHE_TIMEOUT) {
				ClientMap.removeClient(ctx.channel());
			}
		}
	}
}
