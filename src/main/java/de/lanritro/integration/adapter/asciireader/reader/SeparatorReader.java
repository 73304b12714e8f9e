/*
 * Reads a delimited field byte by byte until the separator matches, for entities whose parent
 * container has a separator. After skipping the prefix, bytes through the separator are collected,
 * then the separator and suffix lengths are cut from the end before the result goes to the
 * context. For the context's last element, the separator of the parent's parent is matched
 * instead.
 */
package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.reader.separator.SeparatorTester;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class SeparatorReader implements Reader {
	public boolean read(ReaderContext ctx, MarkableInputStream mis)
			throws ASCIIReaderException {
		// check if any separator is available.
		Entity en = ctx.getResultEntity();
		
		if (en.getParent() == null || en.getParent().getSeparator()==null || en.getParent().getSeparator().length() <= 0) {
			return false;
		}

		
		//read prefix info at first
		try {
			//read something away
			ReaderHelper.readPrefix(en, mis);
		} catch (IOException ioex) {
			throw new ASCIIReaderException(ioex);
		}

		//read data.
		int c;
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		SeparatorTester sepTester = new SeparatorTester(SeparatorReader.useRecordSeparator(ctx) ? en.getParent().getParent().getSeparator() : en.getParent().getSeparator());
		try {
			while (true) {
				// Running out of input before a separator matches is an error, not a short field.
				c = mis.read();
				if (c == -1) {
					throw new ASCIIReaderException("end of stream.");
				} 
				
				// An escape character is dropped: it goes neither into the result nor into the
				// separator matcher.
				if (ctx.hasEscapeChar() && ctx.getEscapeChar() == (char)c) {
					continue;
				}
				
				sepTester.add(c);
				baos.write(c);
				if (sepTester.isMatch()) {
					break;
				}
			}
		} catch (IOException ioex) {
			throw new ASCIIReaderException(ioex);
		}

		// strip separator and suffix from the read bytes
		byte [] raw_res=baos.toByteArray();
		// Example: with a tester length of 1 and suffix "]", raw bytes "ab];" give 4-1-1 = 2
		// bytes, "ab".
		byte [] res = new byte[raw_res.length-sepTester.getLength()-(en.getSuffix()==null ? 0 : en.getSuffix().length())];
		System.arraycopy(raw_res, 0, res, 0, res.length);
		ctx.setReadArray(res);
		
		return true;
	}
	
	// the last element of the context uses the separator of the enclosing record
	private static boolean useRecordSeparator (ReaderContext rctx) {
		Entity resultEntity = rctx.getResultEntity();
		// Walks to the last element of the context container; the record separator is used only
		// when the result entity equals that element.
		Iterator it = rctx.getContextEntity().elements();
		Entity testEntity = null;
		while (it.hasNext()) {
			testEntity = (Entity)it.next();
		}
		return resultEntity.equals(testEntity);
	}
}
