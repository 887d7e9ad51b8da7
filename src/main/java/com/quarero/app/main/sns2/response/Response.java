/*
 * Base response holding the server's success flag, error code and error message. isSuccessful
 * returns only the flag, so a caller reads the error fields on failure.
 */
package com.quarero.app.main.sns2.response;

public class Response {
	/** 返回的数据是否成功 */
	public boolean returnSuccess;
	/** 返回的错误编码--ErrCode */
	public String returnErrCode;
	/** 返回的错误信息 */
	public String returnErrMsg;

	/**
	 * 请求数据是否成功
	 */
	public boolean isSuccessful() {
		return returnSuccess;
	}

	@Override
	public String toString() {
		return "Response{" + "returnSuccess=" + returnSuccess + ", returnErrCode='" + returnErrCode + '\''
				+ ", returnErrMsg='" + returnErrMsg + '\'' + '}';
	}
}
