package com.branonia.eioboard.net;

public class EIOBoardAPIException extends EIOBoardServerException {
	
	/**
	 * Name of the API method whose call or response failed.
	 */
	private String method;
	
	public EIOBoardAPIException(String message, int errorCode, String method){
		super(message,errorCode);
		this.method = method;
	}//end constructor
	
	public String getMethod(){
		return this.method;
	}//end getMethod
	
}//end class EIOBoardAPIException
