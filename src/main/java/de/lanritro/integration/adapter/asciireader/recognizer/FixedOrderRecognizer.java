/*
 * Recognizes elements of containers whose order is not loose by taking the next element in
 * sequence, without reading the stream; when none remain it marks recognition finished.
 */
package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.util.meta.api.Container;

public class FixedOrderRecognizer implements Recognizer {

	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException {

		if (!ableToHandle(ctx.getContextEntity())) {
			return false;
		}
		
		// Finishing still returns true, so the chain stops and the caller sees completion through
		// the context.
		if (!ctx.hasNextElement()) {
			//no more element, everything read.
			ctx.recognitionFinish();
			return true;
		}
		
		//get next element.
		ctx.setResultEntity(ctx.nextEntity());
		
		return true;
	}

	
	private static boolean ableToHandle (Container en) {
		return !en.getOrder().isLoose();
	}
	
}
