/*
 * Parses a response buffer into a 22-byte identifier string, an input block, an attribute code, a
 * result byte and a 64-byte signature. decode leaves every field unchanged when the buffer is null
 * or too short. The attribute code at offset 38 decides how many bytes join the input block.
 */
package com.quanetia.android.biometric.module.idcard.checkResult;

public class CheckAttribResult {
    private String strSamid = "";
    private byte[] dataIn = new byte[16];
    private byte[] sign = new byte[64];
    private byte result = 0;
    private byte attrCode = 0;

	public String getSamid(){
		return strSamid;
	}
	
	public byte[] getDataIn(){
		return dataIn;
	}
	
	public byte getAttrCode(){
		return attrCode;
	}
	
	public byte[] getSign(){
		return sign;
	}
	
	public byte getResult(){
		return result;
	}
	
	public void decode(byte[] buffer){
		if (buffer == null || buffer.length < 39) {
			return;
		}
		// Code 0x02 needs 41 bytes before the result byte, plus 1+64, for 106 in all; other codes
		// need 55+1+64 = 120.
		int requiredLength = (0x02 == buffer[38]) ? (41 + 1 + 64) : (55 + 1 + 64);
		if (buffer.length < requiredLength) {
			return;
		}
		strSamid = new String(buffer, 0, 22);
		
		System.arraycopy(buffer, 22, dataIn, 0, 16);
		
		int startIndex = 38;
		attrCode = buffer[startIndex]; 
		if (0x02 == attrCode) {
			dataIn = java.util.Arrays.copyOf(dataIn, 16 + 3);
			System.arraycopy(buffer, 38, dataIn, 16, 3);
			startIndex = 41;
		}
		else {
			dataIn = java.util.Arrays.copyOf(dataIn, 16 + 17);
			System.arraycopy(buffer, 38, dataIn, 16, 17);
			startIndex = 55;
		}

		result = buffer[startIndex++];
		System.arraycopy(buffer, startIndex, sign, 0, 64);

	}
}
