/*
 * Runs MBServer.main on a daemon thread against two free ports and drives it over real sockets.
 * Device sockets send a key to log in, then heartbeats and reply frames, and an admin socket sends
 * a command line. Results are read back from the static ClientMap and from Client status text. The
 * server and ClientMap are shared by all tests, so a test waits for a new Client object instead of
 * assuming an empty map. Asynchronous effects are polled with waitFor rather than fixed sleeps.
 */
package server.mb.thrack.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cache.mb.thrack.org.ClientMap;

import common.mb.thrack.org.Client;

import handler.server.mb.thrack.org.AdminHandler;
import handler.server.mb.thrack.org.PduLoggingHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.DataInputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import utils.mb.thrack.org.CodeUtils;

/** 通过MBServer.main启动服务, 用真实socket模拟设备和管理员 */
public class MBServerTest {

	private static int port;
	private static int adminPort;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 makes the OS choose free ports; the sockets are closed right away so the server
		// can bind those port numbers.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port = a.getLocalPort();
			adminPort = b.getLocalPort();
		}
		Thread server = new Thread(() -> {
			try {
				MBServer.main(new String[] { "" + port, "" + adminPort });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		// Blocks until both ports accept connections, so no test starts before the server is
		// listening.
		connect(port).close();
		connect(adminPort).close();
	}

	private static Socket connect(int port) throws Exception {
		// Retries refused connections every 50 ms and gives up after 102 attempts, roughly 5
		// seconds.
		for (int i = 0;; i++) {
			try {
				Socket socket = new Socket("localhost", port);
				// With a 5 s read timeout, a missing reply fails the test instead of hanging it.
				socket.setSoTimeout(5000);
				return socket;
			} catch (ConnectException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to about 5 s, then asserts once more so a condition that never
		// holds fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** 发送key, 等待服务端登记新设备(AUTH) */
	private static Client login(Socket device, String key) throws Exception {
		// Remembers the earlier Client for this key, because login and adminCommand both use key 8
		// and an old entry must not count as this login.
		Client old = ClientMap.getClient(key);
		device.getOutputStream().write(key.getBytes());
		waitFor(() -> ClientMap.getClient(key) != old && ClientMap.getClient(key).toString().contains("AUTH"));
		return ClientMap.getClient(key);
	}

	@Test
	public void login() throws Exception {
		try (Socket device = connect(port)) {
			Client client = login(device, "PLACEHOLDER_KEY8");
			assertEquals("[key=PLACEHOLDER_KEY8, status=AUTH]", client.toString());
		}
		try (Socket device = connect(port)) {
			device.getOutputStream().write("UNKNOWN_KEY_0000".getBytes());
			// A read of -1 means the server closed the connection, which is how an unknown key is
			// expected to be turned away.
			assertEquals(-1, device.getInputStream().read());
		}
	}

	@Test
	public void heartbeat() throws Exception {
		try (Socket device = connect(port)) {
			Client client = login(device, "PLACEHOLDER_KEY7");
			// Two zero bytes act as a heartbeat and are expected to move the status from AUTH to
			// ACTIVE.
			device.getOutputStream().write(new byte[] { 0, 0 });
			waitFor(() -> client.toString().contains("ACTIVE"));
		}
	}

	@Test
	public void disconnect() throws Exception {
		Client client;
		try (Socket device = connect(port)) {
			client = login(device, "PLACEHOLDER_KEY6");
		}
		// Expects the same Client object to report TIMEOUT once its device socket is closed.
		waitFor(() -> client.toString().contains("TIMEOUT"));
	}

	@Test
	public void adminCommand() throws Exception {
		try (Socket device = connect(port); Socket admin = connect(adminPort)) {
			login(device, "PLACEHOLDER_KEY8");
			// Admin input "1" followed by a newline is expected to send the device the 8-byte read
			// request: address 1, function 3, start 0x1670, count 14, CRC C1 9D.
			admin.getOutputStream().write("1\n".getBytes());
			byte[] request = new byte[8];
			new DataInputStream(device.getInputStream()).readFully(request);
			assertEquals("01 03 16 70 00 0E C1 9D", CodeUtils.getHexString(request));
			ByteBuf buf = Unpooled.copiedBuffer("x".getBytes());
			// Feeds unrecognised admin input through an EmbeddedChannel; refCnt 0 shows that
			// AdminHandler released the ByteBuf.
			new EmbeddedChannel(new AdminHandler()).writeInbound(buf);
			assertEquals(0, buf.refCnt());
		}
	}

	@Test
	public void reply() throws Exception {
		try (Socket device = connect(port)) {
			Client client = login(device, "PLACEHOLDER_KEY5");
			// 一帧分两次到达, 第二次还带着一个异常响应帧
			device.getOutputStream().write(new byte[] { 1, 3, 4, 0x16, 0x70, 0x16 });
			// The pause makes it likely that the two writes reach the server as separate reads, so
			// the frame has to be put back together across them.
			Thread.sleep(200);
			// 0x71 0x31 0xE4 complete the 9-byte reply that MBResponseTest uses. The next five
			// bytes form a whole exception reply: function 0x83, code 2.
			device.getOutputStream().write(new byte[] { 0x71, 0x31, (byte) 0xE4, 1, (byte) 0x83, 2, (byte) 0xC0, (byte) 0xF1 });
			waitFor(() -> client.toString().contains("ACTIVE"));
			Channel channel = client.getChannel();
			// 在channel的线程上检查, 此时回复已处理完
			assertNull(channel.eventLoop().submit(() -> channel.pipeline().get(PduLoggingHandler.class)).get());
			assertTrue(channel.isActive());
		}
		try (Socket device = connect(port)) {
			login(device, "PLACEHOLDER_KEY5");
			// Same reply, but the last CRC byte is 0xE5 instead of 0xE4; a reply that fails
			// checkCRC is expected to make the server close the connection.
			device.getOutputStream().write(new byte[] { 1, 3, 4, 0x16, 0x70, 0x16, 0x71, 0x31, (byte) 0xE5 });
			assertEquals(-1, device.getInputStream().read());
		}
	}

	@Test
	public void crc() {
		// A read of 10 registers at register 0 from address 1; its CRC-16, low byte first, is C5
		// CD.
		byte[] pdu = { 1, 3, 0, 0, 0, 0x0A, (byte) 0xC5, (byte) 0xCD };
		assertTrue(CodeUtils.checkCRC(pdu));
		// Changing the count to 0x0B without updating the CRC must make checkCRC fail.
		pdu[5] = 0x0B;
		assertFalse(CodeUtils.checkCRC(pdu));
	}
}
