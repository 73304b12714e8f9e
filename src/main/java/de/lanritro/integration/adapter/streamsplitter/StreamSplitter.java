/*
 * Cuts an input document into blocks of at most the configured block size and returns one block
 * per doCut call. The first call wraps the input bytes in a StreamCutterInputStream and stores it
 * in the engine context under the action id as a string. Later calls with the same action id keep
 * reading where the previous call stopped. Each non-empty block gets a status from
 * setResultStatus, which may carry a segment number. At end of data the stored stream is removed
 * and status is set to 0, and doClear drops it early.
 */
package de.lanritro.integration.adapter.streamsplitter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

/**
 * Stream cutter <br>
 */
public class StreamSplitter implements Adapter {
	
	/**
	 * Exposed through getConfigurationBean; blockSize is read again on every doCut call, and the
	 * segment mode is read when a stream is created and on each block.
	 */
	private StreamCutterConfig config = new StreamCutterConfig();
	private Status status = null;
	/**
	 * Key for the stored stream in the engine context; it is set by init, so init must run before
	 * doCut or doClear.
	 */
	private long actionId = 0;
	
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
		this.actionId = actionId;
	}

	public Object getConfigurationBean() {
		return config;
	}

	public void cleanup() throws AdapterException {
	}
	
	public X4Document doCut(X4Document input) {

		X4Document result = null;
		StreamCutterInputStream stream = null;

		try {
			EngineContext context = ProcessContext.getEngineContext();
			// A stored object of another type is ignored and overwritten by a fresh stream.
			Object obj = context.getObject(Long.toString(actionId));
			
			if(null != obj && obj instanceof StreamCutterInputStream)
			{
				stream = (StreamCutterInputStream)obj;
			}
			else
			{
				// Encoding is null and the MIME type is fixed, and both go with every block cut
				// from this stream.
				stream = new StreamCutterInputStream(input.getAsByteArray(), null, "application/octet-stream", config.blockSize);
				
				// In decrement mode numbering starts at the segment count, e.g. 12000 bytes with
				// blockSize 5000 give 3 segments numbered 3, 2, 1.
				if(config.segmentCount == 2) // decrement
					stream.setSegmentNumber(stream.getSegmentCount());
				
				context.setObject(Long.toString(actionId), stream);
			}

			byte[] temp = new byte[config.getBlockSize()]; 
			// ByteArrayInputStream.read returns -1 once all bytes are consumed, which sends
			// control to the cleanup branch.
			int count = stream.getStream().read(temp, 0, config.getBlockSize()); 
			
			if (count >0 ) {
                // The last block is usually shorter, so only the bytes actually read are copied:
                // 12000 bytes at 5000 give blocks of 5000, 5000 and 2000.
                byte[] res = new byte[count];
                System.arraycopy(temp, 0, res, 0, count);
                result = X4DocumentFactory.createX4Document(res, stream.getEncoding(), stream.getMimeType());
                setResultStatus(stream);
			} 
			else {				
				// Removing the entry lets the next doCut with this action id start over on new
				// input.
				context.removeObject(Long.toString(actionId));
				status.setStatus(0);
            }

		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			// On failure the exception text is returned as the result document instead of block
			// data.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return result;
	}

	public X4Document doClear(X4Document input) {
		try {
			EngineContext context = ProcessContext.getEngineContext();
			context.removeObject(Long.toString(actionId));
			// Sets the timeout status, which differs from the 0 status doCut sets when the data
			// runs out.
			status.setTimeoutExceed();
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return null;
	}
	
	public  class StreamCutterConfig {

		private int blockSize = 5000;
		private int segmentCount = 0;
		
		/**
		 * doCut tests for DECREMENT by its literal value 2, so these codes must keep their values.
		 */
		public static final int NONE = 0;
		public static final int INCREMENT = 1;
		public static final int DECREMENT = 2;
		
		public StreamCutterConfig()
		{
			
		}

		public int getBlockSize() {
			return blockSize;
		}

		public void setBlockSize(int blockSize) {
			this.blockSize = blockSize;
		}

		public void setBlockSize(String blockSize) {
			this.blockSize = Integer.parseInt(blockSize);
		}

		public String toString() {
			return new StringBuilder(" blockSize: ")
				.append(blockSize).toString();
		}

		public int getSegmentCount() {
			return segmentCount;
		}

		public void setSegmentCount(String segmentCount) {
			// Matching ignores case; any other string leaves the previous mode unchanged, NONE by
			// default, and a null argument throws NullPointerException.
			if(segmentCount.equalsIgnoreCase("none"))
				this.segmentCount = NONE;
			
			if(segmentCount.equalsIgnoreCase("increment"))
				this.segmentCount = INCREMENT;
			
			if(segmentCount.equalsIgnoreCase("decrement"))
				this.segmentCount = DECREMENT;
			
		}
	}
	
	/**
	 * Serializable holder of the remaining input bytes plus encoding, MIME type and segment
	 * counters, kept in the engine context between doCut calls.
	 */
	public class StreamCutterInputStream implements Serializable {

		public StreamCutterInputStream(byte[] asByteArray, String encoding,
			String mimeType, int SegmentSize) {
			stream = new ByteArrayInputStream(asByteArray);
			this.encoding = encoding;
			this.mimeType = mimeType;
			// The segment count is the ceiling of length over SegmentSize; a SegmentSize of zero
			// throws ArithmeticException, which doCut turns into an error result.
			this.SegmentCount = asByteArray.length / SegmentSize;
			if(asByteArray.length % SegmentSize > 0)
				SegmentCount ++;
		}

		private static final long serialVersionUID = 5521418028011478570L;
		private ByteArrayInputStream stream	   		= null;
		private String encoding 					= null;
		private String mimeType						= null;
		/**
		 * 1-based number of the next block to report in increment mode.
		 */
		private int SegmentNumber 					= 1;
		private int SegmentCount 					= 0;

		public String getEncoding() {
			return encoding;
		}

		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}

		public String getMimeType() {
			return mimeType;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}

		public ByteArrayInputStream getStream() {
			return stream;
		}

		public void setStream(ByteArrayInputStream stream) {
			this.stream = stream;
		}

		public int getSegmentNumber() {
			return SegmentNumber;
		}

		public void setSegmentNumber(int segmentNumber) {
			SegmentNumber = segmentNumber;
		}
		
		public void incSegmentNumber()
		{
			SegmentNumber++;
		}
		
		public void decSegmentNumber()
		{
			SegmentNumber--;
		}

		public int getSegmentCount() {
			return SegmentCount;
		}
	}
	
	/**
	 * Reports the current segment number and then advances it, so each block's status carries that
	 * block's own number.
	 */
	private void setResultStatus(StreamCutterInputStream stream) {

		if(config.segmentCount == StreamCutterConfig.NONE)
		{
			status.setOk();
		}
		else if(config.segmentCount == StreamCutterConfig.INCREMENT)
		{
			status.setStatus(stream.SegmentNumber);
			stream.incSegmentNumber();
		}
		else if(config.segmentCount == StreamCutterConfig.DECREMENT) {
				status.setStatus(stream.SegmentNumber);
				stream.decSegmentNumber();

		}
	}
}
