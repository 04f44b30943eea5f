package Framework.Network;

import Framework.VivaldiKey;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/** The TLS connection to the framework. */
public class ClientConnection {

	private final DataInputStream in;
	private final OutputStream out;

	public ClientConnection(String host) throws IOException {
		Socket socket = SSLSocketFactory.getDefault().createSocket(host,
				Integer.parseInt(VivaldiKey.getVivaldikeyString("VIVALDI_PORT")));
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public byte[] read(int length) throws IOException {
		byte[] buffer = new byte[length];
		// Blocks until length bytes arrive; throws EOFException if the stream ends first.
		in.readFully(buffer);
		return buffer;
	}

	public int processCommand(byte[] command, NetworkDataPacket dataPacket)
			throws IOException, VivaldiFrameworkProtocolErrorException {
		return processCommand(command, 0, dataPacket);
	}

	/**
	 * Sends the 60-byte header at offset and the packet's input, then sets the reply as the packet's data.
	 * @return the length of the reply data
	 */
	public synchronized int processCommand(byte[] command, int offset, NetworkDataPacket dataPacket)
			throws IOException, VivaldiFrameworkProtocolErrorException {
		// Holding the lock from this write until the reply is read keeps another thread's command
		// from interleaving on the stream. The header is always 60 bytes, so command needs at
		// least offset + 60 bytes.
		out.write(command, offset, 60);
		/* Input length at 56 of the header */
		out.write(dataPacket.getDataBuffer(), 0, NetworkToJavaConverter.byteArrayToInt(command, offset + 56));
		out.flush();
		/* Reply: status, length, data */
		int status = in.readInt();
		// The reply data is read before the status is checked, so the stream stays aligned for the
		// next command and the packet holds the reply even when this throws.
		dataPacket.setDataBuffer(read(in.readInt()));
		if (status != 0) {
			throw new VivaldiFrameworkProtocolErrorException("Command " + NetworkToJavaConverter.byteArrayToInt(command, offset)
					+ " failed with status " + status);
		}
		return dataPacket.getDataBuffer().length;
	}
}
