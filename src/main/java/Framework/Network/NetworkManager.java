/*
 * Opens one framework connection when constructed and hands that same connection to every caller.
 */
package Framework.Network;

import java.io.IOException;

public class NetworkManager {

	private final ClientConnection clientConnection;

	public NetworkManager(String host) throws IOException {
		clientConnection = new ClientConnection(host);
	}

	public ClientConnection getClientConnectionInstance() {
		return clientConnection;
	}
}
