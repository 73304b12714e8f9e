/*
 * Holds one shared chain that tries the fixed-order recognizer first and the identifier recognizer
 * second, stopping at the first that reports success.
 */
package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RecognizerChain implements Recognizer {
	
	private static RecognizerChain chain = new RecognizerChain();
	
	private List recognizerRepository = new Vector();
	
	private RecognizerChain () {
		recognizerRepository.add(new FixedOrderRecognizer());
		recognizerRepository.add(new IDRecognizer());
	}
	
	public static Recognizer getChain () {
		return chain;
	}

	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException {
		if (this.recognizerRepository.size() == 0) {
			throw new IllegalStateException("empty repository");
		}
		Iterator it = this.recognizerRepository.iterator();
		
		while (it.hasNext()) {
			
			// The stream is marked before each attempt and reset in finally, even on success, so
			// whatever a recognizer reads is put back and the following reader starts at the same
			// position.
			is.mark();
			//try all recognizer
			try  {
				Recognizer recognizer = (Recognizer)it.next();
				if (recognizer.find(ctx, is)) {
					return true;
				}
			} finally {
				
				//reset all changes on the stream
				try {
					is.reset();
				} catch (IOException ioex) {
					// An exception from reset replaces any exception the recognizer threw.
					throw new ASCIIReaderException(ioex);
				}
				
			}
			
		}
		throw new IllegalStateException("no recognizer is able to handle the input.");
		
	}

}
