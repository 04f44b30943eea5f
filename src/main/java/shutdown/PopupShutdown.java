/*
 * Closes popup clients registered with a kernel reached at the loopback address, then exits the
 * JVM. main sets the SSL key and trust store properties, obtains the kernel, and asks it for its
 * client list. For each client with major 0 and minor 10, it first tells two plugins about the
 * popup status and then destroys that client's popup. It then fetches the list a second time and
 * destroys any such client still present. Every request uses the same 60-byte header and goes
 * through the static kernel returned by parent(), so the helpers work only after main has stored
 * that kernel.
 */
package shutdown;

import Framework.Network.VivaldiFrameworkProtocolErrorException;
import Framework.VivaldiKey;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import SASKernel.ClientInfo;
import SASKernel.ISASObject;
import SASKernel.PluginInfo;
import SASKernel.SASKernel_2;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.File;
import java.io.IOException;

public class PopupShutdown {

	/**
	 * Address passed to SASKernel_2.getInstance, so only a kernel on this host is contacted.
	 */
	public static final String loopback                         = "127.0.0.1";
	 static PopupShutdown popupShutdown = null;
	 /**
	  * Shared by every helper through parent(); it stays null until main assigns it.
	  */
	 static SASKernel_2 saskernel =null ;
	 /**
	  * Written by each getClientList call and kept between calls, so a failed request returns the
	  * list from the previous call, or null on the first call.
	  */
	 private static ClientInfo[] clientList =null;

