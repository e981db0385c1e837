/*
 * Loads one private key from a password-protected key store into a static field and produces
 * SHA1withRSA signatures with it. initCert must succeed before signature, otherwise signing
 * returns code 2; the other codes are 0 success, 1 bad input and 9 exception. initCert is
 * synchronized and signature is not, and each successful load replaces the key used by later
 * calls.
 */
package com.meltara.b2b;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

public class SelfIssuedCert {

	private static PrivateKey key = null;
	
	public static synchronized B2BResult initCert(byte[] bPFXFile, char[] nPassword){

		B2BResult b2bResult = new B2BResult();

		if((bPFXFile == null)||(bPFXFile.length == 0)||(nPassword == null)||(nPassword.length == 0))
		{
			b2bResult.setResultCode(1);
			b2bResult.setErrorMsg("Invalid input params");
			return b2bResult;
		}
		
		ByteArrayInputStream bcertin = null;
		
		try{
			KeyStore inputKeyStore = KeyStore.getInstance("JKS");
			
			bcertin = new ByteArrayInputStream(bPFXFile);
			// The same password opens the store and then recovers the key entry below.
			inputKeyStore.load(bcertin, nPassword);
			
			// Uses the key of the first alias in the store
			String alias = inputKeyStore.aliases().nextElement();
			
			// An empty store makes nextElement throw, reported as code 9; key is assigned only
			// after getKey and the cast succeed, so a failed load keeps the earlier key.
			key = (PrivateKey)inputKeyStore.getKey(alias, nPassword);
			
			b2bResult.setResultCode(0);
		}
		catch (Exception e){
			
			b2bResult.setResultCode(9);
			b2bResult.setErrorMsg(e.getMessage());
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

	public static B2BResult signature(byte[] bData){

		B2BResult b2bResult = new B2BResult();

		if((bData == null)||( bData.length == 0))
		{
			b2bResult.setResultCode(1);
			b2bResult.setErrorMsg("Invalid input params");
			return b2bResult;
		}
		
		if (key == null){
			b2bResult.setResultCode(2);
			b2bResult.setErrorMsg("Private key is not set");
			return b2bResult;
		}
		
		try{
			Signature sig = Signature.getInstance("SHA1WithRSA");
			sig.initSign(key);
			sig.update(bData);
			
			// The raw signature bytes go into resultData without Base64 encoding, so a caller
			// passing them to a verifier that takes Base64 text must encode them first.
			byte[] bResult = sig.sign();
			b2bResult.setResultCode(0);
			b2bResult.setResultData(bResult);
		}
		catch (Exception e)
		{
			b2bResult.setResultCode(9);
			b2bResult.setErrorMsg(e.getMessage());
		}
		
		return b2bResult;
	}
	
}
