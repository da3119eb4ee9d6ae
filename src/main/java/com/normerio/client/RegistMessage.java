/*
 * Builds and parses the messages of a registration exchange with a server. makeCertRequest encodes
 * a fixed two-string request for the server certificate. parseCertAndRegistKey checks the reply
 * that carries the certificate, verifies an HMAC over it, then creates two 16-byte random nonces
 * and returns a registration request encrypted with the certificate's public key. parseRegistKey
 * unwraps a later reply into its data element. Both parse methods write status and errorMessage,
 * so these reflect the most recent reply, and the nonces stay readable through their getters.
 */
package com.normerio.client;

import com.normerio.hsjpki.cert.CertificateManager;
import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.wrapper.PkiUtil;
import com.normerio.hsjpki.crypto.Mac;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;

public class RegistMessage {

    private byte[] payload=null;
    private int status=-1;
    private byte[] response=null;
    private String errorMessage=null;

    /**
     * Replaced by each call of parseCertAndRegistKey that passes the MAC check; null before that.
     */
    private byte[] sessionNonce=null;
    private byte[] registNonce=null;

    public RegistMessage() {
        LibraryInit.initialize("");
    }

    /**
     * Two null references, or the same array, give true. If only one side is null the result is
     * false; otherwise the contents are compared.
     */
    private  boolean bytesEqual(byte[] arr1, byte[] arr2) {
        if (arr1 == arr2) return true;
        if (arr1 == null) {
            return false;
        }
        if (arr2 == null) {
            return false;
        }
        // Every byte is compared, without stopping at the first difference.
        return java.security.MessageDigest.isEqual(arr1, arr2);
    }
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 서버 응답에서 등록할 키정보를 추출한다.
     * @param response
     * @return
     * @throws Exception
     */
    public byte[] parseRegistKey(byte[] response) throws Exception {
        OctetStringSequence seq = new OctetStringSequence();

        try{
            // 서버 응답 메시지 파싱
            seq.parse(new ByteArray(response));
            // Exactly two elements are required, a status int and a data block. Any other count
            // fails before status is read, so status keeps its previous value.
            if(seq.size() != 2){
                System.out.println("ERROR : parseRegistKey error. count != 2:" + seq.size());
                throw new Exception("parseRegistKey error. count != 2:" + seq.size());
            }
            status = seq.getInt(0);
            byte[] data = seq.getBytes(1);


            // A nonzero status turns the data into error text using the default charset. It is
            // stored for getErrorMessage and also thrown.
            if(status!=0){
                errorMessage = new String(data);
                System.out.println("ERROR : Server sended error:" + errorMessage);
                throw new Exception("Server sended error:"+errorMessage);
            }

            return data;
        }catch(Error e){
            System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Error  :::"+ e.toString());
            throw new Error("Parsing 중 오류가 발생하였습니다."+ e.toString());
        }catch(Exception e){
            System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Exception  :::"+ e.toString());
            throw new Exception("Parsing 중 오류가 발생하였습니다."+ e.toString());
        }

    }

    /**
     * 서버 등록 요청을 한다.
     * @param response
     * @return
     * @throws Exception
     */
    public byte[] parseCertAndRegistKey(byte[] response,String regNo) throws Exception {
        OctetStringSequence seq = new OctetStringSequence();
        CertificateManager certManager = new CertificateManager();


        try{
            // 서버 응답 메시지 파싱
            seq.parse(new ByteArray(response));
            if(seq.size() != 2){
                System.out.println("ERROR : parseCertAndRegistKey error. count != 2:" + seq.size());
                throw new Exception("parseCertAndRegistKey error. count != 2:" + seq.size());
            }
            status = seq.getInt(0);
            byte[] data = seq.getBytes(1);


            if(status!=0){
                errorMessage = new String(data);
                System.out.println("ERROR : Server sended error:" + errorMessage);
                throw new Exception("Server sended error:"+errorMessage);
            }
            // On success the data element is a nested sequence of exactly three parts:
            // serverCertLength, the certificate and its MAC.
            seq.reset();
            seq.parse(new ByteArray(data));

            if (seq.size()!=3){
                System.out.println("ERROR : parseCertAndRegistKey error. ServerCertResponse count != 3:" + seq.size());
                throw new Exception("parseCertAndRegistKey error. ServerCertResponse count != 3:" + seq.size());
            }

            byte[] serverCertLength = seq.getBytes(0);

            byte[] certificate = seq.getBytes(1);

            byte[] resMac = seq.getBytes(2);

            // The HMAC is keyed from a fixed password through PBEKey and covers only the
            // certificate bytes. Its result must equal resMac before the certificate is used.
            Mac mac = Mac.getInstance("HmacSHA","hsjpki");

            mac.init(new PBEKey("PLACEHOLDER_MAC_PASSWORD"));

            if(!bytesEqual(mac.doFinal(certificate),resMac) ){
                System.out.println("Server Certificate verify error(MAC)");
                throw new Exception("Server Certificate verify error(MAC)");
            }

            // Both nonces are drawn fresh on each call and are only readable later through the
            // getters, so read them after this call returns.
            sessionNonce= PkiUtil.randomBytes(16);

            PkiUtil.randomBytes(100);

            registNonce=PkiUtil.randomBytes(16);

            // The request elements are read back by index, in this order: serverCertLength as
            // received, regNo, sessionNonce and registNonce.
            seq.reset();
            seq.addBytes(serverCertLength);
            seq.addString(regNo);
            seq.addBytes(sessionNonce);
            seq.addBytes(registNonce);

            byte[] request  = seq.encode().getBytes();

            // The certificate is loaded only after the MAC matches, and the request is encrypted
            // with its public key, so only the holder of the matching private key can read the
            // nonces.
            certManager.loadCertificateFromBytes(certificate);
            return certManager.encryptWithPublicKey(request);
        }catch(Error e){
            System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Error  :::"+ e.toString());
            throw new Error("Parsing 중 오류가 발생하였습니다."+ e.toString());

        }catch(Exception e){
            System.out.println("ERROR : MakeMessage. parseCertAndRegistKey Exception  :::"+ e.toString());
            throw new Exception("Parsing 중 오류가 발생하였습니다."+ e.toString());
        }

    }
    public byte[] getRegistNonce() {
        return registNonce;
    }

    /**
     * Stays -1 until a reply has been parsed; a failed count check leaves the earlier value in
     * place.
     */
    public int getStatus() {
        return status;
    }

    public byte[] getSessionNonce() {
        return sessionNonce;
    }

    /**
     * 서버 인증서 요청 메시지를 생성한다.
     * @return
     * @throws Exception
     */
    public byte[] makeCertRequest() throws Exception{
        OctetStringSequence seq = new OctetStringSequence();

        try{
            // Takes no input and leaves no state behind, so it can be called before any other
            // method.
            seq.addString("A");
            seq.addString("REQ CERT");

            return seq.encode().getBytes();
        }catch(Error e){
            System.out.println("ERROR : MakeSMMessage. makeCertReq Error  :::"+ e.toString());
            throw new Error("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }catch(Exception e){
            System.out.println("ERROR : MakeSMMessage. makeCertReq Exception  :::"+ e.toString());
            throw new Exception("PlainText 작성중 오류가 발생하였습니다."+ e.toString());
        }
    }

    public byte[] getResponse() {
        return response;
    }
}
