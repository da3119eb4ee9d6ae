/*
 * Static helpers for reading and writing whole files. readFileInByteArray loads a file into memory
 * in 1024-byte chunks, and writeFile creates the parent directory with createDirIfNotExist before
 * writing the bytes. closeStream closes streams quietly in finally blocks.
 */
package com.minevo.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	
	
	/**
	 * 디렉토리 생성 
	 * @param storepath
	 */
	public static void createDirIfNotExist(String storepath) {
		
		File dirFile = new File(storepath);
		
		if (!dirFile.exists()) {
			// A mkdirs failure is only logged, not thrown.
			if(!dirFile.mkdirs()){
				System.err.println("[DB_SDCARD] make dir fail : "+storepath);
			}
		}
	}
	
	/**
	 * An IOException on close is printed and swallowed, so cleanup in a finally block never
	 * replaces the exception already in flight.
	 */
	public static void closeStream(InputStream is) {
		if(is!=null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public static void closeStream(OutputStream is) {
		if(is!=null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public static byte[] readFileInByteArray(File file) throws FileNotFoundException, IOException {
		
		ByteArrayOutputStream bos = null;
		FileInputStream fis = null;
		byte[] readBytes = null;
		
		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream();
			
			int readCnt = 0;
			byte buf[] = new byte[1024];
			
			while (true) {
				readCnt = fis.read(buf);
				if(readCnt==-1) {
					break;
				}
				
				bos.write(buf,0,readCnt);
			}
			
			readBytes = bos.toByteArray();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeStream(fis);
			closeStream(bos);
		}

		
		return readBytes;
	}
	
	public static byte[] readFileInByteArray(String certPath)  throws FileNotFoundException, IOException {
		File certFile = new File(certPath);
		return readFileInByteArray(certFile);
	}
	
	public static void writeFile(String filePath,byte[] data) throws FileNotFoundException, IOException {
		String dirname = FileUtil.extractDirPart(filePath); 
		FileUtil.createDirIfNotExist(dirname);
		
		DataOutputStream dos = null;		
		try {
			dos = new DataOutputStream(new FileOutputStream(filePath));
			// Writes one byte per call with no added buffering.
			for(int i =0;i<data.length;i++){
				dos.write(data[i]);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e; 
		} finally {
			closeStream(dos);
		}
	}
	
	public static void deleteFile(String filepath) {
		File f = new File(filepath);
		if(f.exists()) {
			// The boolean returned by delete is ignored, so a failed delete is silent.
			f.delete();
		}
	}

	public static String extractDirPart(String filePath) {
		// Cuts at the last '/', e.g. /sdcard/NPKI/yessign/User/S/signCert.der gives
		// /sdcard/NPKI/yessign/User/S; a path without '/' makes substring throw
		// StringIndexOutOfBoundsException.
		String dirPath = filePath.substring(0,filePath.lastIndexOf("/"));
		return dirPath;
	}
}
