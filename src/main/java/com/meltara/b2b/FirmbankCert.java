/*
 * Holds one process-wide X.509 certificate and one RSA public key in static fields and checks
 * SHA1withRSA signatures against them. An init method must run first: initCert fills cert, while
 * initPublicKey and initPublicKey2 fill pubKey from Base64 or hex text by putting the fixed header
 * bytes in front so KeyFactory can read them as an X.509 key spec. The verify methods then read
 * those fields and report through B2BResult codes: 0 verified, 1 bad input, 2 not initialised, 3
 * signature mismatch, 9 exception. The init methods are synchronized on the class; the verify
 * methods are not.
 */
package com.meltara.b2b;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

public class FirmbankCert {

	private static RSAPublicKey pubKey = null;
	private static Certificate cert = null;
	/**
	 * Fixed bytes put in front of the caller's key bytes by both public key init methods, so that
	 * the combined array is accepted by X509EncodedKeySpec; the caller supplies only what follows
	 * this header.
	 */
	private static byte[] bX509HEAD = {
		0x30,(byte)0x81,(byte)0x9F,0x30,0x0D,0x06,0x09,0x2A,(byte)0x86,0x48,(byte)0x86,(byte)0xF7,0x0D,0x01,0x01,0x01,0x05,0x00,0x03,(byte)0x81,(byte)0x8D,0x00
		};
	
	public static synchronized B2BResult initCert(byte[] bCert){

		B2BResult b2bResult = new B2BResult();
		ByteArrayInputStream bcertin = null;
		
		try{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			
			bcertin = new ByteArrayInputStream(bCert);
				
			// cert is assigned only after parsing succeeds, so a failed call leaves any earlier
			// certificate in place.
			cert = factory.generateCertificate(bcertin);
			b2bResult.setResultCode(0);
		}
		catch (Exception e){
			b2bResult.setResultCode(9);
			b2bResult.setErrorMsg(e.getMessage());
			// The finally block still closes the stream before this return takes effect.
			return b2bResult;
		}
		finally{
			
			if(bcertin != null)
			{
				try {
					bcertin.close();
				} 
				catch (IOException e) {
				}
				bcertin = null;
			}
		}
		
		return b2bResult;
	}

	public static synchronized B2BResult initPublicKey(String base64PubKey){
		
		B2BResult b2bResult = new B2BResult();
		
		try
		{
			 // A string that decodes to N bytes yields a spec of N plus the header length; both
			 // init methods write the same pubKey, so the last successful call decides which key
			 // is used to verify.
			 byte[] bPubKey = Base64.decode(base64PubKey);

			 int iPubKeyLen = bPubKey.length;
			 int iHeadLen = bX509HEAD.length;
			 byte[] b509PubKey = new byte[iPubKeyLen+iHeadLen];

			 System.arraycopy(bX509HEAD, 0, b509PubKey, 0, iHeadLen);
			 System.arraycopy(bPubKey, 0, b509PubKey, iHeadLen, iPubKeyLen);

			 KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			 X509EncodedKeySpec keySpec = new X509EncodedKeySpec(b509PubKey);
			 pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			 b2bResult.setResultCode(0);
		}
		catch (Exception e){
			b2bResult.setResultCode(9);
			b2bResult.setErrorMsg(e.getMessage());
		}
	
		return b2bResult;
	}

	public static synchronized B2BResult initPublicKey2(String x16PubKey){
		
		B2BResult b2bResult = new B2BResult();
		// A null string fails here, before the try, so it throws instead of returning code 9.
		int iKeyLen = x16PubKey.length();
		try
		{
			 // Two hex characters make one byte, so "0a1F" becomes {0x0A, 0x1F}; with an odd
			 // length such as 5 the array has 2 bytes and the loop bound skips the last character,
			 // while a non-hex pair throws NumberFormatException, caught below as code 9.
			 byte[] bPubKey = new byte[iKeyLen/2];

			 //Convert from hex encoding string to byte array
			 for (int i = 0; i+1 < iKeyLen; i = i+2)
			 {
				bPubKey[i/2] = (byte)Integer.parseInt(x16PubKey.substring(i, i+2), 16);
			 }

			 int iPubKeyLen = bPubKey.length;
			 int iHeadLen = bX509HEAD.length;
			 byte[] b509PubKey = new byte[iPubKeyLen+iHeadLen];

			 System.arraycopy(bX509HEAD, 0, b509PubKey, 0, iHeadLen);
			 System.arraycopy(bPubKey, 0, b509PubKey, iHeadLen, iPubKeyLen);

			 KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			 X509EncodedKeySpec keySpec = new X509EncodedKeySpec(b509PubKey);
			 pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			 b2bResult.setResultCode(0);
		}
		catch (Exception e){
			b2bResult.setResultCode(9);
			b2bResult.setErrorMsg(e.getMessage());
		}
		
		return b2bResult;

	}

	public static B2BResult verifySignatureByPubKey(byte[] bData,String sSign){
		
		B2BResult b2bResult = new B2BResult();
		// Empty data or an empty signature gives code 1 before the key is checked.
		if((bData == null)||(sSign == null)||(bData.length == 0)||(sSign.length() == 0))
		{
			b2bResult.setResultCode(1);
			b2bResult.setErrorMsg("Invalid input params");
			return b2bResult;
		}

		if(pubKey == null){
			b2bResult.setResultCode(2);
			b2bResult.setErrorMsg("Public key is not init");
			return b2bResult;
		}
		
		// The decode runs outside the try, so any exception it raises reaches the caller rather
		// than becoming code 9.
		byte[] bSign = Base64.decode(sSign);
		
		try
		{
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(bData);
				
			// A false result here gives code 3, kept apart from a malformed signature or key,
			// which throws and becomes code 9.
			boolean bResult = signature.verify(bSign);
			if(bResult)
			{
				b2bResult.setResultCode(0);
			}
			else
			{
				b2bResult.setResultCode(3);
				b2bResult.setErrorMsg("Signature verify fail");
			}
		}
		catch (Exception e)
		{
			b2bResult.setResultCode(9);
			b2bResult.setErrorMsg(e.getMessage());
			return b2bResult;
		}
		
		return b2bResult;
	}

	public static B2BResult verifySignatureByCert(byte[] bData,String sSign){
		
		B2BResult b2bResult = new B2BResult();
		if((bData == null)||(sSign == null)||(bData.length == 0)||(sSign.length() == 0))
		{
			b2bResult.setResultCode(1);
			b2bResult.setErrorMsg("Invalid input params");
			return b2bResult;
		}

		if(cert == null){
			b2bResult.setResultCode(2);
			b2bResult.setErrorMsg("Cert is not init");
			return b2bResult;
		}

		byte[] bSign = Base64.decode(sSign);
		
		try
		{
			Signature signatureChecker = Signature.getInstance("SHA1withRSA");

			// Initialising with the certificate makes Signature use that certificate's public key,
			// so this path does not depend on pubKey.
			signatureChecker.initVerify(cert);
			signatureChecker.update(bData);
				
			boolean bResult = signatureChecker.verify(bSign);
			if(bResult)
			{
				b2bResult.setResultCode(0);
			}
			else
			{
				b2bResult.setResultCode(3);
				b2bResult.setErrorMsg("Signature verify fail");
			}
		}
		catch (Exception e)
		{
			b2bResult.setResultCode(9);
		b2bResult.setErrorMsg(e.getMessage());
		}
		
		return b2bResult;

	}
}
