/*
 * Builds the download-init request and decrypts the server's download reply into key data and a
 * certificate. makeDownloadInit hashes the registration number with SHA1, base64-encodes the hash
 * and sends it with a fresh 20-byte random sessionSeed as an octet string sequence.
 * parseDownloadResponse must then run on the same instance, because it mixes that sessionSeed with
 * a server-supplied 8-byte seed to derive the SEED-CBC key and IV. The results stay in fields read
 * through getStatus, getKeyCert, getCert and getResultText.
 */
package com.normerio.client;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.cert.SymmetricCipher;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.RandomUtil;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.wrapper.PkiUtil;
import com.normerio.hsjpki.crypto.provider.md.SHA1;

public class DownloadMessage {
    /**
     * Set by makeDownloadInit; parseDownloadResponse copies its first 20 bytes, so
     * makeDownloadInit must be called first on this instance.
     */
    private byte[] sessionSeed = null;
    /**
     * Stays -1 until a reply is parsed; parseDownloadResponse only goes on to decrypt when the
     * server sends 0.
     */
    private int status=-1;
    private byte[] keyCert=null;
    private byte[] cert=null;

    /**
     * Holds the server's text only when the status is nonzero; stays null after a successful
     * download.
     */
    private String resultText = null;

    public DownloadMessage() {
        LibraryInit.initialize("");
    }

    /**
     * Server response
     * @param response
     * @param seed
     * @throws Exception
     */
    public int parseDownloadResponse(byte[] response, byte[] seed) throws Exception {
        OctetStringSequence seq = new OctetStringSequence();

        byte[] byEncryptedKeyCert = null;

        try {

            // The reply is a two-element sequence: element 0 is the status code, and element 1 is
            // either the encrypted key data or an error text.
            seq.parse(new ByteArray(response));

            status = seq.getInt(0);
            byEncryptedKeyCert = seq.getBytes(1);
        }catch(Error e){
            System.out.println("ERROR : MakeMessage.parseResponaseDownload Error  :::"+ e.toString());
            throw new Error("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }catch(Exception e){
            System.out.println("ERROR : MakeMessage.parseResponaseDownload Exception  :::"+ e.toString());
            throw new Exception("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }

        // On failure, element 1 is decoded as text with the platform default charset, and keyCert
        // and cert keep their previous values.
        if(status != 0){
            resultText = new String(byEncryptedKeyCert);
            return status;
        }

        byte[] byKeyCert=null;
        try {
            byte[] datakey = new byte[16];
            byte[] dataiv = new byte[16];

            //generate key data
            SHA1 sha1 = new SHA1();
            // The buffer is 28 bytes: the key hash input is seed (8) followed by sessionSeed (20),
            // and the IV input below puts sessionSeed first, so the key and IV differ although
            // both come from the same two values.
            byte buffer[] = new byte[8+20];
            byte hash[] = null;
            System.arraycopy(seed, 0, buffer, 0, 8);
            System.arraycopy(sessionSeed, 0, buffer, 8, 20);
            hash = sha1.digest(buffer);
            // Only the first 16 of the 20 SHA1 bytes are kept, which matches the 16-byte SEED key
            // and block size.
            System.arraycopy(hash, 0, datakey, 0, 16);

            //generate iv data
            System.arraycopy(sessionSeed, 0, buffer, 0, 20);
            System.arraycopy(seed, 0, buffer, 20, 8);
            hash = sha1.digest(buffer);
            System.arraycopy(hash, 0, dataiv, 0, 16);


            SymmetricCipher pSymmetricCipher = new SymmetricCipher();

            pSymmetricCipher.configure("SEED", "CBC", "PKCS5PADDING", datakey, dataiv);
            byKeyCert = pSymmetricCipher.decrypt(byEncryptedKeyCert);
        }catch(Error e){
            System.out.println("ERROR : MakeMessage.parseResponaseDownload Error  :::"+ e.toString());
            throw new Error("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }catch(Exception e){
            System.out.println("ERROR : MakeMessage.parseResponaseDownload Exception  :::"+ e.toString());
            throw new Exception("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }
        if(byKeyCert == null){
            System.out.println("decrypt error. byKeyCert = null");
        }else{
            // 키 데이터 자체는 출력하지 않는다
            System.out.println("byKeyCert=["+byKeyCert.length+" bytes]");
        }

        try {
            // The same sequence object is reused after reset to read the decrypted data.
            seq.reset();
            // The plaintext is itself a sequence: element 0 is the key data and element 1 the
            // certificate. A nonzero parse result is reported as a possible wrong code.
            if(seq.parse(new ByteArray(byKeyCert)) != 0){
                throw new Exception("KeyCert parse error (wrong code?)");
            }

            System.out.println("KeyCert count="+seq.size());

            keyCert = seq.getBytes(0);
            cert = seq.getBytes(1);
        }catch(Error e){
            System.out.println("ERROR : MakeMessage.parseResponaseDownload Error  :::"+ e.toString());
            throw new Error("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }catch(Exception e){
            System.out.println("ERROR : MakeMessage.parseResponaseDownload Exception  :::"+ e.toString());
            throw new Exception("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }

        // Always 0 here, since every nonzero status has already returned above.
        return status;
    }
    public byte[] getCert() {
        return cert;
    }
    /**
     * Download init 데이터 생성
     * @param regNo
     * @return
     * @throws Exception
     */
    public byte[] makeDownloadInit(String regNo) throws Exception{
        OctetStringSequence seq = new OctetStringSequence();

        try {
            SHA1 sha1 = new SHA1();
            // Only the SHA1 hash of the registration number is sent, encoded from the platform
            // default charset.
            byte hash[] = sha1.digest(regNo.getBytes());

            // A new seed is drawn on each call, so a reply to an earlier init no longer decrypts
            // once this runs again.
            sessionSeed = RandomUtil.randomBytes(20);

            seq.addString(PkiUtil.base64Encode(hash));
            seq.addBytes(sessionSeed);

            return seq.encode().getBytes();
        }catch(Error e){
            System.out.println("ERROR : MakeMessage.makeDownloadInit Error  :::"+ e.toString());
            throw new Error("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }catch(Exception e){
            System.out.println("ERROR : MakeMessage.makeDownloadInit Exception  :::"+ e.toString());
            throw new Exception("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }
    }
    /**
     * 다운로드 결과코드 반환
     * @return
     */
    public int getStatus() {
        return status;
    }
    /**
     * 다운로드된 키파일 데이터 반환
     * @return
     */
    public byte[] getKeyCert() {
        return keyCert;
    }

    public String getResultText() {
        return resultText;
    }
}
