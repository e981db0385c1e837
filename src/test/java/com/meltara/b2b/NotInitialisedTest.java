package com.meltara.b2b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Runs in a JVM of its own (surefire's reuseForks false): nothing is initialised there
public class NotInitialisedTest {

	@Test
	public void callsBeforeInitAnswerNotInitialised(){
		byte[] data = "data".getBytes();
		assertEquals(2, SelfIssuedCert.signature(data).getResultCode());
		assertEquals(2, FirmbankCert.verifySignatureByCert(data, "c2lnbg==").getResultCode());
		assertEquals(2, FirmbankCert.verifySignatureByPubKey(data, "c2lnbg==").getResultCode());
	}
}
