/*
 * Holds a call's outcome: a code that callers compare with 0 for success, an optional error
 * message, and output bytes such as a signature.
 */
package com.meltara.b2b;

public class B2BResult {

	private int resultCode;
	private String errorMsg;
	private byte[] resultData;

	public int getResultCode(){
		return resultCode;
	}

	public void setResultCode(int resultCode){
		this.resultCode = resultCode;
	}

	public String getErrorMsg(){
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg){
		this.errorMsg = errorMsg;
	}

	public byte[] getResultData(){
		return resultData;
	}

	public void setResultData(byte[] resultData){
		this.resultData = resultData;
	}
}
