/*
 * Recognizes which entity comes next by reading an identifier at a fixed position, for descriptors
 * that define one. The position is measured after the context entity's prefix: it skips that many
 * bytes, reads the identifier's length of bytes as a string and looks the entity up in the context
 * container.
 */
package de.lanritro.integration.adapter.asciireader.recognizer;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.utils.DescriptorHelper;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;
import java.io.InputStream;

public class IDRecognizer implements Recognizer {

	public boolean find(ReaderContext ctx, MarkableInputStream is) throws ASCIIReaderException {
		if (!ableToHandle(ctx.getDescriptorRoot())) {
			return false;
		}
		
		try {
			Entity en = findEntity(ctx, is);
			
			if (en != null) {
				ctx.setResultEntity(en);
			} else {
				// An unknown identifier ends recognition if all mandatory fields have been seen;
				// otherwise it raises IllegalStateException.
				if (ctx.hasAllMandatoryFields()) {
					ctx.recognitionFinish();
				} else 	{
					throw new IllegalStateException("Unable to find entity for id.");
				}

			}
		} catch (IOException ioex) {
			throw new ASCIIReaderException(ioex);
		}
		
		return true;
	}

	private static boolean ableToHandle (Descriptor descriptor) {
		return DescriptorHelper.hasIdentifier(descriptor);
	}
	
	private static Entity findEntity(ReaderContext ctx, InputStream is) throws IOException {
		
		// Example: identifier position 5 with a prefix length of 2 skips 3 bytes, then reads the
		// identifier.
		int idPos = ctx.getDescriptorRoot().getIdentifier().getPosition()-DescriptorHelper.prefixLength(ctx.getContextEntity());
		int idLength = ctx.getDescriptorRoot().getIdentifier().getLength();
		
		byte [] buff=new byte[idPos];
		if (idPos < 0) {
			throw new IllegalStateException("unable to find identifier.");
		}
		
		is.read(buff);
	
		//we have found the start, read the id and check the rest.
		buff = new byte[idLength];
		is.read(buff);
		String id = new String(buff);
		
		Entity en = ctx.getContextEntity().findByIdentifier(id);
		
		return en;
	}
	
}
