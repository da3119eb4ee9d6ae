/*
 * Builds and reads a DER SEQUENCE whose items are all OCTET STRINGs. Chars are cut to their low
 * byte, numbers are stored as decimal text, and strings use the platform charset. count tracks the
 * number of components and is reset by reset or replaced by parse. The getters read by position
 * and return empty, null or 0 for an index out of range or an empty item.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

public final class OctetStringSequence
{
	private SEQUENCE	items	= new SEQUENCE();
/**
 * Matches items.countComponents(), and getItem bounds-checks indexes against it.
 */
private int					count	= 0;

	public void reset()
	{
		count	= 0;
		items	= null;
		items	= new SEQUENCE();
	}

	/**
	 * Only the low 8 bits are kept: 'A' (0x41) stays 0x41, while U+AC00 becomes 0x00.
	 */
	public void addChar(char c)
	{
		byte[]		d = {(byte) c};

		OctetString	s = new OctetString(d);
		items.addComponent(s);
		count++;
	}

	/**
	 * The value is stored as decimal text, for example -42 becomes "-42", so that getInt can parse
	 * it back.
	 */
	public void addInt(int v)
	{
		String		s = Integer.toString(v);

		ByteArray	b = new ByteArray(s);
		OctetString	s1 = new OctetString(b.getBytes());
		items.addComponent(s1);
		count++;
	}

	public void addLong(long v)
	{
		String		s = Long.toString(v);

		ByteArray	b	= new ByteArray(s);
		OctetString	s1	= new OctetString(b.getBytes());
		items.addComponent(s1);
		++count;
	}

	public void addData(ByteArray data)
	{
		OctetString s = new OctetString(data.getBytes());
		items.addComponent(s);
		++count;
	}

	public void addString(String s)
	{
		OctetString myos = new OctetString(s.getBytes());
		items.addComponent(myos);
		++count;
	}

	public void addBytes(byte[] b)
	{
		OctetString os = new OctetString(b);
		items.addComponent(os);
		++count;
	}

	public void addChars(char[] c)
	{
		byte[] d = new byte[c.length];

		for(int i = 0; i < c.length; i++)
		{
			d[i] = (byte) c[i];
		}

		OctetString os = new OctetString(d);
		items.addComponent(os);
		++count;
	}

	public ByteArray encode()
	{
		byte[]	b = DERCoder.encode(items);
		return new ByteArray(b);
	}

	/**
	 * An index out of range gives an empty ByteArray. The cast assumes that every parsed component
	 * is an OCTET STRING.
	 */
	public ByteArray getItem(int seq)
	{
		ByteArray d= new ByteArray();

		if((seq < 0) || (seq >= count))
		{
			return d;
		}

		OctetString os = (OctetString) items.getComponentAt(seq);
		d.setBytes((byte[]) os.getValue());
		return d;
	}

	/**
	 * An empty item and an index out of range both return null, so the two cases cannot be told
	 * apart.
	 */
	public byte[] getBytes(int n)
	{
		ByteArray f = new ByteArray();
		f = getItem(n);

		if(f.length() == 0)
		{
			return null;
		}

		byte[] b = f.getBytes();
		return b;
	}

	public char getChar(int n)
	{
		ByteArray f = new ByteArray();
		f = getItem(n);

		if(f.length() == 0)
		{
			return 0;
		}

		byte b = (f.getBytes())[0];
		return((char) b);
	}

	public int size()
	{
		return count;
	}

	/**
	 * The return is 0 on success, 1 for empty input and 2 on a decode error. On 1 or 2, items and
	 * count stay unchanged. A non-SEQUENCE value throws ClassCastException.
	 */
	public int parse(ByteArray value)
	{
		if(value.length() < 1)
			return 1;

		try
		{
			items = (SEQUENCE) DERCoder.decode(value.getBytes());
		}
		catch(ASN1Exception e)
		{
			e.printStackTrace();
			return 2;
		}

		count = items.countComponents();
		return 0;
	}

	/**
	 * A missing item reads as 0, and non-numeric text throws NumberFormatException.
	 */
	public int getInt(int n)
	{
		ByteArray f = new ByteArray();
		f = getItem(n);

		if(f.length() == 0)
		{
			return 0;
		}

		String s = f.toString();
		int    r = Integer.parseInt(s);
		return r;
	}
}
