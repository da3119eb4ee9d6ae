package com.normerio.hsjpki.pki.pkcs;

import java.io.IOException;

/**
 * Called when the content stream reaches its end, to read what follows the content.
 */
public interface EOFListener
{
  public abstract void readContents()
    throws IOException;
}
