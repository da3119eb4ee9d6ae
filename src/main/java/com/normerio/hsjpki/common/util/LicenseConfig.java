/*
 * Holds the license flags and details in one eagerly created shared instance whose public fields
 * callers read and write directly.
 */
package com.normerio.hsjpki.common.util;

public class LicenseConfig
{
    private static LicenseConfig instance = new LicenseConfig();
    
    public boolean rfc3852		= false;
    public boolean taxSign		= false;
    public boolean soapSign		= false;
    public String validity		= null;
    public String licensee		= null;
    public String serial        = null;
    public String options       = null;
    
    private LicenseConfig()
    {
    }

    public static LicenseConfig getInstance() {
        return instance;
    }

}
