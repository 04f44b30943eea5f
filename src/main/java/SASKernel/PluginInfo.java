package SASKernel;

/** A plugin entry of the framework, laid out as a client entry. */
public class PluginInfo extends ClientInfo {

	/**
	 * Adds nothing and reads the same fields at the same offsets as ClientInfo.
	 */
	public PluginInfo(byte[] buffer, int offset) {
		super(buffer, offset);
	}
}
