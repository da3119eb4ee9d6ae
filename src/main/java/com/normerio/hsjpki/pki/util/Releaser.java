package com.normerio.hsjpki.pki.util;

import com.normerio.hsjpki.pki.pkcs.ContentStream;
import com.normerio.hsjpki.pki.pkcs.DataStream;
import com.normerio.hsjpki.pki.pkcs.SignedDataStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Closes the stream that a streamed content still reads from; contents held in memory need nothing.
 */
public class Releaser
	{
    public static void release(ContentStream content)
        {
        InputStream in = null;
        if(content instanceof DataStream)
            in = ((DataStream)content).getInputStream();
        else
        if(content instanceof SignedDataStream)
            in = ((SignedDataStream)content).getContent();
        if(in != null)
            try
                {
                in.close();
                }
            catch(IOException ioexception) { }
        }
	}
