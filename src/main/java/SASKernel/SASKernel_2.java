/*
 * Holds one lazily created kernel that connects to the framework, reads its opening and can ask it
 * to destroy a popup client. The constructor must read the 24-byte framework WWN and then the
 * 512-byte client entry, in that order, before any command is sent, because the server sends these
 * first. destroyPopup builds a 60-byte header from this client's WWN and the framework's WWN. It
 * sends the target WWN as input and treats the reply's first int as the result.
 */
package SASKernel;

import Framework.Network.ClientConnection;
import Framework.Network.NetworkManager;
import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKOperationFailedException;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;

/** This program's one connection to the Vivaldi framework. */
public class SASKernel_2 implements ISASObject {

	private static SASKernel_2 instance = null;

	private final NetworkManager networkManager;
	private final String frameworkWWN;
	private final ClientInfo clientInfo;

	private SASKernel_2(String host) throws IOException {
		networkManager = new NetworkManager(host);
		ClientConnection connection = networkManager.getClientConnectionInstance();
		/* Opening: the framework's WWN, then this client's entry */
		frameworkWWN = NetworkPacket.convertByteArrayToWWNString(connection.read(24), 0);
		clientInfo = new ClientInfo(connection.read(512), 0);
	}

	/**
	 * Later calls return the first instance and ignore host; synchronized so two threads cannot
	 * both connect.
	 */
	public static synchronized SASKernel_2 getInstance(String host) throws IOException {
		if (instance == null) {
			instance = new SASKernel_2(host);
		}
		return instance;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public String getframeworkWWN() {
		return frameworkWWN;
	}

	public NetworkManager getNetworkManager() {
		return networkManager;
	}

	/** Asks the framework to destroy the popup client with this WWN. */
	public void destroyPopup(String wwn)
			throws IOException, VivaldiFrameworkProtocolErrorException, VKOperationFailedException {
		byte[] command = new byte[60];
		/* Command header: command number, source WWN, destination WWN, input length */
		NetworkToJavaConverter.intToByteArray(261, command, 0);
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(clientInfo.getWWN()), 0, command, 4, 24);
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(frameworkWWN), 0, command, 28, 24);
		NetworkToJavaConverter.intToByteArray(24, command, 56);
		NetworkDataPacket dataPacket = new NetworkDataPacket(NetworkPacket.convertWWNStringToByteArray(wwn));
		networkManager.getClientConnectionInstance().processCommand(command, dataPacket);
		// A nonzero first int in the reply data means no client with that WWN was removed.
		if (NetworkToJavaConverter.byteArrayToInt(dataPacket.getDataBuffer()) != 0) {
			throw new VKOperationFailedException("No popup client " + wwn + " to destroy");
		}
	}
}
