package SASKernel;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

/** A client entry of the framework, 512 bytes on the wire. */
public class ClientInfo {

	private final String wwn;
	private final int majorNumber;
	private final int minorNumber;

	/**
	 * Only the first 32 bytes of the 512-byte entry are read, so the buffer needs at least offset
	 * + 32 bytes.
	 */
	public ClientInfo(byte[] buffer, int offset) {
		/* WWN at 0, major number at 24, minor number at 28 */
		wwn = NetworkPacket.convertByteArrayToWWNString(buffer, offset);
		majorNumber = NetworkToJavaConverter.byteArrayToInt(buffer, offset + 24);
		minorNumber = NetworkToJavaConverter.byteArrayToInt(buffer, offset + 28);
	}

	public String getWWN() {
		return wwn;
	}

	public int getMajorNumber() {
		return majorNumber;
	}

	public int getMinorNumber() {
		return minorNumber;
	}
}
