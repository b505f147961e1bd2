// Stand-in for a real Modbus field device, which can't be had here; not part of the server.
// Logs in with its key, answers each read-holding-registers request with every register
// holding its own number, and sends a 2-byte heartbeat after 30 seconds idle.
// Run: java -cp target/classes stubs/DeviceStub.java [host] [port] [key]

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import utils.mb.thrack.org.CodeUtils;

public class DeviceStub {

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9000;
		String key = args.length > 2 ? args[2] : "PLACEHOLDER_KEY8";
		try (Socket socket = new Socket(host, port)) {
			socket.setSoTimeout(30 * 1000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			send(out, key.getBytes());
			byte[] req = new byte[8];
			while (true) {
				try {
					in.readFully(req);
				} catch (SocketTimeoutException e) {
					send(out, new byte[] { 0, 0 });
					continue;
				}
				System.out.println("recv " + CodeUtils.getHexString(req));
				// A real Modbus device answers an unsupported function code with an exception
				// reply and ignores frames sent to other addresses. This stub silently skips
				// frames that are not function 0x03 and answers any address.
				if (req[1] != 0x03 || !CodeUtils.checkCRC(req)) {
					continue;
				}
				int start = (req[2] & 0xFF) << 8 | req[3] & 0xFF;
				int count = (req[4] & 0xFF) << 8 | req[5] & 0xFF;
				byte[] resp = new byte[5 + 2 * count];
				resp[0] = req[0];
				resp[1] = req[1];
				resp[2] = (byte) (2 * count);
				for (int i = 0; i < count; i++) {
					resp[3 + 2 * i] = (byte) ((start + i) >> 8);
					resp[4 + 2 * i] = (byte) (start + i);
				}
				int crc = CodeUtils.getCRC(resp, resp.length - 2);
				resp[resp.length - 2] = (byte) crc;
				resp[resp.length - 1] = (byte) (crc >> 8);
				send(out, resp);
			}
		}
	}

	private static void send(OutputStream out, byte[] bytes) throws Exception {
		out.write(bytes);
		out.flush();
		System.out.println("send " + CodeUtils.getHexString(bytes));
	}
}
