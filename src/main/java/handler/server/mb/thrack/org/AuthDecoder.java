/*
 * Collects the first LOGIN_KEY_LENGTH (16) bytes of a connection into an Auth, then removes itself
 * so that later bytes go to the handlers after it.
 */
package handler.server.mb.thrack.org;

import common.mb.thrack.org.Constants;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ReplayingDecoder;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pojo.mb.thrack.org.Auth;

public class AuthDecoder extends ReplayingDecoder<MyDecoderState> {
	private static final Log logger = LogFactory.getLog(AuthDecoder.class.getName());

	public AuthDecoder() {
		super(MyDecoderState.READ_LENGTH);
	}

	byte[] bytes = new byte[Constants.LOGIN_KEY_LENGTH];

	private int cnt = 0;

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		// With fewer than 16 bytes buffered, ReplayingDecoder aborts this call and replays it when
		// more data arrives, so no partial key is emitted.
		in.readBytes(bytes);
		Auth auth = new Auth(new String(bytes));
		out.add(auth);
		// On removal, any bytes already buffered beyond the key are forwarded to the next handler.
		ctx.pipeline().remove(this);
		logger.info("decode  , cnt=" + (++cnt) + ", length=" + bytes.length);
	}
}
