/*
 * Writes a container: its prefix, its children joined by its separator, then its suffix, in loose
 * or fixed order. In loose order each child is written as it arrives. In fixed order a child goes
 * straight through only while its id follows the last one written; the rest are buffered in a
 * sorted map and written at end, after defaults are made for missing mandatory children. If start
 * runs before any output is set, the prefix goes to a private buffer that the next setOutput
 * copies into the real stream.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ContainerHandler implements Handler {
	private static final Logger logger = Logger.getLogger(ContainerHandler.class);
	
	private Container descr = null;
	private OutputStream out = null;

	/**
	 * Buffered child output keyed by id times Integer.MAX_VALUE plus recCount, so keys sort by id,
	 * then by arrival; id 3 arriving as the sixth child, recCount 5, gets 6442450946.
	 */
	private TreeMap innerElems = new TreeMap();
	private boolean isDone = false;
	/**
	 * Count of children added, direct and buffered; also the tiebreak in map keys.
	 */
	private int recCount = 0;

	private HandlerFactory factory = null;

	/**
	 * Number of children written straight through; in fixed order it is the next expected id minus
	 * one.
	 */
	private int lastInsertedInnerId = 0;
	/**
	 * Ids of every child added, used at end to find mandatory children that never came.
	 */
	private Vector inserted = null;

	private OutputStream outx;
	int identPos = -1;
	/**
	 * True once out is a private buffer created by start.
	 */
	boolean changeOutput=false;

	@Override
	public void start() throws IOException, ASCIIWriterException {
		// если есть prefix, то вставить prefix
		isDone = false;
		if (out == null){
			out = new ByteArrayOutputStream();
			changeOutput=true;
		}
		outx = out;

		// Both orders write the prefix here, before a fixed order writes its in-order children.
		String pom = descr.getPrefix();
		if (pom != null && !"".equals(pom)) {
			outx.write(pom.getBytes());
		}
		inserted = new Vector();
	}

	@Override
	public void addInner(Handler inner, byte[] data) throws IOException, ASCIIWriterException {
		/*
		 * если текущий контейнер loose или fixed и следующий в правильном порядке, добавим его сразу в поток,
		 * иначе создаем внутренний поток и добавляем в Map с ключом IdElem*Integer.MAX_VALUE+recCount.
		 */
		logger.debug("addInner " + inner.getDescriptor().getName());
		// Ids are decimal strings counted from 1; with children arriving as 1, 3, 2, children 1
		// and 2 are written directly and 3 is buffered until end.
		if (descr.getOrder().isLoose() || new Integer(lastInsertedInnerId + 1).toString().equals(inner.getDescriptor().getId())) {
			logger.debug("Handling with loose order or fixed in right order");
			if (lastInsertedInnerId > 0) {
				// если не первый, добавляем separator
				String sep = descr.getSeparator();
				if (sep != null && !"".equals(sep)) {
					outx.write(sep.getBytes());
				}
			}
			inner.setOutput(outx);
			inner.handleData(data);
			lastInsertedInnerId++;
		} else {
			logger.debug("Handling with fixed order");
			OutputStream xout = new ByteArrayOutputStream();
			// Integer.parseInt needs a numeric id; the long cast keeps the product from
			// overflowing int.
			long mapKey = Integer.parseInt(inner.getDescriptor().getId()) * (long) Integer.MAX_VALUE + (long)recCount;
			innerElems.put(new Long(mapKey), xout);
			inner.setOutput(xout);
			inner.handleData(data);
		}
		inserted.add(inner.getDescriptor().getId());
		recCount++;
	}

	@Override
	public void handleData(byte[] data) throws IOException, ASCIIWriterException {
	}

	@Override
	public void end() throws IOException, ASCIIWriterException {
		if (logger.isDebugEnabled()){
			logger.debug("end");
		}
		if (descr.getOrder().isLoose()) {
			addMandatoryForLoose();
			String pom = descr.getSuffix();
			if (pom != null && !"".equals(pom)) {
				// The loose suffix goes to out, which is the same stream as outx once setOutput
				// has run.
				out.write(pom.getBytes());
			}
		} else {
			doJobForFixedOrder();
		}
	}

	private void addMandatoryForLoose() throws IOException, ASCIIWriterException {
		Iterator iter = descr.elements();
		// A separator goes before each added default child unless it is the first child written.
		boolean isFirst = recCount <= 0;
		String sep = descr.getSeparator();
		while (iter.hasNext()) {
			logger.debug("Loose");
			Entity edescr = (Entity) iter.next();
			if (!inserted.contains(edescr.getId())) {
				if (edescr.isMandatory()) {
					logger.debug("Not inserted: " + edescr.getName());
					Handler hand = factory.createHandler(edescr);
					if (hand != null) {
						if (!isFirst && sep != null && !"".equals(sep)) {
							outx.write(sep.getBytes());
						}
						hand.setDescriptor(edescr);
						hand.setHandlerFactory(factory);
						hand.setOutput(outx);
						// Defaults come from start, end, then handleData(null), so a column
						// handler writes its default value and a container handler its prefix, its
						// own defaults and its suffix.
						hand.start();
						hand.end();
						hand.handleData(null);
						isFirst = false;
					}
				}
			}
		}
	}

	private void doJobForFixedOrder() throws IOException, ASCIIWriterException {
		// Runs at most once, also when every child arrived in order and none was buffered.
		if (!isDone && out != null) {
			if (innerElems != null) {
				boolean first = true;
				isDone = true;
				// Iterator for adding mandatory
				Iterator iter = descr.elements();
				while (iter.hasNext()) {
					logger.debug("Fixed");
					Entity edescr = (Entity) iter.next();
					if (!inserted.contains(edescr.getId())) {
						if (edescr.isMandatory()) {
							logger.debug("Not inserted: " + edescr.getName());
							Handler hand = factory.createHandler(edescr);
							if (hand != null) {
								ByteArrayOutputStream xout = new ByteArrayOutputStream();
								hand.setDescriptor(edescr);
								hand.setHandlerFactory(factory);
								hand.setOutput(xout);
								hand.start();
								hand.end();
								hand.handleData(null);
								// recCount++ gives each default a key after any received child
								// with the same id.
								innerElems.put(new Long(Integer.parseInt(edescr.getId()) * (long) Integer.MAX_VALUE + (long) recCount++), xout);
							}
						}
					}
				}
				// produce result
				// для каждого чайлд элемента/елементов вставляем в поток and add separator between
				// в конце вставить suffix
				iter = innerElems.keySet().iterator();
				while (iter.hasNext()) {
					// The first buffered child also gets a separator when any child was already
					// written directly.
					if (!first || lastInsertedInnerId > 0) {
						// вставить separator
						String sep = descr.getSeparator();
						if (sep != null && !"".equals(sep)) {
							outx.write(sep.getBytes());
						}
					}
					Object key = iter.next();
					ByteArrayOutputStream xout = (ByteArrayOutputStream) innerElems.get(key);
					xout.writeTo(outx);
					first = false;
				}
				String pom = descr.getSuffix();
				if (pom != null && !"".equals(pom)) {
					outx.write(pom.getBytes());
				}
			}
		}
	}

	@Override
	public Entity getDescriptor() {
		return descr;
	}

	@Override
	public void setDescriptor(Object descr) {
		this.descr = (Container) descr;
	}

	@Override
	public void setOutput(OutputStream out) {
		// Copies the prefix buffered by start into the new stream before switching; without it the
		// prefix would be lost.
		if (changeOutput && this.out!=null){
			try {
				((ByteArrayOutputStream)this.out).writeTo(out);
			} catch (Exception e) {
				throw new RuntimeException("Error while setting output", e);
			} 
		}
		this.out = out;
		outx = out;
	}

	@Override
	public void setHandlerFactory(HandlerFactory factory) {
		this.factory = factory;
	}

}
