// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): an engine error. The stand-in
// engines never raise one.
package com.iflytek.cloud;

public class SpeechError {
	private int errorCode;
	private String description;

	public SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}
