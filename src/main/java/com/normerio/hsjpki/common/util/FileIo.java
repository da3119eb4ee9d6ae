/*
 * Writes byte arrays to files, reads a whole stream or file into a byte array, and reads a text
 * file into one string. readBytes opens the file and hands the stream to readStream. The write
 * methods and readText report failures as IOExceptions, while readBytes returns null on a read
 * error.
 */
package com.normerio.hsjpki.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileIo {
    
    /**
     * 주어진 파일에 바이트 배열을 씀.
     */
    public static void writeBytes(byte[] msg, String path) throws IOException {
        // Any IOException from opening, writing or closing is printed and replaced by a new
        // IOException with no message, so callers see only that the write failed.
        try {
            FileOutputStream fos = new FileOutputStream(path);
            try {
                fos.write(msg);
            } finally {
                fos.close();
            }
            
        } catch  (IOException ex) {
            System.out.println(ex); 
            throw new IOException();
        }
    }


    /**
     * 주어진 디렉토리에 바이트 배열을 씀.
     */
    public static void writeBytesToDir(byte[] msg, String fileName, String dir) throws IOException {
        
        File f = new File(dir);
        // Creates the directory and any missing parents before writing; the result is not checked,
        // so a failure shows up when the stream is opened.
        f.mkdirs();
        
        try {
            // The path is plain concatenation, so dir must end with a separator: "out/" with
            // "a.bin" gives "out/a.bin", but "out" gives "outa.bin".
            FileOutputStream fos = new FileOutputStream(dir + fileName);
            try {
                fos.write(msg);
            } finally {
                fos.close();
            }
            
        } catch  (IOException ex) {
            System.out.println(ex); 
            throw new IOException();
        }
    }


    /**
     *  bufSize 단위로 byte 를 읽어 낸다.
     *
     *  @param        istr        << InputStream
     *  @return        byte[]        >> byte[] read from stream
     */
    public static byte[]  readStream(final InputStream istr) throws IOException {
        // Reads in 10 KiB chunks until read returns -1, copying only the count actually read each
        // time, so short reads and an empty stream (giving an empty array) are handled.
        final int bufSize  = 1024 * 10;
        ByteArrayOutputStream ldat = new ByteArrayOutputStream(bufSize);
        byte[]   buf       = new byte[bufSize];
        int      size;

        while (true) {
            if ((size = istr.read(buf)) == -1)
               break;

            ldat.write(buf, 0, size);
        }

        return ldat.toByteArray();
    }


    /**
     * 주어진 파일에서, 바이트 배열을 read 함.<br>
     *     (읽기 오류 시 NULL 리턴)
     */
    public static byte[] readBytes(String path) throws IOException {
        // A missing file throws FileNotFoundException from here, but an error while reading is
        // printed and the method returns null.
        FileInputStream fis = new FileInputStream(path);
        byte[] context      = null;
        try {
            context         = readStream(fis);
        } catch (IOException ex) {
            System.out.println(ex);
        } finally {
            fis.close();
        }
        return context;
    }
    
    
    /**
     *  주어진 파일에서, text 를 읽음
     *
     *  @param        path        >> text가 있는 file
     *  @return        text        << read string
     *  @exception    FileNotFoundException
     *  @exception    IOException
     */
    public static String readText(String path) throws FileNotFoundException, IOException {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            StringBuffer sb = new StringBuffer();
            String data;

            try {
                // readLine drops line terminators and nothing is added between lines, so a file
                // holding "a\nb" yields "ab".
                while ((data = br.readLine()) != null)
                    sb.append(data);
            } finally {
                br.close();
            }

            return sb.toString();

        } catch (FileNotFoundException e) {
            // Both handlers rethrow with a fixed message, so the original exception's details are
            // not passed on.
            throw new FileNotFoundException("지정한 파일이 없습니다.");
        } catch (IOException e) {
            throw new IOException("파일을 읽는 도중 입출력 오류가 발생하였습니다.");
        }
    }
    
}
