package com.branonia.eioboard.net;

import com.branonia.eioboard.da.DAEncryption;
import com.branonia.eioboard.utils.Logging;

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
 * Represents the connection to the EIOBoard server.
 */
public class EIOBoardServer {
	
	private String URL = "http://www.board-host.example/WebService/Service.asmx";
	private String NAMESPACE = "EIOBoardWebService";
	private DAEncryption encryption = new DAEncryption();
	private String mHostName;
	private String mServicePath;
	private int mPort = 443;
	private boolean useSSL = false;
	
	/**
	 * Used when establishing a server connection with
	 * a different base URL.
	 * @param url the base_url to establish a connection to.
	 */
	public EIOBoardServer(String url){
		this.base_url = url;
		this.URL = url+"/WebService/Service.asmx";
		this.useSSL = this.URL.startsWith("https://");
		if(this.useSSL){
			this.mHostName = this.URL.replace("https://", "");//hostname + service path
			this.mServicePath = this.mHostName.substring(this.mHostName.indexOf('/'),this.mHostName.length());//now service path
			this.mHostName = this.mHostName.substring(0,this.mHostName.indexOf('/'));//now hostname
			if(this.mHostName.indexOf(':')!=-1){//an explicit port follows the hostname
				this.mPort = Integer.parseInt(this.mHostName.substring(this.mHostName.indexOf(':')+1));
				this.mHostName = this.mHostName.substring(0,this.mHostName.indexOf(':'));
			}
		}
	}//end constructor
	
	private String base_url;
	
	/**
	 * Runs the call on a NetworkTask, which always encrypts; the task is returned so the caller
	 * can cancel it.
	 */
	public NetworkTask callMethodAsync(String method, Map<String, Object> properties, Class returnClass, EIOBoardCallback callback){
		Logging.trackBreadcrumb("EIOBoardServer.callMethodAsync()");
		NetworkCall nCall = new NetworkCall(method, properties);
		NetworkTask nTask = new NetworkTask(returnClass,NAMESPACE, URL, this.encryption, callback);
		nTask.execute(new NetworkCall[]{nCall});
		return nTask;
	}//end callMethodAsync
	
	/**
	 * EIOBoardServer.callMethod()
	 * When anything in the mobile app calls EIOBoard for some information.
	 * 
	 * @param method The API method to query
	 * @param properties Map of key/value pairs for properties
	 * @param returnClass Type of class the server should return
	 */
	public void callMethod(String method, Map<String, Object> properties, Class returnClass){
		// Encrypted, and with no callback, so the result and any error are discarded.
		callMethod(method,properties,returnClass,null);
	}//end callMethod

	/**
	 * EIOBoardServer.callMethod()
	 * When anything in the mobile app calls EIOBoard for some information.
	 * This is the same as callMethod(method, properties, returnClass) except
	 * that all data is encrypted and the result is passed to the callback.
	 */
	public void callMethod(String method, Map<String, Object> properties, Class returnClass, EIOBoardCallback callback){
		callMethod(method,properties,returnClass,true,callback);
	}//end callMethod
	
	/**
	 * The "main" method use when the application needs to call out to the internet.
	 * @param method 			String of method to call
	 * @param properties		Properties with all input data in the soap object
	 * @param returnClass		Which class should be returned
	 * @param encrypted			Whether the call data is encrypted
	 * @param callback			Receives the result or the error
	 */
	public void callMethod(String method, Map<String, Object> properties, Class returnClass, boolean encrypted,EIOBoardCallback callback) {
		//start a soap object with the proper method
		Logging.trackBreadcrumb("EIOBoardServer.callMethod()");//provide a little more insight about calls
		
		// Runs synchronously on the calling thread; on Android's main thread the network call
		// throws and is reported as error 408.
		SoapObject request = new SoapObject(NAMESPACE, method);
		 
	    //populate the soap object with property/value pairs
		for (String key : properties.keySet()) {
			try {
				// A null value or a failing encryption throws here and that property is skipped
				// silently.
				String thisVal = properties.get(key).toString();
				if(encrypted){
					thisVal = this.encryption.encryptString(properties.get(key).toString());
				}//end if
				request.addProperty(key, thisVal);
			} catch (Exception e) {
				continue;
			}//catch
		}
	    
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
	    envelope.setOutputSoapObject(request);
	    // The service is an ASP.NET .asmx endpoint; this makes ksoap2 format the request the way
	    // such services expect.
	    envelope.dotNet = true;
	    
	    //create the new retrieval service
	    
	    Transport transportSE=null;
	    if(!useSSL){
	    	transportSE = new HttpTransportSE(URL);
	    }
	    else{
	    	// Port 443 unless the URL names one, and the same 20 s timeout as the HTTP transport's default.
	    	transportSE = new HttpsTransportSE(mHostName, mPort, mServicePath, 20000);
	    }
	    transportSE.debug = false;
	    
	    // SSLException is caught before the general case to report code 300 instead of 408.
	    try {
	    	// The SOAPAction header is the namespace, a slash and the method name.
	    	transportSE.call(NAMESPACE+"/"+method, envelope);
	    } catch(SSLException s){
	    	if(callback!=null) callback.onCallbackError(new EIOBoardServerException("Error establishing SSL connection:\n EIOBoard requires a trusted SSL Certificate.",300));
	    	return;
	    }catch (Exception e) { 
	    	if(callback!=null) callback.onCallbackError(new EIOBoardServerException("Unable to communicate with the server", 408));
	    	return;
	    }
	    
	    SoapPrimitive rawsoap;
	    try {
	    	 rawsoap = (SoapPrimitive) envelope.getResponse();
	    } catch(SoapFault soapFault){
	    	if(callback!=null) callback.onCallbackError(new EIOBoardAPIException(soapFault.getMessage(), 204, method));
	    	return;
	    }
	    try {
	    	// setup the persister and try to return the persisted object
	    	String rawStr = rawsoap.getValue().toString();
	    	// Unencrypted responses skip deserialization and hand the raw string to the callback;
	    	// returnClass is then unused.
	    	if(encrypted){
		    	rawStr = this.encryption.decryptString(rawStr);
		    	
		    	Serializer persister = new Persister(new AnnotationStrategy());
			    // A non-strict read lets the XML carry elements returnClass does not map.
			    Object obj = persister.read(returnClass, rawStr, false);
			    if(callback!=null) callback.onCallbackComplete(obj);
	    	}//end if
	    	else{
	    		//just get the string otherwise
	    		if(callback!=null) callback.onCallbackComplete(rawStr);
	    	}//end else 
	    } catch(Exception e){
	    	if(callback!=null) callback.onCallbackError(new EIOBoardAPIException("Unexpected return format.", 882, method));
	    }//end catch
	}//end callMethod
	
	public String getBase_url(){
		return this.base_url;
	}//end getBase_url

	
}//end EIOBoardServer class
