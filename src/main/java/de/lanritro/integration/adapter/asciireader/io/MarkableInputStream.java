package de.lanritro.integration.adapter.asciireader.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>This class is an implementation of markable input-stream.</p>
  * <p>This implementation has reference to an InputStream and supports functionality
 * of mark/reset.</p>
 * when data is being read from an input stream, an internal
 * buffer-stream is used. the content of internal buffer will 
 * discarded just during the resetting process or reading process of Data is finished.
 * 
 */
public class MarkableInputStream extends InputStream {
	
	/** caching is done*/
	private boolean caching = false;
	
	/** Input-stream */
	private InputStream decoratedInputStream;

	/** buffer */
	private Buffer buffer = new Buffer();

	/**
	 * Internal growable byte buffer holding the bytes read since the last mark. 
	 */
	private static class Buffer {
		
		/**
		 * A default initial buffer. BUFF_SIZE is a power of two. 
		 */
		private static final int BUFF_SIZE = 4096;
		
		/**
		 * This array is the backed buffer.
		 */
		private byte[] array = new byte[BUFF_SIZE];
		
		/**
		 * The maximum size of array
		 */
		private int size = BUFF_SIZE;
		
		/**
		 * write positon.
		 */
		private int wr_pos = 0;
		
		/**
		 * read position.
		 */
		private int read_pos = 0;
		
		/**
		 * flag that indicates, whether the content of buffer has read partial or fully.
		 */
		private boolean readFully = false;
		
		/**
		 * Creates an instance of Buffer.
		 * @see {@link MarkableInputStream.Buffer#array}
		 * @see {@link MarkableInputStream.Buffer#size}
		 * @see {@link MarkableInputStream.Buffer#wr_pos}
		 * @see {@link MarkableInputStream.Buffer#read_pos}
		 */
		public Buffer() {
		}
	
		/**
		 * Creates an instance of Buffer.
		 * this method expects a Buffer Object. it copies the not yet read
		 * content of that Buffer into this Object.
		 * @param buffer an instance of {@link MarkableInputStream.Buffer}
		 * @see {@link MarkableInputStream.Buffer#array}
		 * @see {@link MarkableInputStream.Buffer#size}
		 * @see {@link MarkableInputStream.Buffer#wr_pos}
		 * @see {@link MarkableInputStream.Buffer#read_pos}
		 */
		public Buffer(Buffer buffer) {
			// Only the unread tail is kept. For example, length 4096, read_pos 10 and wr_pos 30
			// give a new array of 4086 bytes with wr_pos 20 and read_pos 0. A null argument keeps
			// the default empty buffer.
			if( buffer != null ) {
				int start = buffer.isReadFully() ? buffer.wr_pos : buffer.read_pos;
				this.array = new byte[buffer.array.length - start];
				System.arraycopy(buffer.array, start, this.array, 0, buffer.array.length - start);
				this.size = buffer.size - start;
				this.wr_pos = buffer.wr_pos - start;
			}
		}
		
		/**
		 * 
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			char[] ch = new char[array.length];
			for(int i=0; i<array.length; i++) {
				// Display only. It stops at the first zero or negative byte, and bytes 0x80 to
				// 0xFF are negative in Java.
				if(array[i] <= 0) {
					break;
				}
				ch[i] = (char) array[i];
			}
			return new StringBuilder("Buffer ")
			  .append("(size:")
			  .append(wr_pos)
			  .append(") ")
			  .append("[")
			  .append(new String(ch))
			  .append("]").toString();
		}
	
		/**
		 * This method writes exactly one byte in array. 
		 * when there isn't still enough space, write operation re-allocate size and data
		 * @param b byte to write.
		 */
		public synchronized void write(byte b) {
			// Grows by a fixed 4096 bytes each time, 4096 to 8192 to 12288, so growth is linear
			// rather than doubling.
			if( wr_pos < size ) {
				array[wr_pos++] = b;
			}  else {
				byte[] tmp = new byte[BUFF_SIZE + array.length];
				System.arraycopy(array,0,tmp,0,array.length);
				size = tmp.length;
				array = tmp;
				array[wr_pos++] = b;
			}
		}
		
		/**
		 * This method returns a flag, which indicates, whether the content of this internal buffer was read completely or not.
		 * @return flag, which indicates, whether the content of this internal has been read completely or not
		 */
		public synchronized boolean isReadFully() {
			if( readFully ) {
				return readFully;
			}
			// Once true, the flag stays true until init resets it, even if more bytes are written
			// later.
			readFully = read_pos >= wr_pos;
			return readFully;
		}
		
		/**
		 * read exactly one byte from buffer.
		 * @return one byte from buffer .
		 */
		public synchronized int read() {
			// There is no bounds check, so callers must check isReadFully first.
			return array[read_pos++] & 0xFF;
		}
		
		/**
		 * This method resets the read position.
		 */
		public synchronized void init() {
			// Rewinds to the start of the buffer, which is the last mark. The cached bytes
			// themselves are kept.
			read_pos = 0;
			readFully = false;
		}
	}
	
	/**
	 * Creates an instance of MarkableInputStream.
	 * it takes input-stream, which will be decorated
	 * @param decoratedInputStream an instance inputstream
	 * @see MarkableInputStream#decoratedInputStream
	 */
	public MarkableInputStream(InputStream decoratedInputStream) {
		this.decoratedInputStream = decoratedInputStream;
	}
  
	
	/**
	 * 
	 * @return the next byte, from the internal buffer or the decorated stream
	 * @see java.io.InputStream#read()
	 * @see {@link MarkableInputStream.Buffer#isReadFully()}
	 */
	public int read() throws IOException {
		// A closed stream fails with IllegalStateException rather than IOException.
		if( closed ) {
			throw new IllegalStateException("already closed.");
		}
		// Cached bytes are replayed first. Only then is the decorated stream read, and while
		// caching each of its bytes is recorded so a reset can replay it.
		if( buffer.isReadFully()) {
			int b = decoratedInputStream.read();
			if( caching && b != -1 ) {
				buffer.write((byte)b);
			}
			return b; 
		} else {
			return buffer.read();
		}
	}
   
	/**
	 * this method is responsible to mark the current read position in order to use Reset of
	 * MarkableInputStream.
	 * 
	 */
	public void mark() {
		if( closed ) {
			throw new IllegalStateException("already closed.");
		}
		// Bytes already replayed are dropped and the unread remainder is kept, so marking right
		// after a reset still replays the pending bytes.
		buffer = new Buffer(buffer);
		caching = true;
	}
	
	/**
	 * Repositions this stream to the position at the time the
	 * <code>mark</code> method was last called on this input stream.
	 * all already read bytes will be read again.
     */
	public void reset() throws IOException {
		if( closed ) {
			throw new IllegalStateException("already closed.");
		}
		// Caching stops here, so bytes read past the cached ones after this reset are not
		// recorded. A second reset without a new mark replays only what was cached before.
		buffer.init();
		caching = false;
	}
	
	/** closed */
	private boolean closed = false;
	
	/**
	 * closes this stream and its decorated stream
	 * @throws IOException
	 */
	public void close() throws IOException {
		decoratedInputStream.close();
		buffer = null;
		// The buffer is released, and read, mark and reset check this flag from now on.
		closed = true;
	}
   
}
