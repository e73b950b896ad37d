package com.branonia.eioboard.net;

import android.os.AsyncTask;
import android.util.Log;

import com.branonia.eioboard.da.DAEncryption;

import java.util.Map;

import javax.net.ssl.SSLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * The background result is the parsed object, an EIOBoardServerException returned as a value, or
 * null; onPostExecute sorts them on the main thread.
 */
public class NetworkTask extends AsyncTask<NetworkCall, Void, Object> {
	
	private Class mReturnClass;
	private String mNamespace;
	private EIOBoardCallback mCallback;
	private String mURL;
	private DAEncryption mEncryption;
	private String mHostName;//for use with SSL
	private String mServicePath;//for use with SSL
	private int mPort = 443;//for use with SSL
	private boolean useSSL = false;
	
	public NetworkTask(Class returnClass, String Namespace, String URL,DAEncryption encryption, EIOBoardCallback callback){
		this.mNamespace = Namespace;
		this.mURL = URL;
		this.mEncryption = encryption;
		this.mCallback = callback;
		// Lets the callback reach this task, e.g. to cancel it.
		if(this.mCallback!=null)
			this.mCallback.setEmbededTask(this);;
		this.mReturnClass = returnClass;
		this.useSSL = this.mURL.startsWith("https://");
		if(this.useSSL){
			this.mHostName = this.mURL.replace("https://", "");//hostname + service path
			this.mServicePath = this.mHostName.substring(this.mHostName.indexOf('/'),this.mHostName.length());//now service path
			this.mHostName = this.mHostName.substring(0,this.mHostName.indexOf('/'));//now hostname
			if(this.mHostName.indexOf(':')!=-1){//an explicit port follows the hostname
				this.mPort = Integer.parseInt(this.mHostName.substring(this.mHostName.indexOf(':')+1));
				this.mHostName = this.mHostName.substring(0,this.mHostName.indexOf(':'));
			}
		}
	}//end constructor
	
	@Override
    protected Object doInBackground(NetworkCall... nCall) {
		// Only the first call passed to execute is used.
		NetworkCall thisCall = nCall[0];
		
		Object returnObj = null;
		try{
			String method = thisCall.getMethod();
			Map<String, Object> properties = thisCall.getParameters();
			
			//start a soap object with the proper method
			SoapObject request = new SoapObject(this.mNamespace, method);
			 
		    //populate the soap object with property/value pairs
			for (String key : properties.keySet()) {
				try {
					String thisVal = properties.get(key).toString();
					// Parameters are always encrypted here, unlike EIOBoardServer.callMethod with
					// encrypted false.
					thisVal = this.mEncryption.encryptString(properties.get(key).toString());
					request.addProperty(key, thisVal);
				} catch (Exception e) {
					continue;
				}//catch
			}
		    // Checked between steps so a cancelled task stops before the next network or parse
		    // step.
		    if(isCancelled()) return null;
		    
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		    envelope.setOutputSoapObject(request);
		    envelope.dotNet = true;
		    //create the new retrieval service
		    
		    Transport transportSE;
		    if(!this.useSSL){
		    	transportSE = new HttpTransportSE(this.mURL);
		    }
		    else{
		    	// The same 20 s timeout as the HTTP transport's default
		    	transportSE = new HttpsTransportSE(this.mHostName, this.mPort, this.mServicePath, 20000);
		    }
		    transportSE.debug = false;
		    
		    try {
		    	transportSE.call(this.mNamespace+"/"+method, envelope);
		    } catch(SSLException s){
		    	// Errors are returned rather than thrown so they reach onPostExecute.
		    	return new EIOBoardServerException("Error establishing SSL connection:\n EIOBoard requires a trusted SSL Certificate.",300);
		    }catch (Exception e) { 
		    	return new EIOBoardServerException("Unable to communicate with the server", 408);
		    }
		    
		    if(isCancelled()) return null;
		    
		    SoapPrimitive rawsoap=null;
		    try {
		    	 rawsoap = (SoapPrimitive) envelope.getResponse();
		    } catch(SoapFault soapFault){
		    	return new EIOBoardAPIException(soapFault.getMessage(), 204, method);
		    }
		    // setup the persister and try to return the persisted object
		    Serializer persister = new Persister(new AnnotationStrategy());
		    try {
		    	String rawStr = rawsoap.getValue().toString();
		    	//decrypt it: EVERYTHINNGGGG
		    	rawStr = this.mEncryption.decryptString(rawStr);
				returnObj = persister.read(this.mReturnClass, rawStr, false);
			    if(isCancelled()) return null;
			    // Runs on the worker thread, before onCallbackComplete runs on the main thread.
			    if(this.mCallback!=null) mCallback.onCallbackAsync(returnObj);
		    } catch(Exception e){
		    	return new EIOBoardAPIException("Unexpected return format: "+e.getMessage(), 882, method);
		    }
		}//end try
		catch(Exception e){
			// Any other failure, such as an answer that is not a primitive, reaches the callback as an error.
			returnObj = new EIOBoardAPIException("Unexpected return format: "+e.getMessage(), 882, thisCall.getMethod());
		}//end catch
		
		return returnObj;
    }//end doInBackground

    @Override
    public void onPostExecute(Object returnObj) {
        if(returnObj == null || this.mCallback == null || isCancelled()) return;
        // Exact class match; any other result is cast to EIOBoardServerException, and a failed
        // cast or a throwing callback is swallowed.
        if(returnObj.getClass()==this.mReturnClass){
        	try{
        		this.mCallback.onCallbackComplete(returnObj);
        	}//end try
        	catch(Exception e){
        		//no callback can be defined
        	}//end catch
        }//end if
        else{
        	try{
	        	this.mCallback.onCallbackError((EIOBoardServerException) returnObj);
        	}
        	catch (Exception e) {
        		//no callback to be made
			}//end catch
        }//end else
    }//end onPostExecute

    /**
     * After cancel, Android calls this instead of onPostExecute; the callback is not told.
     */
    @Override
    public void onCancelled(Object result) {
    	Log.d("EIOBoard","Network task "+this.hashCode()+" aborted...");
    }//end onCancelled
	
}//end NetworkTask
