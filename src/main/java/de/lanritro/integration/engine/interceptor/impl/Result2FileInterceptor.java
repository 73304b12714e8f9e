/*
 * Lets the chain run, then writes the action's result and status to two files in the directory
 * configured as x4.standalone.debug.filedir. Each file name combines the process id from the
 * engine context with the action id, so process 42 and action 3 give result.42.3 and status.42.3.
 * A later run with the same ids overwrites both files.
 */
package de.lanritro.integration.engine.interceptor.impl;

import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptor;
import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.exceptions.iXconException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interceptor saves the result message of an task execution into a
 * file. Used in standalone debugging mode.
 *
 */
public class Result2FileInterceptor extends ExecutionStepInterceptorBase
{
	private static final long serialVersionUID = -8552140822335973188L;

	/**
	 * Default constructor.
	 */
	public Result2FileInterceptor()
	{
	}

	/**
	 *
	 * @see ExecutionStepInterceptorBase#ExecutionStepInterceptorBase(X4Module)
	 *
	 * @param interceptor next element of the interceptors chain
	 */
	public Result2FileInterceptor(ExecutionStepInterceptor interceptor)
	{
		super(interceptor);
	}

	/**
	 * Only delegates; the result and status files are written from execute, not from here.
	 */
	@Override
	public void executeAction() throws Exception
	{
		super.executeAction();
	}

	/**
	 * Saves Status and Result of the execution.
	 *
	 * @see ExecutionStepInterceptorBase#execute()
	 *
	 */
	public void execute() throws iXconException
	{
		super.execute();

		// The result file is written first; an IOException is rethrown as iXconException carrying
		// the exception class and message, and the status file is then not written.
		try
		{
			saveResultToFile();
		}
		catch ( IOException ioex )
		{
			throw new iXconException(ioex.getClass() + "[" + ioex.getMessage() + "]");
		}

		try
		{
			saveStatusToFile();
		}
		catch ( IOException ioex )
		{
			throw new iXconException(ioex.getClass() + "[" + ioex.getMessage() + "]");
		}

	}

	// return PID of the current WF
	private long getPID()
	{
		return getEngineContext().getPID();
	}

	// save file to the fs
	private void saveToFile(File file, InputStream input) throws IOException
	{
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			int read = 0;
			byte[] buffer = new byte[4096];
			// Copies in blocks of up to 4096 bytes until read returns -1 at the end of the stream.
			while ((read = input.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
		finally
		{
			if (out != null)
				out.close();
			// The input stream is closed here too, so callers hand over ownership of it.
			input.close();
		}
	}

	private void saveResultToFile() throws IOException
	{
		// A missing result yields an empty file rather than no file.
		saveToFile(new File(X4ConfigFactory.get().getValue("x4.standalone.debug.filedir")
				+ "/result." + getPID() + "." + getActionId()),
				(getResult() != null) ? getResult().getAsInputStream() : new ByteArrayInputStream(new byte[0]));
	}

	private void saveStatusToFile() throws IOException
	{
		// The status is written as decimal text in the platform default charset, so status 1
		// becomes the single character 1.
		saveToFile(new File(X4ConfigFactory.get().getValue("x4.standalone.debug.filedir")
				+ "/status." + getPID() + "." + getActionId()),
				new ByteArrayInputStream(String.valueOf(getStatus()).getBytes()));
	}
}
