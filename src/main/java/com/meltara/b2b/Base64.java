package com.meltara.b2b;

public class Base64 {

	// MIME decoder: skips the line breaks of wrapped Base64 text
	public static byte[] decode(String sData){
		return java.util.Base64.getMimeDecoder().decode(sData);
	}
}
