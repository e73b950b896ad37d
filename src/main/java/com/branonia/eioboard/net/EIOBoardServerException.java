package com.branonia.eioboard.net;

public class EIOBoardServerException extends Exception {
	
	/**
	 * Callers compare this with the codes in use: 0, 100, 204, 300, 408 and 882.
	 */
	private int errorCode;
	
	public EIOBoardServerException(String message, int errorCode){
		super(message);
		this.errorCode = errorCode;
	}//end constructor
	
	public int getErrorCode(){
		return this.errorCode;
	}//end getErrorCode
	
}//end class EIOBoardServerException
