/*
 * Checks the decoded key against a fixed set. On a match it registers or refreshes the channel's
 * Client in ClientMap, marks it AUTH and appends the encoder, data decoder and heartbeat handler.
 * Otherwise it closes the connection. It removes itself in both cases, so each connection is
 * checked once.
 */
package handler.server.mb.thrack.org;

import cache.mb.thrack.org.ClientMap;

import common.mb.thrack.org.Client;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pojo.mb.thrack.org.Auth;

public class AuthHandler extends ChannelInboundHandlerAdapter {

	private static final Log logger = LogFactory.getLog(AuthHandler.class.getName());

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static Set<String> keySet = new HashSet<>();

	static {
		keySet.add("PLACEHOLDER_KEY5");
		keySet.add("PLACEHOLDER_KEY6");
		keySet.add("PLACEHOLDER_KEY7");
		keySet.add("PLACEHOLDER_KEY8");
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object obj) {
		logger.info("channelRead, ctx=" + ctx.channel());

		// The cast relies on AuthDecoder sitting directly before this handler; any other message
		// type throws ClassCastException.
		Auth auth = (Auth) obj;
		String authKey = auth.getKey();

		if (keySet.contains(authKey)) {
			logger.info("auth success, authKey=" + authKey);
			Client client = ClientMap.getClient(ctx.channel());
			// ClientMap is keyed by channel, so an existing entry is reused and only its session
			// is refreshed.
			if (client == null) {
				client = new Client(authKey, ctx.channel());
				ClientMap.addClient(ctx.channel(), client);
			}
			client.touchSession(Client.Status.AUTH);
			logger.info("client  = " + client);
			// 鉴权成功后再添加之前的handler
			ctx.pipeline().addLast(new RequestEncoder(), new DataDecoder(), new HeartBeatHandler());
		} else {
			// 关闭链接
			logger.info("auth failure, authKey=" + authKey);
			// After closing, control still falls through to remove this handler.
			ctx.close();
		}

		// 移除handler
		ctx.pipeline().remove(this);
	}
}
