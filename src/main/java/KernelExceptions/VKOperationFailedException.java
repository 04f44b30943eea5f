package KernelExceptions;

/** The framework refused an operation. */
public class VKOperationFailedException extends Exception {

	/**
	 * destroyPopup throws this when the reply reports no such popup client.
	 */
	public VKOperationFailedException(String message) {
		super(message);
	}
}
