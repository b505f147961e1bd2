/*
 * Starts two TCP servers that share one NIO event loop group. Connections on the device port
 * (first argument, default 9000) get an AuthDecoder followed by an AuthHandler. Connections on the
 * admin port (second argument, default 9001) get an AdminHandler. main blocks until the admin
 * server channel closes and then shuts the group down, so the device server closing on its own
 * does not end main.
 */
package server.mb.thrack.org;

import handler.server.mb.thrack.org.AdminHandler;
import handler.server.mb.thrack.org.AuthDecoder;
import handler.server.mb.thrack.org.AuthHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.function.Supplier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 启动设备端口(默认9000)和管理端口(默认9001) */
public class MBServer {

	private static final Log logger = LogFactory.getLog(MBServer.class.getName());

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		int adminPort = args.length > 1 ? Integer.parseInt(args[1]) : 9001;
		EventLoopGroup group = new NioEventLoopGroup();
		try {
			// The supplier creates new handler instances for every accepted connection, because
			// Netty refuses to add a non-@Sharable handler instance to a second pipeline.
			bind(group, port, () -> new ChannelHandler[] { new AuthDecoder(), new AuthHandler() });
			bind(group, adminPort, () -> new ChannelHandler[] { new AdminHandler() }).closeFuture().sync();
		} finally {
			group.shutdownGracefully();
		}
	}

	private static Channel bind(EventLoopGroup group, int port, Supplier<ChannelHandler[]> handlers)
			throws InterruptedException {
		// sync() blocks until the bind finishes and rethrows its failure, so a port already in use
		// throws here before anything is logged.
		Channel channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(handlers.get());
					}
				}).bind(port).sync().channel();
		logger.info("listening on port " + port);
		return channel;
	}
}
