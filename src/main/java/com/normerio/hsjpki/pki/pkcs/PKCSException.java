package com.normerio.hsjpki.pki.pkcs;

/**
 * A PKCS structure that can't be read, built or processed.
 */
public class PKCSException extends Exception
{
  public PKCSException(String msg)
  {
    super(msg);
  }
}
