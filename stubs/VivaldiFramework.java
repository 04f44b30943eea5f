/*
 * Stand-in for the Vivaldi framework server, which can't be had here: not the real framework.
 * It keeps the plugins and clients that it is started with and answers PopupShutdown's commands
 * as ../shared/protocol.md lays out. From the project root:
 *   java stubs/VivaldiFramework.java PLUGINS CLIENTS     e.g. 0:8,0:11 0:10,1:2,0:10
 */
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import javax.net.ssl.SSLServerSocketFactory;

public class VivaldiFramework {

	static long next = 0x5000000000000000L;
	/* WWN to "major:minor" */
	static final Map<String, String> plugins = new LinkedHashMap<>(), clients = new LinkedHashMap<>();
	static final String framework = wwn();

	static String wwn() {
		return Long.toHexString(next++).toUpperCase();
	}

	static void register(String[] args, int index, Map<String, String> into) {
		for (String numbers : (args.length > index ? args[index] : "").split(",")) {
			if (!numbers.isEmpty()) {
				into.put(wwn(), numbers);
			}
		}
	}

	/* WWN at 0, major number at 24, minor number at 28, 512 bytes in all */
	static byte[] entry(String wwn, String numbers) {
		String[] number = numbers.split(":");
		return ByteBuffer.allocate(512).put(wwn.getBytes())
				.putInt(24, Integer.parseInt(number[0])).putInt(28, Integer.parseInt(number[1])).array();
	}

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (Reader reader = new FileReader("src/main/resources/vivaldi.properties")) {
			settings.load(reader);
		}
		System.setProperty("javax.net.ssl.keyStore", settings.getProperty("VIVALDI_KEY_FILE"));
		System.setProperty("javax.net.ssl.keyStorePassword", "<KEYSTORE_PASSWORD>");
		register(args, 0, plugins);
		register(args, 1, clients);
		ServerSocket server = SSLServerSocketFactory.getDefault()
				.createServerSocket(Integer.parseInt(settings.getProperty("VIVALDI_PORT")));
		System.out.println("listening on port " + server.getLocalPort() + ", plugins " + plugins.values() + ", clients " + clients.values());
		while (true) {
			try (Socket socket = server.accept()) {
				serve(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
			} catch (IOException e) {
				System.out.println("connection ended: " + e);
			}
		}
	}

	static void serve(DataInputStream in, DataOutputStream out) throws IOException {
		/* Opening: the framework's WWN, then the new client's entry */
		out.write(Arrays.copyOf(framework.getBytes(), 24));
		out.write(entry(wwn(), "0:0"));
		out.flush();
		byte[] header = new byte[60];
		while (in.read(header, 0, 1) > 0) {
			in.readFully(header, 1, 59);
			int command = ByteBuffer.wrap(header).getInt(0);
			/* Input length at 56 */
			ByteBuffer input = ByteBuffer.wrap(in.readNBytes(ByteBuffer.wrap(header).getInt(56)));
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DataOutputStream reply = new DataOutputStream(data);
			String done = "unknown command";
			if (command == 260) {
				reply.writeInt(clients.size());
				for (Map.Entry<String, String> client : clients.entrySet()) {
					reply.write(entry(client.getKey(), client.getValue()));
				}
				done = "listed " + clients.values();
			} else if (command == 261) {
				String wwn = new String(input.array()).trim();
				String removed = clients.remove(wwn);
				reply.writeInt(removed == null ? 1 : 0);
				done = removed == null ? "no client " + wwn : "destroyed client " + removed + " " + wwn;
			} else if (command == 263) {
				String wanted = input.getInt(0) + ":" + input.getInt(4);
				done = "no plugin " + wanted;
				for (Map.Entry<String, String> plugin : plugins.entrySet()) {
					if (plugin.getValue().equals(wanted) && data.size() == 0) {
						reply.writeInt(1);
						reply.write(entry(plugin.getKey(), wanted));
						done = "gave plugin " + wanted;
					}
				}
			} else if (command == 278) {
				reply.writeInt(0);
				done = "told plugin " + input.getInt(0) + ":" + input.getInt(4) + " of the popup status, retry flag " + input.getInt(8);
			}
			System.out.println(command + ": " + done);
			/* Reply: status, length, data; status 1 where there is no data */
			out.writeInt(data.size() == 0 ? 1 : 0);
			out.writeInt(data.size());
			data.writeTo(out);
			out.flush();
		}
	}
}
