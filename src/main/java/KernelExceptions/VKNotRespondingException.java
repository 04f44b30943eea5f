package KernelExceptions;

/** The framework did not answer a request. */
public class VKNotRespondingException extends Exception {

	/**
	 * The error code is kept only in the message.
	 */
	public VKNotRespondingException(int errorCode) {
		super("Vivaldi framework not responding, error " + errorCode);
	}
}