	public static void main(String[] args) {

		// Both the key store and the trust store point to the same file in the working directory,
		// named by the VIVALDI_KEY_FILE key. They are set before the kernel is obtained so that
		// the SSL connection can pick them up.
		System.setProperty("javax.net.ssl.trustStore" ,
				System.getProperty("user.dir") + File.separator  + VivaldiKey.getVivaldikeyString("VIVALDI_KEY_FILE") );
				System.setProperty("javax.net.ssl.trustStorePassword" , "<KEYSTORE_PASSWORD>");
				System.setProperty("javax.net.ssl.keyStore" ,
						System.getProperty("user.dir") + File.separator + VivaldiKey.getVivaldikeyString("VIVALDI_KEY_FILE") );         
				System.setProperty("javax.net.ssl.keyStorePassword"    , "<KEYSTORE_PASSWORD>");
				
			try {
				System.out.println("loopback :"+loopback);


				saskernel = SASKernel_2.getInstance(loopback);

				// Without a kernel no request can be built, so the process exits with status 0
				// without doing any work.
				if (saskernel == null) {
					System.exit(0);
				}

				popupShutdown = new PopupShutdown();
				clientList = popupShutdown.getClientList();
				System.out.println("clientList size is :"+clientList.length);
				   for (ClientInfo clientInfo : clientList) {
					   System.out.println("clientInfo.getMajorNumber() :"+clientInfo.getMajorNumber());
					   System.out.println("clientInfo.getMinorNumber() :"+clientInfo.getMinorNumber());
					   // Only clients with major 0 and minor 10 are handled; the log line calls
					   // them the popup client.
					   if(clientInfo.getMajorNumber() == 0 && clientInfo.getMinorNumber() == 10){
						   System.out.println("Popup client is gng to unregister :"+clientInfo.getWWN());
						   PluginInfo monitorPlugin = null;
						   PluginInfo cimomMonitorPlugin = null;
							try {
							  
							        // A failed lookup is only logged and the reference is left
							        // null. The null check below then skips that notification, and
							        // the other plugin and the destroy call still go ahead.
							        monitorPlugin = PopupShutdown.getSpecificPlugin(0, 8);

							            
							} catch (Exception e) {
								System.out.println("PopupShutdown.main::Exception in getting monitorPlugin ");
								if (monitorPlugin != null){
									monitorPlugin = null;									
								}
							}
							
							try {
								
					            cimomMonitorPlugin = PopupShutdown.getSpecificPlugin(0, 11);
							} catch (Exception e) {
								System.out.println("PopupShutdown.main::Exception in getting CIMOMMonitorPlugin ");
								if (cimomMonitorPlugin != null){
									cimomMonitorPlugin = null;									
								}
							}
							if(monitorPlugin != null)
							PopupShutdown.notifyPopupStatus(monitorPlugin, false,false);
							if(cimomMonitorPlugin != null)
							PopupShutdown.notifyPopupStatus(cimomMonitorPlugin, true,false);
							
							// Runs only after both notifications, so the plugins are told about
							// the popup before it is removed.
							saskernel.destroyPopup(clientInfo.getWWN());
					   }
				}
				   // A second pass over a fresh list, which destroys popups for any matching
				   // clients still registered, this time without notifying the plugins.
				   clientList = popupShutdown.getClientList();
				   System.out.println("after unregister the size is :"+clientList.length);
				   System.out.println("************************************************");
				   for (ClientInfo clientInfo : clientList) {
					   System.out.println("clientInfo.getMajorNumber() :"+clientInfo.getMajorNumber());
					   System.out.println("clientInfo.getMinorNumber() :"+clientInfo.getMinorNumber());
					   if(clientInfo.getMajorNumber() == 0 && clientInfo.getMinorNumber() == 10){
						   System.out.println("Popup client is gng to unregister :"+clientInfo.getWWN());
						   saskernel.destroyPopup(clientInfo.getWWN());
					   }
				}
				   
				   
				   
			} catch (VKOperationFailedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (VivaldiFrameworkProtocolErrorException e) {
				e.printStackTrace();
			}
		
		
		
		// Reached on success and after any caught exception, so the process ends with status 0 in
		// both cases.
		System.exit(0);
	}
	
	/**
	 * Sends command 278 with a 12-byte input: major 0, minor 11 when startCIMOMTest is true and 8
	 * otherwise, then a flag that is 0 when doingRetry is true and 1 otherwise. For example,
	 * (plugin, true, false) sends 0, 11, 1. Any exception is printed and the method returns the
	 * value it held at that point.
	 */
	public static int notifyPopupStatus(PluginInfo plugin , boolean startCIMOMTest , boolean doingRetry){
		byte[] reply = new byte[4];
		int returnValue = 0;
		NetworkDataPacket dataPacket = new NetworkDataPacket(reply); 
		try {
			byte[] command = new byte[60]; 

			/* Command header: command number, source WWN, destination WWN, input length */
			NetworkToJavaConverter.intToByteArray(278, command, 0); 

			// Header layout: command number at bytes 0–3, the source WWN (this client) at 4–27,
			// the destination WWN (the framework) at 28–51, and the input length at 56–59.
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((SASKernel_2) parent()).getClientInfo().getWWN()), 0, command, 4, 24); 
			String wwn=((SASKernel_2) parent()).getframeworkWWN();
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(wwn), 0, command, 28, 24);

			byte[] inputBuffer = new byte[12];       
			// Writes the input length, 12 bytes (three ints), into the header at offset 56.
			NetworkToJavaConverter.intToByteArray(inputBuffer.length, command, 56); 

			/* Input: major number, minor number of the target plugin, retry flag */
			NetworkToJavaConverter.intToByteArray(0 , inputBuffer, 0);
			
			if (startCIMOMTest) {
				NetworkToJavaConverter.intToByteArray(11 , inputBuffer, 4);
			} else {
				NetworkToJavaConverter.intToByteArray(8 , inputBuffer, 4);
			}
			
			if (doingRetry) {
				NetworkToJavaConverter.intToByteArray(0 , inputBuffer, 8);
			} else {
				NetworkToJavaConverter.intToByteArray(1 , inputBuffer, 8); 
			}
			
