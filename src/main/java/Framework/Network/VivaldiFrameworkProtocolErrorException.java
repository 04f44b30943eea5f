package Framework.Network;

/** The framework answered a command with an error status. */
public class VivaldiFrameworkProtocolErrorException extends Exception {

	/**
	 * The message names the command number and the reply status.
	 */
	public VivaldiFrameworkProtocolErrorException(String message) {
		super(message);
	}
}
