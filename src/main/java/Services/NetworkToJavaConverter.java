/*
 * Reads and writes big-endian ints at an offset by wrapping the caller's array, so writes land in
 * it; an offset past length minus 4 throws IndexOutOfBoundsException.
 */
package Services;

import java.nio.ByteBuffer;

/** 4-byte big-endian ints on the wire. */
public class NetworkToJavaConverter {

	public static void intToByteArray(int value, byte[] buffer, int offset) {
		ByteBuffer.wrap(buffer).putInt(offset, value);
	}

	public static int byteArrayToInt(byte[] buffer, int offset) {
		return ByteBuffer.wrap(buffer).getInt(offset);
	}

	public static int byteArrayToInt(byte[] buffer) {
		return byteArrayToInt(buffer, 0);
	}
}
