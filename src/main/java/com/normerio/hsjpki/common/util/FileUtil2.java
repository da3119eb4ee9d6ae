/*
 * Copies, writes, appends, reads and checks files, reporting failure as false or null instead of
 * throwing. copyFile checks the source and target before streaming bytes in 1 KiB chunks. The
 * two-argument writeFile creates missing parent directories first, while appendFile delegates to
 * the three-argument writeFile, which does not.
 */
package com.normerio.hsjpki.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil2
{

    /**
     * 파일을 다른곳으로 복사한다.
     * @param oldPath 원본파일의 경로
     * @param newPath 복사할 파일의 경로를 디렉토리로 해서 넣으면 새로 생성한다.
     * @return 성공여부를 반환한다.
     */
    public static boolean copyFile(String oldPath, String newPath)
    {
    	File	oldFile		= new File(oldPath);
    	File	newFile		= new File(newPath);
    	
    	//원본파일이 없으면...
    	if(!oldFile.exists())
    		return false;
    	
    	//원본파일이 파일이 아니면...
    	if(!oldFile.isFile())
    		return false;
    	
    	//원본파일 읽을 수 없으면
    	if(!oldFile.canRead())
    		return false;
    	
		//새로운 파일이 디렉토리를 나타내는지(이 경우 디렉토리내에 복사해야 한다.)
    	if(newFile.isDirectory())	newFile = new File(newFile, oldFile.getName());
    	
    	//새로 만들 파일이 이미 존재하면 복사할 수 없다.
    	if(newFile.exists())
    		return false;
    	
    	FileOutputStream	fos		= null;
    	FileInputStream		fis		= null;
    	
    	// Any open or I/O error returns false; the finally block still closes both streams, each
    	// in its own try so one failing close does not skip the other.
    	try
    	{
    		fis		= new FileInputStream(oldFile);
    		fos		= new FileOutputStream(newFile);
    		
    		byte[] b	= new byte[1024];
    		int size	= 0;
    		while((size = fis.read(b)) != -1)
    		{
    			fos.write(b, 0, size);
    		}
    	}
    	catch(FileNotFoundException fnfe)
    	{
    		return false;
    	}
    	catch(IOException ioe)
    	{
    		return false;
    	}
    	finally
    	{
    		if(fis != null)
    			try{fis.close();}catch(IOException ioe){}
    		if(fos != null)
    			try{fos.close();}catch(IOException ioe){}
    	}
    	
    	return true;
    }
    
    
    public static boolean writeFile(String filePath, byte[] fileContent)
    {
    	boolean	ret	= false;
    	try
    	{
    		// Finds the last backslash and falls back to the last forward slash if there is none,
    		// or only one at index 0. Example: "/tmp/a.bin" has no backslash, so slash is 4 and
    		// "/tmp" is created.
    		int slash	= filePath.lastIndexOf("\\");
    		if(slash < 1)
    			slash	= filePath.lastIndexOf("/");
    		if (slash > -1)
    		{
    			String dir	= filePath.substring(0, slash);
    			File tmp	= new File(dir);
    			tmp.mkdirs();
    		}

    		FileOutputStream fos	= new FileOutputStream(filePath);
    		try
    		{
    			fos.write(fileContent);
    		}
    		finally
    		{
    			fos.close();
    		}
    		ret	= true;
    	}
    	catch(Exception e)
    	{
    		// Catching Exception also turns a null path or null content into false.
    		ret = false;
    	}
    	
    	return ret;
    }
    
    /**
     * Opens in append mode when append is true and truncates otherwise; unlike the two-argument
     * form it does not create parent directories.
     */
    public static boolean writeFile(String filePath, byte[] fileContent, boolean append)
    {
    	boolean	ret	= false;
    	try
    	{
    		FileOutputStream fos	= new FileOutputStream(filePath, append);
    		try
    		{
    			fos.write(fileContent);
    		}
    		finally
    		{
    			fos.close();
    		}
    		ret	= true;
    	}
    	catch(Exception e)
    	{
    		ret = false;
    	}
    	
    	return ret;
    }
    
    
    public static byte[] readFile(String filePath)
    {
    	byte[]		fileContent	= null;
    	try 
    	{
			File myFile			= new File(filePath);
			FileInputStream fis	= new FileInputStream(myFile);
			try
			{
				// The buffer is sized from the file length cast to int and filled by a single read
				// call; any exception, including a missing file, yields null.
				fileContent			= new byte[(int) myFile.length()];
				fis.read(fileContent);
			}
			finally
			{
				fis.close();
			}
		} 
    	catch (Exception e) 
    	{
			fileContent	= null;
		}
		return fileContent;
    }
    
    /**
     * Wraps File.exists so that any exception, such as one from a null path, yields false instead
     * of being thrown.
     */
    public static boolean exists2(String filePath)
    {
    	boolean	ret	= false;
        try 
        {
        	File	file	= new File(filePath);
        	ret				= file.exists();
        } 
        catch (Exception e) 
        {
        	ret	= false;
        }
        
        return ret;
    }
    
    public static boolean appendFile(String filePath, byte[] fileContent)
    {
    	return writeFile(filePath, fileContent, true);
    }
    
}
