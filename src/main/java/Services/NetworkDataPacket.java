package Services;

/** The input of a command, replaced by the framework's reply data once it is sent. */
public class NetworkDataPacket {

	private byte[] dataBuffer;

	public NetworkDataPacket() {
		this(new byte[0]);
	}

	public NetworkDataPacket(byte[] dataBuffer) {
		this.dataBuffer = dataBuffer;
	}

	public byte[] getDataBuffer() {
		return dataBuffer;
	}

	/**
	 * Stores the array given, not a copy. processCommand replaces it with the reply.
	 */
	public void setDataBuffer(byte[] dataBuffer) {
		this.dataBuffer = dataBuffer;
	}
}
