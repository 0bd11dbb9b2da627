package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The UGC upload server: ugcserverinfo.php names this machine and the port of a socket that runs
 * the upload side of the UGC protocol (a header of five big-endian ints, an XML task answered with
 * <result>, then the "UGCPKG" package). A task without a user is refused; a task sent again goes on
 * from the bytes held under target/ugc/, and a whole package is unpacked there (its files) and into
 * table "ugc" (the task, title, content and the files' paths).
 */
public class UgcApi {

	private static final File DIR = new File("target/ugc");
	private static ServerSocket server;

	static void register() {
		StubServer.route("/clouduser/userapp/ugcserverinfo.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				StubServer.text(exchange, "text/xml", "<ugcserver host=\"127.0.0.1\" port=\"" + listen() + "\"/>");
				return true;
			}
		});
	}

	private static synchronized int listen() throws IOException {
		if (server == null) {
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			DIR.mkdirs();
			final ServerSocket socket = server;
			new Thread() {
				@Override
				public void run() {
					try {
						while (true) {
							final Socket client = socket.accept();
							new Thread() {
								@Override
								public void run() {
									serve(client);
								}
							}.start();
						}
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}.start();
		}
		return server.getLocalPort();
	}

	static synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
		server = null;
	}

	private static void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			byte[] xml = new byte[header(in, 0x00100001) - 20];
			in.readFully(xml);
			Map<String, String> task = new LinkedHashMap<String, String>();
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(new String(xml, StandardCharsets.UTF_8));
			while (m.find()) {
				task.put(m.group(1), m.group(2));
			}
			if (!task.get("userid").matches("[1-9]\\d*")) {
				answer(out, 0x00100001, "-1");
				return;
			}
			File pkg = new File(DIR, new File(task.get("filename")).getName());
			long total = Long.parseLong(task.get("totalsize"));
			answer(out, 0x00100001, "no".equals(task.get("restart")) && pkg.length() <= total ? String.valueOf(pkg.length()) : "0");

			int length = header(in, 0x00100002) - 28;
			in.readInt(); // totalsize; then the offset this part starts at
			RandomAccessFile file = new RandomAccessFile(pkg, "rw");
			try {
				file.setLength(in.readInt());
				file.seek(file.length());
				byte[] buf = new byte[4096];
				for (int n; length > 0; length -= n) {
					n = in.read(buf, 0, Math.min(length, buf.length));
					if (n < 0) {
						return;
					}
					file.write(buf, 0, n);
				}
			} finally {
				file.close();
			}
			answer(out, 0x00100002, pkg.length() == total && unpack(pkg, task) ? "0" : "1");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads a message header of the given command and returns its length. */
	private static int header(DataInputStream in, int command) throws IOException {
		int flag = in.readInt(), length = in.readInt(), cmd = in.readInt();
		in.readInt();
		in.readInt();
		if (flag != 0x07091750 || cmd != command) {
			throw new IOException("unexpected message " + Integer.toHexString(cmd));
		}
		return length;
	}

	private static void answer(DataOutputStream out, int command, String result) throws IOException {
		byte[] xml = ("<response><result>" + result + "</result></response>").getBytes(StandardCharsets.UTF_8);
		out.writeInt(0x07091750);
		out.writeInt(20 + xml.length);
		out.writeInt(command);
		out.writeInt(1);
		out.writeInt(0);
		out.write(xml);
		out.flush();
	}

	/** "UGCPKG", version, count and offsets, then entries {type, compress, name, data}, little-endian. */
	private static boolean unpack(File pkg, Map<String, String> task) throws IOException {
		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(pkg.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		if (!"UGCPKG".equals(new String(data.array(), 0, 6, StandardCharsets.US_ASCII))) {
			return false;
		}
		File dir = new File(DIR, task.get("taskid"));
		dir.mkdirs();
		StringBuilder files = new StringBuilder();
		for (int i = 0, count = data.getInt(7); i < count; i++) {
			data.position(data.getInt(11 + 4 * i));
			byte type = data.get();
			data.get();
			byte[] name = new byte[data.getInt()];
			data.get(name);
			byte[] body = new byte[data.getInt()];
			data.get(body);
			if (type == 1 || type == 2) {
				task.put(type == 1 ? "title" : "content", new String(body, StandardCharsets.UTF_8));
			} else {
				File file = new File(dir, new File(new String(name, StandardCharsets.UTF_8)).getName());
				Files.write(file.toPath(), body);
				files.append(file.getPath()).append(';');
			}
		}
		task.put("files", files.toString());
		List<Map<String, String>> uploads = StubServer.table("ugc");
		synchronized (uploads) {
			uploads.add(task);
		}
		return pkg.delete();
	}
}
