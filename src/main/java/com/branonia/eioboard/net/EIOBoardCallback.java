package com.branonia.eioboard.net;

/**
 * Allows caller to define callback methods and holds the
 * NetworkTask the callback is attached to.
 *
 */
public abstract class EIOBoardCallback {

	public abstract void onCallbackComplete(Object returnObject);
	public abstract void onCallbackError(EIOBoardServerException e);
	
	private NetworkTask embededTask;
	
	/**
	 * Called on the worker thread with the parsed result before onCallbackComplete runs; default
	 * does nothing.
	 */
	public void onCallbackAsync(Object returnObject){
		
	}//end onCallbackAsync
	
	public NetworkTask getEmbededTask(){
		return this.embededTask;
	}//end getEmbededTask
	
	public void setEmbededTask(NetworkTask thisTask){
		this.embededTask = thisTask;
	}//end setEmbededTask
	
}//end EIOBoardCallback
