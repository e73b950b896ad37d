package com.branonia.eioboard.net;

import java.util.Map;

/**
 * Allows us to pass around all the information needed
 * to make the call to the server.
 *
 */
public class NetworkCall {
	private String mMethod;
	private Map<String, Object> mParameters;
	
	public NetworkCall(String method, Map<String, Object> parameters){
		this.mMethod = method;
		// The map is held by reference, so later changes before the task reads it are sent.
		this.mParameters = parameters;
	}//end constructor
	
	public String getMethod(){
		return this.mMethod;
	}//end getMethod
	
	public Map<String, Object> getParameters(){
		return this.mParameters;
	}//end getParameters
	
}//end NetworkCall
