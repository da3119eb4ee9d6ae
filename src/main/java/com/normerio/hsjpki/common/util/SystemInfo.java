/*
 * Gathers host details and manages license options. hostName runs the external hostname command,
 * localIpAddresses lists every address of every network interface, and toParityHex renders text as
 * parity-marked hex. setOptions stores an option string in the LicenseConfig singleton, and
 * parseOptions must run after it, since it reads that string to turn feature flags on.
 */
package com.normerio.hsjpki.common.util;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * System information and license option helpers.
 *
 */
public final class SystemInfo
{
    /**
     * Obtain the local Host Name
     *
     * @return The hostName value
     */
    public static String hostName() 
    {
    	StringBuffer buf = new StringBuffer();
    	Process pr = null;
    	try 
    	{
    		// Runs the hostname command and reads its standard output one byte at a time, each
    		// byte becoming one char.
    		pr = Runtime.getRuntime().exec("hostname");      
    		
    		while(true)
    		{
    			int data = pr.getInputStream().read();
    			if(data == -1)
    				break;
    			buf.append((char)data);
    		}
    		// Waits for the process only after its output has been read to the end.
    		pr.waitFor();
    	}
    	catch(Exception e)
    	{
    		System.out.println("Error: Get Hostname, " + e);
    	}
    	finally
    	{
    		// The process's three streams are closed and the process destroyed even after an
    		// error, each close guarded so one failure does not skip the rest.
    		if(pr != null)
    		{
    			try { pr.getOutputStream().close(); } catch(Exception ignore) {}
    			try { pr.getInputStream().close(); } catch(Exception ignore) {}
    			try { pr.getErrorStream().close(); } catch(Exception ignore) {}
    			pr.destroy();
    		}
    	}
    	
    	String result	= buf.toString().trim();
    	try 
    	{
    		// Because each output byte became one char, encoding as 8859_1 gives back the raw
    		// bytes, which are then decoded as KSC5601 text.
    		result = new String(result.getBytes("8859_1"), "KSC5601");
    	}
    	catch(UnsupportedEncodingException e) 
    	{ 
    		System.out.println("HostName/UnsupportedEncodingException : " + e.toString());
    		result = null;
    	}
    	// If the charset is unsupported, the caller gets an empty string instead of null.
    	if(result == null) result = new String();
    	return result.trim();
    }

    public static void setOptions(String options)
    {
        LicenseConfig l = LicenseConfig.getInstance();
        // Only stores the string; the flags are not set until parseOptions runs.
        l.options = options;             
    }
    
    public static void printLicense(String validity, String licensee)
    {
        String fc = "******************************************************";
        System.out.println("******************** LICENSE INFO ********************");
        System.out.println("Validity to : " + validity);
        System.out.println("Licensed to : " + licensee);
        System.out.println(fc);
        return;
    }

    /**
     * Obtain the local Ip Addresses
     *
     * @exception         SocketException
     * @return            Vector String
     */
    public static Vector localIpAddresses() throws SocketException
    {
        // Errors while enumerating are printed and the addresses gathered so far are returned, so
        // the result can be partial or empty rather than a thrown SocketException.
        Vector localIp = new Vector();

        try
        {
            for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
            {
                NetworkInterface ni = (NetworkInterface)e.nextElement();

                if (ni != null)
                {
                    for (Enumeration e2 = ni.getInetAddresses(); e2.hasMoreElements(); )
                    {
                        InetAddress ia = (InetAddress)e2.nextElement();

                        // Every address is added, including loopback and IPv6 addresses, in
                        // interface order.
                        localIp.add(ia.getHostAddress());
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("getAllLocalIP error : " + e.toString());
        }

        return localIp;
    }

    /**
     * String to Hex, setting bit 7 of each character with an odd number of 1 bits
     *
     * @param x_inStr input string
     * @return     hex values separated by spaces
     */
    public static String toParityHex(String x_inStr) 
    {
        StringBuffer buf                = new StringBuffer();
        String binStr;

        int ptn = 0;

        if(x_inStr == null)
        {
            System.out.println("stringToHex input string is null");
        }

        for(int i = 0; i < x_inStr.length(); ++i)
        {
            // Counts the 1 bits in the char's binary form and adds 128 when the count is odd.
            int data                    = (int)x_inStr.charAt(i);
            binStr                      = new String(Integer.toBinaryString(x_inStr.charAt(i)));
            ptn                         = 0;

            for(int j=0; j < binStr.length(); ++j)
            {
                if(binStr.charAt(j) == '1')
                {
                    ++ptn;
                }
            }

            // Example: 'A' is 65 (1000001, two 1 bits) and gives "41 ", while 'C' is 67 (1000011,
            // three 1 bits) and becomes 195, giving "c3 ".
            if (ptn%2 > 0)
            {
                data += 128;
            }

            // Each value is followed by a space, so the result also ends with one.
            buf.append(Integer.toHexString(data) + " ");
        }

        return buf.toString();
    }

    /**
     * parse options and set the feature flags
     *
     * @return     always true
    */
    public static boolean parseOptions()
    {
        LicenseConfig l = LicenseConfig.getInstance();
        try
        {
            l.options.indexOf("HSJPKI_SOAP_SIGN");
            l.options.indexOf("HSJPKI_TAX_SIGN");
            l.options.indexOf("HSJPKI_RFC3852");

            // Each flag is only ever set to true here; an option missing from the string leaves
            // any earlier true value unchanged.
            if (l.options.indexOf("HSJPKI_SOAP_SIGN") > -1) {
                l.soapSign = true;
            }
            if (l.options.indexOf("HSJPKI_TAX_SIGN") > -1) {
                l.taxSign = true;
            }
            if (l.options.indexOf("HSJPKI_RFC3852") > -1) {
                l.rfc3852 = true;
            }
        }
        catch(Exception e)
        {
             // If options is still null because setOptions was not called, the exception is
             // wrapped, its stack trace printed, and no flag changes.
             try
             {
                 throw new Exception("option error :" + e.toString());
             }
             catch(Exception ee)
             {
                 ee.printStackTrace();
             }
        }
        return true;
    }

}
