/*
 * Serves the remote call by asking one shared XstoreClient for the document as a stream and
 * copying it whole into a byte array, because the remote interface returns bytes and not a stream.
 * Read failures are rethrown as RemoteException so that they reach the remote caller.
 */
package de.lanritro.integration.repository.client.remote;

import de.lanritro.integration.repository.client.XstoreClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

public class RemoteXstoreImpl implements RemoteXstore{

	private static final XstoreClient client = new XstoreClient();
	
	public byte[] selectBinary(String collection, String dataName) throws RemoteException {
		try{
			return createByteArray(client.selectBinary(collection,dataName));
		}catch(IOException io){
			throw new RemoteException("Error while reading the file", io);
		}
	}
	
	/**
	 * Reads in 4096-byte chunks until read returns -1, so a 10000-byte stream is copied as 4096,
	 * 4096 and 1808 bytes. The input stream is closed in every case, and close errors are ignored
	 * so they cannot replace the result or the read error.
	 */
	private byte[] createByteArray(InputStream responseBodyAsStream) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];  
		int count = 0;
		try {
			while ((count = responseBodyAsStream.read(buff, 0, buff.length)) != -1) {
				baos.write(buff, 0, count);
			}
			return baos.toByteArray();
		} finally {
			try {
				responseBodyAsStream.close();
				baos.close();
			} catch (Exception e) {
				
			}  
		}
	}
}
