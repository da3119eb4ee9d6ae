/*
 * Builds an encrypted request for a server and opens the server's encrypted reply, keeping the
 * secrets for each exchange in instance fields. init must run first: it creates a 20-byte client
 * nonce and a 32-byte session key, and it parses the server's RSA public key. makeRequestData puts
 * the nonce and the payload in a sequence and encrypts it with the session key. It then encrypts
 * the session key with the server key and packs the algorithm name, the encrypted key and the
 * encrypted body into an outer sequence. parseResponseData decrypts the reply with the same
 * session key and accepts it only if the reply echoes the nonce. Each method returns a MessageBase
 * code and records its failure text through setErrorDesc.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.RandomUtil;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.minevo.app.security.aaplus.service.ServiceCrypto;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class MakeMessage extends MessageBase {
	/**
	 * Prefix on every console line this class prints.
	 */
	String logPrefix = "\t\tAAPLUS:MakeMessage : ";
	
	/* SEED CBC-128 암호화 key : 16 byte key + 16 byte IV */
	private byte[] clientNonce								= null;
	private byte[] randomKey								= null; 
	private PublicKey2 serverPublicKey					= null;
	/**
	 * Sent as the first item of the outer request sequence; the value does not choose the cipher
	 * here, because makeRequestData always calls the SEED method.
	 */
	private String cipherAlgorithm 					= "SEED-CBC-128"; 
	
	private byte[] requestData	 					    = null;

	/**
	 * Stays -1 until parseResponseData reaches a path that sets it.
	 */
	private int resCode 									= -1;
	private byte[] resData								= null;
	
	public MakeMessage(){
		LibraryInit.initialize("");
	}

	/**
	 * 서버에 전송할 메시지.
	 * @return byte[]
	 */
	public byte[] getRequestData() {
		return requestData;
	}

	/**
	 * 수신한 Response Code
	 * @return int
	 */
	public int getResCode() {
		return resCode;
	}

	/**
	 * 수신한 Response Data
	 * @return byte[]
	 */
	public byte[] getResData() {
		return resData;
	}

	/**
	 * 
	 * @param serverKeyData 서버 RSA 공개키
	 * @return 결과 코드
	 */
	public int init( byte[] serverKeyData ) {
		// 난수 생성
		clientNonce = RandomUtil.randomBytes( 20 );
		System.out.println( logPrefix + "ClientNonce : " + new ByteArray(clientNonce).hexEncode().toString() );
		// A nonce that is missing or not exactly 20 bytes stops init before any key is made.
		if( clientNonce  == null || clientNonce.length != 20 ) {
			setErrorDesc( String.format( "Error in init : %s", "Gen Nonce Error" ) );
			return CODE_NONCE_ERROR;
		}	
		
		//키 & IV 생성
		byte[] randomKeyFirst = RandomUtil.randomBytes( 16 );
		System.out.println( logPrefix + "Key : (hidden)" );
		if( randomKeyFirst  == null || randomKeyFirst.length != 16 ) {
			setErrorDesc( String.format( "Error in init : %s", "Gen Key Error" ) );
			return CODE_KEY_ERROR;
		}
		byte[] randomKeySecond = RandomUtil.randomBytes( 16 );
		System.out.println( logPrefix + "IV : (hidden)" );
		if( randomKeySecond  == null || randomKeySecond.length != 16 ) {
			setErrorDesc( String.format( "Error in init : %s", "Gen IV Error" ) );
			return CODE_IV_ERROR;
		}
		
		// Bytes 0-15 come from the first draw and bytes 16-31 from the second; these same 32 bytes
		// are encrypted for the server and used to encrypt the request and decrypt the reply.
		randomKey = new byte[32];
		System.arraycopy( randomKeyFirst, 0, randomKey, 0, 16 );
		System.arraycopy( randomKeySecond, 0, randomKey, 16, 16 );
		
		System.out.println( logPrefix + "RandomKey : (hidden)" );
		
		// RSA 공개키 셋팅
        try {
			// This only checks that the runtime offers an RSA KeyFactory; the instance is dropped,
			// and the key itself comes from RSAPublicKey below.
			KeyFactory.getInstance("RSA");
		} catch( NoSuchAlgorithmException e ) {
			e.printStackTrace();
			return CODE_RSA_KEY_ERROR;
		}
		try {
			// Any failure to build the key from these bytes returns CODE_RSA_KEY_ERROR, and
			// serverPublicKey keeps its previous value because the assignment never happens.
			serverPublicKey = new RSAPublicKey( serverKeyData );
		} catch( Exception e ) {
			e.printStackTrace();
			return CODE_RSA_KEY_ERROR;
		}
		System.out.println( logPrefix + "ServerPublicKey : " + new ByteArray( serverPublicKey.getEncoded() ).hexEncode().toString() );
		return CODE_OK;
	}

	/**
	 * 서버와 교환할 리퀘스트 데이터만들기.
	 * @param requestPayload - 원래 전송하고자 하는 데이터
	 * @return 결과 코드
	 */
	public int makeRequestData( byte[] requestPayload ) {
		// Cleared first so that after any failed step getRequestData returns null rather than an
		// earlier request.
		requestData = null;

		// Send Message Object 생성
		OctetStringSequence message = new OctetStringSequence();
		byte[] messageStream = null;
		try {
			// The plaintext is the sequence {20-byte nonce, payload}; parseResponseData later
			// compares the nonce echoed by the server with this one.
			message.addBytes( clientNonce );
			message.addBytes( requestPayload );
	        messageStream = message.encode().getBytes();
			System.out.println( logPrefix + "ClientRequest : " + new ByteArray(messageStream).hexEncode().toString() );
        } catch (Exception e) {
			setErrorDesc( String.format( "Error in makeRequestData : %s", e.toString() ) );
            return CODE_REQUEST_ERROR;
        }
		
        // 서버 공개키로 Random Key 암호화
        byte[] encryptRandomKey = null;
        try {
        	encryptRandomKey = ServiceCrypto.encryptByPublicKey( serverPublicKey, randomKey );

        	System.out.println( logPrefix + "EncKey : " + new ByteArray(encryptRandomKey ).hexEncode().toString() );
        } catch( Exception e ) {
			setErrorDesc( String.format( "Error in makeRequestData : %s", e.toString() ) );
            return CODE_ENC_KEY_ERROR;
        } 
		
		// Random Key로 SEED CBC 암호화
        byte[] encryptMessageStream = null;
        try {
        	// The same 0 argument is passed on decryption in parseResponseData, so both calls must
        	// keep the same key bytes and value.
        	encryptMessageStream = ServiceCrypto.encryptWithSeedKey( randomKey, 0, messageStream );
			System.out.println( logPrefix + "EncMessage : " + new ByteArray(encryptMessageStream).hexEncode().toString() );
		} catch( Exception e ) {
			setErrorDesc( String.format( "Error in makeRequestData : %s", e.toString() ) );
            return CODE_ENC_MESSAGE_ERROR;
		}

		// Request Message Object 생성 및 Encoding
		try {
			// The sequence object is reused, so it is reset to drop the nonce and payload before
			// the three outer items go in.
			message.reset();
			message.addString( cipherAlgorithm );
			message.addBytes( encryptRandomKey );
			message.addBytes( encryptMessageStream );
			requestData = message.encode().getBytes();
			System.out.println( logPrefix + "RequestData : " + new ByteArray( requestData).hexEncode().toString() );
		} catch( Exception e ) {
			setErrorDesc( String.format( "Error in MakeRequestData : %s", e.toString() ) );
			return CODE_BUILD_REQUEST_ERROR;
		}
		
		return CODE_OK;
	}
	
	public int parseResponseData( byte[] responseData ) {
		// Cleared so that a failed parse leaves getResData null; resCode is not reset here.
		resData = null;
		
		OctetStringSequence message = new OctetStringSequence();
		ByteArray messageStream = new ByteArray( responseData );
		
		System.out.println(logPrefix + "ResponseData : "  + messageStream.hexEncode().toString() );
		
		int result = 0;
		try {
			result = message.parse( messageStream );
		} catch( Exception e ) {
			setErrorDesc( String.format( "Error in parseResponseData : %s", e.toString() ) );
			return CODE_PARSE_RESPONSE_ERROR;
		}

		// 시퀀스로 파싱되지 않으면 파싱 결과를 응답 코드로, 응답 전체를 응답 데이터로 설정
		if( result != 0 ) {
			resCode = result;
			resData = messageStream.getBytes();
			return CODE_OK;
		}

		// A well-formed reply holds exactly one item, the encrypted body.
		if( message.size() != 1 ) {
			setErrorDesc( String.format( "Error in parseResponseData : %s", "count(" + message.size() + ")" ) );
			return CODE_PARSE_RESPONSE_ERROR;
		}

		ByteArray byteArray = message.getItem( 0 );
		System.out.println(logPrefix + "EncMessage : "  + byteArray.hexEncode().toString() );

		byte[] decryptData = null;
		try {
			// Needs the randomKey that init set on this same instance, which is the key sent in
			// the request.
			decryptData = ServiceCrypto.decryptWithKeySeedKey( randomKey, 0, byteArray.getBytes() );
			System.out.println(logPrefix + "ResponseMessage : "  + new ByteArray( decryptData ).hexEncode().toString() );
		} catch( Exception e ) {
			setErrorDesc( String.format( "Error in parseResponseData : %s", e.toString() ) );
			return CODE_DECRYPT_ERROR;
		}

		ByteArray decryptDataBytes = new ByteArray( decryptData );

		try {
			message.reset();
			result = message.parse( decryptDataBytes );
		} catch( Exception e ) {
			setErrorDesc( String.format( "Error in parseResponseData : %s", "Parse Response Message" ) );
			return CODE_PARSE_MESSAGE_ERROR;
		}
		if( result != 0 ) {
			setErrorDesc( String.format( "Error in parseResponseData : %s", "Parse Response Message" ) );
			return CODE_PARSE_MESSAGE_ERROR;
		}

		// The decrypted body is {nonce, response code} or {nonce, response code, data}; any other
		// item count is rejected.
		if( ( message.size() !=  3 ) && ( message.size() !=  2 ) ) {
			setErrorDesc( String.format( "Error in parseResponseData : %s", "count(" + message.size() + ")" ) );
			return CODE_PARSE_MESSAGE_ERROR;
		}
		
		ByteArray requestNonce = message.getItem( 0 );
		ByteArray responseCode = message.getItem( 1 );
		// With only two items, resData ends up as this empty array instead of null.
		ByteArray responseDataBytes = new ByteArray("".getBytes());
		
		if (message.size() == 3) 
			responseDataBytes = message.getItem( 2 );
		
		System.out.println(logPrefix + "RequestNonce : "  + requestNonce.hexEncode().toString() );
		System.out.println(logPrefix + "ResCode : "  + responseCode.hexEncode().toString() );
		System.out.println(logPrefix + "ResData : "  + responseDataBytes.hexEncode().toString() );
		
		System.out.println(logPrefix + "ClientNonce : "  + new ByteArray(clientNonce).hexEncode().toString() );
		// A nonce that differs from the one sent rejects the reply, which ties the reply to this
		// request.
		if( ! Arrays.equals( requestNonce.getBytes(), clientNonce ) ) {
			setErrorDesc( String.format( "Error in parseResponseData : %s", "Not Equal ClientNonce" ) );
			return CODE_NONCE_MISMATCH;
		}
		
		
		// Integer.parseInt failures are not caught here, so a non-numeric code item leaves the
		// method as a NumberFormatException, with resData still null.
		resCode = Integer.parseInt(responseCode.toString());
		resData = responseDataBytes.getBytes();
		return CODE_OK;
	}

}
