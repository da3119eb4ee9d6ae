/*
 * Copies one InputStream to another in 8192-byte chunks, either directly through copy or on a
 * thread through run. The first IOException from reading, writing or closing is kept in error and
 * thrown by copy after the optional closes; run discards it. running marks completion, and copy
 * resumes any thread that pause suspended.
 */
package com.normerio.hsjpki.pki.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CipherCopier implements Runnable
	{
    private static final int bufferSize = 8192;
    private InputStream input;
    private OutputStream output;
    private boolean closeInput;
    private boolean closeOutput;
    private byte buffer[];
    private IOException error;
    private boolean running;
    private Thread worker;

    public CipherCopier(InputStream inputstream, OutputStream outputstream)
        {
        running = true;
        input = inputstream;
        output = outputstream;
        setCloseInput(false);
        setCloseOutput(false);
        buffer = new byte[8192];
        }

    /**
     * Suspends the calling thread while the copy is unfinished; copy later resumes it through
     * worker.
     */
    private synchronized void pause()
        {
        if(running)
            {
            worker = Thread.currentThread();
            worker.suspend();
            }
        }

    /**
     * Keeps only the first error, so a later close failure cannot replace the original one.
     */
    private void recordError(IOException ioexception)
        {
        if(error == null)
            error = ioexception;
        }

    private void closeQuietly(Object obj)
        {
        try
            {
            if(obj instanceof InputStream)
               ((InputStream)obj).close();

            if(obj instanceof OutputStream)
               ((OutputStream)obj).close();
            }
        catch(IOException ioexception)
            {
            recordError(ioexception);
            }
        }

    private void setCloseInput(boolean flag)
        {
        closeInput = flag;
        }

    private IOException getError()
        {
        return error;
        }

    private void setCloseOutput(boolean flag)
        {
        closeOutput = flag;
        }

    public void copy()
        throws IOException
        {
        // After one completed copy, further calls return at once and do not rethrow.
        if(!running)
            return;
        try
            {
            int i;
            // An EOFException from either stream ends the loop as a normal finish, not an error.
            while((i = input.read(buffer)) != -1) 
                output.write(buffer, 0, i);
            }
        catch(EOFException eofexception)
            {
            }
        catch(IOException ioexception)
            {
            recordError(ioexception);
            }

        if(closeInput)
            closeQuietly(input);

        if(closeOutput)
            closeQuietly(output);

        running = false;
        if(worker != null)
            worker.resume();

        if(getError() != null)
            throw getError();
        }

    @Override
    public void run()
        {
        try
            {
            copy();
            }
        catch(IOException ioexception)
            {
            // The exception is discarded, so a failure in a thread started on this object is not
            // reported from run.
            return;
            }
        }
    }
