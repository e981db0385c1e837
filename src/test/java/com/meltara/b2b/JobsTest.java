/*
 * Exercises signing with SelfIssuedCert and verifying with FirmbankCert against key files on the
 * classpath, checking the result code of each call. The @Before method loads the firm.jks signing
 * key and the firm.cer certificate before every test. The tests expect 0 on success, 1 for empty
 * input, 3 for a signature that does not match, and 9 when key material is rejected.
 */
package com.meltara.b2b;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Before;
import org.junit.Test;

public class JobsTest {

	/**
	 * This fixed message is what gets signed, and the tamper test changes only the amount in it.
	 */
	private static final byte[] DATA = "pay 100 EUR to 123".getBytes();
	private static final char[] PASSWORD = "secret".toCharArray();

	private static byte[] resource(String name) throws Exception{
		// The leading slash resolves the name from the classpath root, not from this class's
		// package.
		try(InputStream in = JobsTest.class.getResourceAsStream("/" + name)){
			return in.readAllBytes();
		}
	}

	// the bank's bare PKCS#1 key: the certificate's key less its 22-byte X.509 header
	private static byte[] bareKey() throws Exception{
		byte[] encoded = CertificateFactory.getInstance("X.509").generateCertificate(
			new ByteArrayInputStream(resource("firm.cer"))).getPublicKey().getEncoded();
		return Arrays.copyOfRange(encoded, 22, encoded.length);
	}

	private static String sign(byte[] data){
		B2BResult result = SelfIssuedCert.signature(data);
		// The error message becomes the assertion message, so a failed signing shows its reason.
		assertEquals(result.getErrorMsg(), 0, result.getResultCode());
		return java.util.Base64.getEncoder().encodeToString(result.getResultData());
	}

	@Before
	public void init() throws Exception{
		assertEquals(0, SelfIssuedCert.initCert(resource("firm.jks"), PASSWORD).getResultCode());
		assertEquals(0, FirmbankCert.initCert(resource("firm.cer")).getResultCode());
	}

	@Test
	public void signAndVerifyByCert(){
		assertEquals(0, FirmbankCert.verifySignatureByCert(DATA, sign(DATA)).getResultCode());
	}

	@Test
	public void verifyByBase64PublicKeyWithWrappedSignature() throws Exception{
		assertEquals(0, FirmbankCert.initPublicKey(java.util.Base64.getEncoder().encodeToString(bareKey())).getResultCode());
		// This signature is encoded without sign(), using the MIME encoder, which breaks the text
		// into 76-character lines, so the test expects verification to accept wrapped Base64.
		String wrapped = java.util.Base64.getMimeEncoder().encodeToString(SelfIssuedCert.signature(DATA).getResultData());
		assertEquals(0, FirmbankCert.verifySignatureByPubKey(DATA, wrapped).getResultCode());
	}

	@Test
	public void verifyByHexPublicKey() throws Exception{
		assertEquals(0, FirmbankCert.initPublicKey2(HexFormat.of().formatHex(bareKey())).getResultCode());
		assertEquals(0, FirmbankCert.verifySignatureByPubKey(DATA, sign(DATA)).getResultCode());
	}

	@Test
	public void emptyInputIsInvalid(){
		assertEquals(1, SelfIssuedCert.initCert(new byte[0], PASSWORD).getResultCode());
		assertEquals(1, SelfIssuedCert.signature(new byte[0]).getResultCode());
		assertEquals(1, FirmbankCert.verifySignatureByCert(DATA, "").getResultCode());
		// Empty data with a valid signature still counts as invalid input rather than as a
		// mismatch.
		assertEquals(1, FirmbankCert.verifySignatureByPubKey(new byte[0], sign(DATA)).getResultCode());
	}

	@Test
	public void tamperedDataOrOtherKeyDoesNotMatch() throws Exception{
		assertEquals(3, FirmbankCert.verifySignatureByCert("pay 900 EUR to 123".getBytes(), sign(DATA)).getResultCode());
		// Swapping in another signing key yields signatures that firm.cer does not match, and
		// @Before restores firm.jks for the next test.
		assertEquals(0, SelfIssuedCert.initCert(resource("other.p12"), PASSWORD).getResultCode());
		assertEquals(3, FirmbankCert.verifySignatureByCert(DATA, sign(DATA)).getResultCode());
	}

	@Test
	public void badKeyMaterialIsAnException() throws Exception{
		// A wrong keystore password, and inputs the test expects to be rejected as certificates or
		// keys, all answer 9.
		assertEquals(9, SelfIssuedCert.initCert(resource("firm.jks"), "wrong".toCharArray()).getResultCode());
		assertEquals(9, FirmbankCert.initCert("junk".getBytes()).getResultCode());
		assertEquals(9, FirmbankCert.initPublicKey("anVuaw==").getResultCode());
		assertEquals(9, FirmbankCert.initPublicKey2("6a756e6b").getResultCode());
	}
}
