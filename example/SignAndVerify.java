/*
 * Runs a command-line round trip that signs a data file with the keystore key through
 * SelfIssuedCert. It then checks that signature through FirmbankCert three ways: against a
 * certificate, against a Base64 bare public key and against a hex bare public key. Each step
 * prints its result, and the run stops early only if signing fails.
 */
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import com.meltara.b2b.B2BResult;
import com.meltara.b2b.FirmbankCert;
import com.meltara.b2b.SelfIssuedCert;

// Usage: java -cp target/classes example/SignAndVerify.java KEYSTORE PASSWORD CERT DATAFILE
public class SignAndVerify {

	/**
	 * The error message is appended only when one is set, so a clean call prints a line such as
	 * "FirmbankCert.initCert: code 0".
	 */
	static void print(String call, B2BResult result){
		System.out.println(call + ": code " + result.getResultCode() + (result.getErrorMsg() == null ? "" : ", " + result.getErrorMsg()));
	}

	public static void main(String[] args) throws Exception{
		byte[] data = Files.readAllBytes(Path.of(args[3]));
		byte[] cert = Files.readAllBytes(Path.of(args[2]));

		print("SelfIssuedCert.initCert", SelfIssuedCert.initCert(Files.readAllBytes(Path.of(args[0])), args[1].toCharArray()));
		B2BResult signed = SelfIssuedCert.signature(data);
		print("SelfIssuedCert.signature", signed);
		// Without a signature there is nothing to encode or verify, so the later steps are
		// skipped.
		if(signed.getResultCode() != 0){
			return;
		}
		String sign = Base64.getEncoder().encodeToString(signed.getResultData());
		System.out.println("signature: " + sign);

		print("FirmbankCert.initCert", FirmbankCert.initCert(cert));
		print("FirmbankCert.verifySignatureByCert", FirmbankCert.verifySignatureByCert(data, sign));

		// the bare PKCS#1 key: the certificate's key less its 22-byte X.509 header
		byte[] key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)).getPublicKey().getEncoded();
		key = Arrays.copyOfRange(key, 22, key.length);

		print("FirmbankCert.initPublicKey", FirmbankCert.initPublicKey(Base64.getEncoder().encodeToString(key)));
		print("FirmbankCert.verifySignatureByPubKey", FirmbankCert.verifySignatureByPubKey(data, sign));
		// Each public-key init is followed by its own verify call, so both encodings of the same
		// bare key are checked in turn.
		print("FirmbankCert.initPublicKey2", FirmbankCert.initPublicKey2(HexFormat.of().formatHex(key)));
		print("FirmbankCert.verifySignatureByPubKey", FirmbankCert.verifySignatureByPubKey(data, sign));
	}
}