			NetworkDataPacket inputDataBuffer = new NetworkDataPacket(inputBuffer);               
			returnValue = ((SASKernel_2) parent()).getNetworkManager().getClientConnectionInstance().processCommand(command, 0, inputDataBuffer);
			// The result is the first int of the 4-byte reply buffer, which replaces the value
			// returned by processCommand; a value of 1 is logged.
			returnValue = NetworkToJavaConverter.byteArrayToInt(dataPacket.getDataBuffer(), 0);
			if (returnValue == 1) {
				System.out.println("Communicator.notifyPopupStatus() return value false"); 

			}                 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;                
	}
	
	 /** 
     * Returns the plugin info from framework.Vivaldi.
     * @param majorNumber major number of the plugin to search
     * @param minorNumber minor number of the plugin to search
     * @return PluginInfo of the requested plugin.
     * @exception VKNotRespondingException network problem or VK not responding for the request.
     */
    private static PluginInfo getSpecificPlugin(int majorNumber, int minorNumber)				
	throws VKNotRespondingException {
        PluginInfo pluginInfo = null;
        NetworkDataPacket dataPacket = null;
        
        // Uses the same 60-byte header layout as notifyPopupStatus, with command number 263.
        byte[] command = new byte[60]; 
        /* Set the command number */
		NetworkToJavaConverter.intToByteArray(263 , command, 0);
	
		/* Set the source WWN */
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((SASKernel_2) parent()).getClientInfo().getWWN())
								,0, command, 4 , 24);
				
		/* Set the destination WWN */
		String wwn=((SASKernel_2) parent()).getframeworkWWN();
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(wwn)
				,0, command, 28 , 24);
		
		/* Set the length of input buffer. In this case it is 2 * size of (int) */								
		NetworkToJavaConverter.intToByteArray(8, command, 56);
        // The input is two ints, so the header length field above is 8.
        byte[] inputBuffer = new byte[8];
        NetworkToJavaConverter.intToByteArray(majorNumber, inputBuffer, 0);
        NetworkToJavaConverter.intToByteArray(minorNumber, inputBuffer, 4);
        
        dataPacket = new NetworkDataPacket(inputBuffer);
        
        try {
            	((SASKernel_2) parent()).getNetworkManager().getClientConnectionInstance().processCommand(command,0, dataPacket);

        /* The plugin info is read from offset 4 of the reply */
                pluginInfo = new PluginInfo(dataPacket.getDataBuffer(), 4);
        
		} catch (IOException e) {
				e.printStackTrace();
				// Both I/O and protocol failures are reported to the caller as
				// VKNotRespondingException with code 4.
				throw new VKNotRespondingException(4);
		} catch (VivaldiFrameworkProtocolErrorException e) {
				e.printStackTrace();
				throw new VKNotRespondingException(4);
		}
        return pluginInfo;         
    }
    
    /**
     * Returns all the client list from framework.Vivaldi.
     * @return client list from framework.
     */
	public ClientInfo[] getClientList() {
		// Sends command 260 with no input, so the length field at offset 56 is 0.
		byte[] command = new byte[60];
		NetworkDataPacket clientDataPacket = null;
		NetworkToJavaConverter.intToByteArray(260 , command, 0);

		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(
				((SASKernel_2) parent())
						.getClientInfo().getWWN()), 0, command,
				4, 24);

		String wwn = ((SASKernel_2) parent()).getframeworkWWN();
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(wwn), 0,
				command, 28, 24);

		NetworkToJavaConverter.intToByteArray(0, command,
				56);
		// Created without a buffer, so the reply data is read back from this packet after
		// processCommand returns.
		clientDataPacket = new NetworkDataPacket();
		try {
			((SASKernel_2) parent()).getNetworkManager().getClientConnectionInstance().processCommand(command,
					clientDataPacket);
			
			// The first int of the reply is the number of clients, and the array is sized to it; a
			// count of 0 gives an empty array.
			clientList = new ClientInfo[NetworkToJavaConverter.byteArrayToInt(clientDataPacket.getDataBuffer())];

			/* Each client entry is 512 bytes, following the 4-byte count */
			for (int i = 0; i < clientList.length; i++) {
				// Entry i starts at 4 + i*512, just after the count; for example, entry 2 starts
				// at byte 1028.
				clientList[i] = new ClientInfo(clientDataPacket.getDataBuffer(), 4 + (i * 512));
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (VivaldiFrameworkProtocolErrorException e) {
			e.printStackTrace();
		}

		return clientList;
	}
	
	/**
	 * Returns the shared kernel as ISASObject, which each caller casts back to SASKernel_2.
	 */
	public static ISASObject parent(){
		return saskernel;
	}

}
