/*
 * Holds the signed-in user and the board data the app works from: statuses, groups, column
 * metadata, carriers, customer locations and version info. The object serializes to and from XML
 * with Simple XML. Most request methods put named stored-procedure parameters into a map, turn
 * them into one SQL string with SQLUtils.buildSP, and send it as "bytSQLString" to the server's
 * "SQLLoadData" method, naming the class the reply is parsed into; results come back through
 * EIOBoardCallback. One board is shared through a static instance, which getInstance can rebuild
 * from an encrypted cache file that saveToCache writes. Many requests read mCurrentUser, so a user
 * must be set by login or by the cache before they run.
 */
package com.branonia.eioboard.da;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.MarkerOptions;
import com.branonia.eioboard.EIOBoard;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.net.NetworkTask;
import com.branonia.eioboard.security.EBApplicationSecurity;
import com.branonia.eioboard.security.EBEncryption;
import com.branonia.eioboard.security.ExpiredException;
import com.branonia.eioboard.security.SecurityObject;
import com.branonia.eioboard.utils.GeneralUtils;
import com.branonia.eioboard.utils.Logging;
import com.branonia.eioboard.utils.SQLUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public class DABoard {
	/**
	 * The shared board. It is set by the constructor when saveInstanceState is true, and by
	 * reloadFromCache, which leaves it null when the cache cannot be read.
	 */
	private static DABoard instance;
	
	/**
	 * This element is required, so cache XML without a user fails to parse and reloadFromCache
	 * then wipes the cache.
	 */
	@Element
	public DAActiveUser mCurrentUser;
	
	/**
	 * Sys ids of the security objects granted to the user. checkSecurityObject searches this list,
	 * and while it is null that method allows nothing.
	 */
	@ElementList(required=false)
	public ArrayList<Integer> securityObjects;
	/**
	 * Required in the XML, and validateCacheIntegrity also requires it to be non-empty.
	 */
	@ElementList
	public ArrayList<DAStatus> statusList;
	/**
	 * Not annotated, so it is lost on every cache round trip.
	 */
	public DAUserList autoCompleteUserList;
	@ElementList(required=false)
	public ArrayList<DAGroup> groupList;
	@ElementList(required=false)
	public ArrayList<DAColumnFormat> columnFormats;
	@ElementList(required=false)
	public ArrayList<DAColumn> columns;
	@ElementList(required=false)
	public ArrayList<DAColumnCategory> columnCategories;
	@ElementList(required=false)
	public ArrayList<DAMobileCarrier> mobileCarriers;
	@Element(required=false)
	public DAVersionInfo versionInfo;
	@ElementList(required=false)
	public ArrayList<DACustomerLocation> customerLocations;
	@Element(required=false)
	public DAInterfaceVersion androidInterfaceInfo;
	@Element(required=false)
	public DAInterfaceVersion databaseInterfaceInfo;
	
	/**
	 * Used both to encrypt the cache file and to decrypt a stored password in loginCheck.
	 */
	private DAEncryption encryption = new DAEncryption();
	private EIOBoardServer server;
	/**
	 * Filled by validateMobileLicense. isPicturesLicensed uses its null state to tell whether the
	 * license has been checked yet.
	 */
	private EBApplicationSecurity ebas;
	
	//The min database version this application will be tested to work with
	private String minDatabaseVersion = "9.0.19";
	//The min system version this application will be tested to work with
	private String minSysVersion = "9.0.74";
	
	/**
	 * Used by Persister when it builds the board in reloadFromCache. It sets neither server nor
	 * the shared instance.
	 */
	public DABoard() {}
	public DABoard(EIOBoardServer server) {
		this(server, true);
	}
	
	/**
	 * Passing false lets a board talk to a server without replacing the shared instance.
	 */
	public DABoard(EIOBoardServer server, boolean saveInstanceState) {
		this.server = server;
		if (saveInstanceState)
			instance = this;
	}
	
	/**
	 * If no board exists yet, this loads one from the cache. reloadFromCache reads the file and
	 * invokes the callback before returning, so by the final return instance holds whatever that
	 * load left. It is null when there is no cache file or the file could not be read.
	 */
	public static DABoard getInstance() {
		if (instance != null) {
			return instance;
		}
		else {			
			reloadFromCache(EIOBoard.getInstance().getCacheDir(), new EIOBoardCallback() {
				public void onCallbackComplete(Object returnObject) {
					if (returnObject != null) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EIOBoard.getInstance());
						// With the "eio_caching" preference turned off, the board just loaded
						// stays in memory, but its file is deleted so the next cold start cannot
						// reuse it.
						if (!prefs.getBoolean("eio_caching", true))
							DABoard.clearCache(EIOBoard.getInstance().getCacheDir());
						
						// The server is not part of the cached XML, so it is rebuilt from the
						// "eio_server" preference. If that preference is unset, a fixed default
						// address is used.
						DABoard.getInstance().setServer(new EIOBoardServer(prefs.getString("eio_server", "https://www.appserver.example")));
					}
				}
				
				public void onCallbackError(EIOBoardServerException exception) {
					
				}
			});
			
			return instance;
		}
	}
	
	/**
	 * Only files are deleted. clearFolder empties subdirectories but keeps them, including the
	 * userpictures folder.
	 */
	public static void clearCache(File cacheDir) {
		Logging.trackBreadcrumb("DABoard.clearCache()");
		clearFolder(cacheDir);
	}
	
	/**
	 * Only checks that the file exists; the file may still fail to decrypt or parse in
	 * reloadFromCache.
	 */
	public static boolean hasCacheFile(File cacheDir) {
		File cacheFile = new File(cacheDir, "DABoardCache.xml");
		
		return cacheFile.exists();
	}
	
	/**
	 * This recursively walks through the caching directory and sums up the size of each file, returning it as bytes
	 * @param cacheDir
	 * @return
	 */
	public static long getCacheSize(File cacheDir) {
		return folderSize(cacheDir);
	}
	
	/**
	 * Sums file lengths, descending into subfolders. For example, a 100-byte file next to a
	 * subfolder holding a 50-byte file gives 150.
	 */
	public static long folderSize(File directory) {
	    long length = 0;
	    for (File file : directory.listFiles()) {
	        if (file.isFile())
	            length += file.length();
	        else
	            length += folderSize(file);
	    }
	    return length;
	}
	
	private static void clearFolder(File folder) {
		Logging.trackBreadcrumb("DABoard.clearFolder()");
		// Results of delete are ignored, so a file that cannot be removed is silently left behind.
		for (File f : folder.listFiles()) {
			if (f.isDirectory())
				clearFolder(f);
			else
				f.delete();
		}
	}
	
	/**
	 * Runs entirely on the calling thread. Exactly one callback is made on every path: the loaded
	 * board when it passes the integrity check, otherwise null.
	 */
	public static void reloadFromCache(File cacheDir, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.reloadFromCache()");
		File cacheFile = new File(cacheDir, "DABoardCache.xml");
		File userPictures = new File(cacheDir, "userpictures");
		
		// The userpictures folder is created even when no cache file exists, so later picture code
		// can rely on it.
		if (!userPictures.exists())
			userPictures.mkdirs();
		
		if (cacheFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(cacheFile);
				byte[] bytes = new byte[4096];
				String input = "";
				
		        int bytesRec;
		        // Reads 4096-byte chunks and appends each one, decoded with the platform charset,
		        // until read returns -1 at end of file.
		        while ((bytesRec = fis.read(bytes, 0, bytes.length)) != -1)
		        	input += new String(bytes, 0, bytesRec);
		        
		        fis.close();
		        
		        // The file holds the encrypted text written by saveToCache, so it must be
		        // decrypted before the XML can be parsed.
		        input = new DAEncryption().decryptString(input);
		        
				Serializer serializer = new Persister();
				
				instance = serializer.read(DABoard.class, input);
			} catch (Exception e) {
				// Any failure while reading, decrypting or parsing drops the board and deletes the
				// cache. A broken file is then not retried on the next start.
				instance = null; 
				callback.onCallbackComplete(null);
				
				if (cacheFile.exists())
					clearCache(cacheDir);
				
				return;
			}
			
			//Basic checks. If the cached DABoard is not valid, a refresh should be triggered
			if (instance.validateCacheIntegrity()) {
				callback.onCallbackComplete(instance);
			}
			else {
				// instance keeps the parsed board even though the caller receives null.
				callback.onCallbackComplete(null);
			}
		}
		else
			callback.onCallbackComplete(null);
	}
	
	/**
	 * Requires a non-empty status list, a user with a non-zero userSys, and a group list. The
	 * group list may be empty but must not be null.
	 */
	private boolean validateCacheIntegrity() {
		return
			statusList != null && !statusList.isEmpty() &&
			mCurrentUser != null && mCurrentUser.getUserSys() != 0 &&
			groupList != null
		;
	}

	/**
	 * This method will save the contents of this board to the cache directory specified
	 * @param cacheDir
	 */
	public void saveToCache(File cacheDir) {
		saveToCache(cacheDir, null);
	}
	
	/**
	 * Serializes to memory first, so a serialization error throws before the old cache file is
	 * opened and the file is left untouched.
	 */
	public void saveToCache(File cacheDir, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.saveToCache()");
		File cacheFile = new File(cacheDir, "DABoardCache.xml");
		Serializer serializer = new Persister();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		try {
			serializer.write(this, os);
			// The encrypted text is written with the platform charset, the same one
			// reloadFromCache decodes with.
			String encString = encryption.encryptString(os.toString());
			FileOutputStream fos = new FileOutputStream(cacheFile);
			
			fos.write(encString.getBytes());
			fos.close();
		} catch (Exception e) {
			// On failure the callback, if given, receives null and nothing more happens.
			if (callback != null)
				callback.onCallbackComplete(null);
			return;
		}
		
		// Reports the shared instance, which need not be this board when the board was built with
		// saveInstanceState false.
		if (callback != null)
			callback.onCallbackComplete(instance);
	}
	
	/**
	 * Compares the dotted parts numerically from the left; the first differing part decides.
	 * Example: local "1.2" and remote "1.10" compare 1 = 1, then 2 < 10, so the result is true.
	 * Comparing them as text would have ordered them the other way. A part that is not a number
	 * makes parseInt throw.
	 */
	public boolean hasNewVersion(String localVersion, String remoteVersion) {
		String[] localVersionSplit = localVersion.split("\\.");
		String[] remoteVersionSplit = remoteVersion.split("\\.");

		// A missing part counts as 0, so 1.1 and 1.1.0 are the same version
		for (int i = 0; i < Math.max(remoteVersionSplit.length, localVersionSplit.length); i++) {
			int localPart = i < localVersionSplit.length ? Integer.parseInt(localVersionSplit[i]) : 0;
			int remotePart = i < remoteVersionSplit.length ? Integer.parseInt(remoteVersionSplit[i]) : 0;
			// Equal parts fall through to the next position; when every position is equal, no
			// newer version exists.
			if (localPart < remotePart)
				return true;
			if (localPart > remotePart)
				return false;
		}
		
		return false;
	}
	
	public boolean isCurrentOrNewer(String local, String remote) {
		// True when local is at least remote. "1.1" against "1.1.0" is true through hasNewVersion,
		// not through equals.
		return local.equals(remote) || !hasNewVersion(local, remote);
	}
	
	public boolean canUseSys() {
		return canUseSys(databaseInterfaceInfo);
	}
	
	public boolean canUseSys(DAInterfaceVersion currentVersion) {
		// With no version known, the newer features are treated as unsupported.
		if (currentVersion == null)
			return false;
		
		// Gates the newer interface number 10 and the extra parameters used by loginCheck,
		// updateUserGPSLocation and getAndroidInterfaceVersion.
		return isCurrentOrNewer(currentVersion.getVersionString(), minSysVersion);
	}
	
	/**
	 * @param versionCode: The version of the app that is running on the user's phone
	 * @return: true if a newer version of the app is available
	 */
	public boolean hasAppUpdate(String versionCode) {
		return hasAppUpdate(versionCode, false);
	}
	
	/**
	 * @param versionCode: The version of the app that is running on the user's phone
	 * @param checkRequired: If this parameter is true, the "RequiredVersion" will be checked instead of the "AvailVersion"
	 * @return: true if a newer version of the app is available
	 */
	public boolean hasAppUpdate(String versionCode, boolean checkRequired) {
		boolean hasUpdate = false;
		
		// Returns false unless a shared board exists and both interface versions are loaded with a
		// server new enough for canUseSys. It cannot report an update while that information is
		// missing.
		if (instance != null && databaseInterfaceInfo != null && androidInterfaceInfo != null && canUseSys()) {
			String checkVersion = androidInterfaceInfo.getVersionString();
			
			if (checkRequired)
				checkVersion = androidInterfaceInfo.getRequiredVersionString();
			
			// The required version is optional: without one, no update is required
			hasUpdate = checkVersion != null && hasNewVersion(versionCode, checkVersion);
		}
		
		return hasUpdate;
	}
	
	public boolean verifyMinimumVersion() {
		Logging.trackBreadcrumb("DABoard.verifyMinimumVersion()");
		
		// databaseInterfaceInfo must be loaded before this is called, because it is dereferenced
		// directly.
		return isCurrentOrNewer(databaseInterfaceInfo.getVersionString(), minDatabaseVersion);
	}
	
	public boolean verifyCacheVersion(DAVersionInfo testVersion) {
		// A board without version info always counts as out of date.
		return versionInfo != null && !versionInfo.needsUpdate(testVersion);
	}
	
	/**
	 * Performs a login check using the passed in username and password.<br/><br/>
	 * EIOBoard Stored Procedure: <b>loginCheck</b>
	 * @param usrn
	 * @param password
	 * @param callback
	 * @return The NetworkTask running the login check
	 */
	public NetworkTask loginCheck(final String usrn, final String password, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.loginCheck()");
		
		String pswd;
		
		try {
			// The password may arrive encrypted with DAEncryption or as plain text; when
			// decryption throws, the input is used unchanged.
			pswd = encryption.decryptString(password);
		} catch (Exception e) {
			pswd = password;
		}
		
		//10 is the interface sys for the mobile app. 4 is for older versions or is the default for a login check
		int interfaceSys = 10;
		
		// Servers whose database version is unknown or older than the minimum only accept
		// interface 4 for the login check.
		if (!canUseSys(databaseInterfaceInfo))
			interfaceSys = 4;
			
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("UserName", usrn);
		spParams.put("Password", pswd);
		spParams.put("InterfaceSys", interfaceSys);
		String sqlStr = SQLUtils.buildSP("loginCheck", spParams);
		
		//Run the procedure and get the current user
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		// Returns the task rather than void so the caller can keep hold of the running login. The
		// reply is parsed into DAActiveUser.
		return server.callMethodAsync("SQLLoadData", params, DAActiveUser.class, callback);
	}
	
	public void getUserStatus(int contactSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getUserStatus()");
		
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ContactSys", contactSys);
		String sqlStr = SQLUtils.buildSP("eb_GetContactStatus", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAUserStatus.class, callback);
	}
	
	public void getAvailableStatuses(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getAvailableStatuses()");
		
		Map<String, Object> spParams = new HashMap<String, Object>();
		// Depends on mCurrentUser already being set, as do the other requests that read the
		// current user.
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		String sqlStr = SQLUtils.buildSP("eb_GetAvailableStatuses", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAStatusList.class, callback);
	}

	/**
	 * Opens a session for the current user; the callback receives the resulting DASession
	 * @param callback
	 */
	public void getSessionSys(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getSessionSys()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		spParams.put("UserSys", mCurrentUser.getUserSys());
		spParams.put("SessionDetails", "EIOBoard Android");
		// The device model stands in for the computer name the procedure expects.
		spParams.put("ComputerName", Build.MODEL);
		spParams.put("IPAddress", GeneralUtils.getIPAddress(true));
		String sqlStr = SQLUtils.buildSP("SetSession", spParams);
		
		//Run the procedure and get the session
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);

		server.callMethodAsync("SQLLoadData", params, DASession.class, callback);
	}
	
	public void resetSessionSys() {
		Logging.trackBreadcrumb("DABoard.resetSessionSys()");
		// Runs only for a logged-in user with a positive userSys. It sends just the existing
		// SessionSys to the same SetSession procedure that getSessionSys calls.
		if (mCurrentUser != null && mCurrentUser.getUserSys() > 0) {
			Map<String, Object> spParams = new HashMap<String, Object>();
			
			spParams.put("SessionSys", mCurrentUser.getSessionSys());
			String sqlStr = SQLUtils.buildSP("SetSession", spParams);
			
			//Run the procedure and get the session
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("bytSQLString", sqlStr);

			//Fire and forget
			server.callMethodAsync("SQLLoadData", params, DASession.class, null);
		}
	}
	
	/**
	 * 
	 * @param currentUser
	 * @param statusSys
	 * @param comment
	 * @param returnDate
	 * @param customerSys: Should be -1 for no customer
	 * @param callback
	 */
	public void updateUserStatus(IDAUser currentUser, long statusSys, String comment, Date returnDate, long customerSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.updateUserStatus()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		// UserSys and SessionSys come from the signed-in user while ContactSys comes from the
		// passed user, so the status can be set on a different contact's behalf.
		spParams.put("UserSys", mCurrentUser.getUserSys());
		spParams.put("SessionSys", mCurrentUser.getSessionSys());
		spParams.put("ContactSys", currentUser.getContactSys());
		spParams.put("StatusSys", statusSys);
		// The -1 sentinel is sent as a null AccountSys.
		spParams.put("AccountSys", customerSys == -1 ? null : customerSys);
		spParams.put("Comment", comment);
		// Without a return date, both returning keys are left out of the map.
		if (returnDate != null) {
			// ReturningDate carries the full date and time, ReturningTime only the time of day.
			// Both are formatted in the device's default time zone.
			spParams.put("ReturningDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(returnDate));
			spParams.put("ReturningTime", new SimpleDateFormat("HH:mm:ss").format(returnDate));
		}
		spParams.put("NotificationsWatch", 1);
		String sqlStr = SQLUtils.buildSP("eb_SetStatus", spParams);
		
		//Run the procedure
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DASession.class, callback);
	}
	
	public void updateUserGPSLocation(DAActiveUser currentUser, Location loc, boolean significant, String deviceName, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.updateUserGPSLocation()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		spParams.put("ContactSys", currentUser.getContactSys());
		spParams.put("Longitude", loc.getLongitude());
		spParams.put("Latitude", loc.getLatitude());
		// Location exposes a single accuracy value, which is sent for both horizontal and vertical
		// accuracy.
		spParams.put("HorizontalAccuracy", loc.getAccuracy());
		spParams.put("VerticalAccuracy", loc.getAccuracy());
		spParams.put("IsSignificantLocationChange", significant ? 1 : 0);
		spParams.put("SessionSys", currentUser.getSessionSys());
		// DeviceName and InterfaceSys are added only for servers that pass canUseSys.
		if (canUseSys()) {
			spParams.put("DeviceName", deviceName);
			spParams.put("InterfaceSys", 10);
		}
				
		String sqlStr = SQLUtils.buildSP("eb_UpdateUserGPSLocation", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, Object.class, callback);
	}

	public void setServer(EIOBoardServer server) {
		this.server = server;
	}
	
	public DAStatus getStatusBySys(int statusSys) {
		// A linear search that returns the first match, or null. statusList must not be null.
		for (DAStatus status : statusList)
			if (status.getStatusSys() == statusSys)
				return status;
		
		return null;
	}
	
	public boolean validateMobileLicense() throws ExpiredException
	{
		Logging.trackBreadcrumb("DABoard.validateMobileLicense()");
    	
    	EBEncryption encLicense = new EBEncryption();
    	// A default object is assigned first, so ValidateKey still has an object to run on when
    	// decrypting the license key fails; that failure is only printed.
    	ebas = new EBApplicationSecurity();
    	try {
			ebas = encLicense.decrypt(mCurrentUser.getLicenseKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// ExpiredException, which this method declares, can only come from these two calls, and it
    	// propagates to the caller.
    	ebas.ValidateKey(mCurrentUser.getOrganizationSys(), mCurrentUser.getPrimaryOrganizationSys());
    	boolean licensed = ebas.IsAddonLicensed(EBApplicationSecurity.EBApplicationAddons.Mobile, null);
    	
		return licensed;
	}
	
	public boolean isPicturesLicensed() {
		// Checks the license lazily. ebas is assigned before ValidateKey runs, so it is non-null
		// here even when the key turned out to be expired.
		if (ebas == null) {
			try {
				validateMobileLicense();
			} catch (ExpiredException e) {
				e.printStackTrace();
			}
		}
		
		return ebas.IsAddonLicensed(EBApplicationSecurity.EBApplicationAddons.Pictures, null);
	}

	public void getContactDetails(int contactSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getContactDetails()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ContactSys", contactSys);
		
		String sqlStr = SQLUtils.buildSP("eb_GetContactInformation", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAContactDetails.class, callback);
	}
	
	public void getCustomContactDetails(int contactSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getContactDetails()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ContactSys", contactSys);
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		// The offset is converted from milliseconds to minutes: UTC+2 gives 7200000 / 60000 = 120,
		// and zones west of UTC give negative values. It includes daylight saving at the current
		// moment.
		spParams.put("ClientTimeZoneOffset", TimeZone.getDefault().getOffset(new Date().getTime()) / 60000);
		
		String sqlStr = SQLUtils.buildSP("eb_GetFlattenContactColumnValues", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAContactDetails.class, callback);
	}

	public EIOBoardServer getServer() {
		return server;
	}
	
	public void getStatusList(int groupSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getStatusList()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		// groupSys 0 means no group filter, 1 means friends only, and any other value filters by
		// that group. For example, 5 sends GroupSys=5, while 1 sends OnlyFriends=1 and no
		// GroupSys.
		if (groupSys != 0 && groupSys != 1)
			spParams.put("GroupSys", groupSys);
		
		if (groupSys == 1)
			spParams.put("OnlyFriends", 1);
		
		spParams.put("UserSys", mCurrentUser.getUserSys());
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		spParams.put("Invisible", 0);
		String sqlStr = SQLUtils.buildSP("eb_GetUserStatuses", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAUserList.class, callback);
	}
	
	public void getGroupList(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getGroupList()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		String sqlStr = SQLUtils.buildSP("eb_GetOrganizationGroups", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAGroupList.class, callback);
	}
	
	public DAGroup getGroupBySys(int groupSys) {
		// Returns the first group with the given sys, or null. groupList must not be null.
		for (DAGroup group : groupList)
			if (group.getGroupSys() == groupSys)
				return group;
		
		return null;
	}

	public void getOrganizationSettings(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getOrganizationSettings()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		// Always asks with interface 4. The reply is parsed into DAVersionInfo, the type
		// verifyCacheVersion compares.
		spParams.put("InterfaceSys", 4);
		String sqlStr = SQLUtils.buildSP("eb_GetOrganizationSettings", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAVersionInfo.class, callback);
	}
	
	public void getDataFormatTypes(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getDataFormatTypes()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		// The procedure takes no parameters, so an empty map is passed.
		String sqlStr = SQLUtils.buildSP("eb_GetDataTypeFormats", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAColumnFormatList.class, callback);
	}
	
	public void getCustomColumns(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getCustomColumns()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		String sqlStr = SQLUtils.buildSP("eb_SearchCustomColumns", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAColumnList.class, callback);
	}
	
	public void getColumnCategories(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getColumnCategories()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		String sqlStr = SQLUtils.buildSP("eb_SearchColumnCategories", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAColumnCategoryList.class, callback);
	}
	
	public int getColumnCategorySys(String categoryName) {
		// Matches the category's system name exactly and returns 0 when nothing matches, so
		// callers cannot tell "not found" apart from a real sys of 0.
		for (DAColumnCategory category : columnCategories)
			if (category.getSystemName().equals(categoryName))
				return category.getColumnCategorySys();
		
		return 0;
	}
	
	/**
	 * Static, and builds its own EIOBoardServer at a fixed address instead of using the board's
	 * server, so it can send a report when no board or server has been set up. It uses callMethod
	 * rather than callMethodAsync.
	 */
	public static void sendErrorReport(String email, String subject, String emailBody, String from, String fromAddress, EIOBoardCallback callback) {
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("EmailAddress", email);
		spParams.put("Subject", subject);
		spParams.put("EmailBody", emailBody);
		spParams.put("FromName", from);
		spParams.put("FromAddress", fromAddress);
		String sqlStr = SQLUtils.buildSP("eb_SendEmail", spParams);
		
		//Run the procedure
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		EIOBoardServer reportServer = new EIOBoardServer("http://www.appserver.example");
		
		reportServer.callMethod("SQLLoadData", params, Object.class, callback);
	}
	
	public boolean hasMappedColumn(String columnName) {
		return getMappedColumn(columnName) != null;
	}
	
	public DAColumn getMappedColumn(String columnName) {
		for (DAColumn column : columns) {
			// A column with a mapping is matched only by its mapped name; one without a mapping is
			// matched by its own name. For example, column "Phone" mapped to "Mobile" is found by
			// "Mobile" but not by "Phone". The first match wins.
			if (column.getMappedColumnName() == null || column.getMappedColumnName().isEmpty()) {
				if (column.getColumnName().equals(columnName)) {
					return column;
				}
			}
			else if (column.getMappedColumnName().equals(columnName)) {
				return column;
			}
		}
		
		return null;
	}
	
	public DAColumnFormat getColumnFormat(int formatSys) {
		// Returns the first format whose data type format sys matches, or null. columnFormats must
		// not be null.
		for (DAColumnFormat format : columnFormats)
			if (format.getDataTypeFormatSys() == formatSys)
				return format;
		
		return null;
	}

	public void getContactZones(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getContactZones()");
		
		Map<String, Object> spParams = new HashMap<String, Object>();
		// Zones are looked up for the signed-in user's contact, not for an arbitrary contact.
		spParams.put("ContactSys", mCurrentUser.getContactSys());
		String sqlStr = SQLUtils.buildSP("eb_GetContactZones", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAContactZoneList.class, callback);
	}
	
	public void getZonePoints(int zoneSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getZonePoints()");
		
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ZoneSys", zoneSys);
		spParams.put("ContactSys", mCurrentUser.getContactSys());
		String sqlStr = SQLUtils.buildSP("eb_GetPoints", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		// Uses callMethod rather than callMethodAsync. getGPSZones reads the zone's point list
		// right after this returns and treats null as an error.
		server.callMethod("SQLLoadData", params, DAZonePointList.class, callback);
	}

	public void insertUpdateGPSZone(final EIOBoardZone newZone, final EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.insertUpdateGPSZone()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ZoneSys", newZone.getZoneSys());
		// Zone type, current value and enabled flag are always sent as 1.
		spParams.put("ZoneTypeSys", 1);
		spParams.put("ZoneName", newZone.getZoneName());
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		spParams.put("ContactSys", mCurrentUser.getContactSys());
		spParams.put("CurrentValue", 1);
		spParams.put("Enabled", 1);
		
		String sqlStr = SQLUtils.buildSP("eb_InsertUpdateZones", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		// The steps are chained: save the zone, copy the returned ZoneSys onto newZone, link it to
		// the contact without waiting, then replace its points. The caller's callback is handed to
		// the points step, which runs last.
		server.callMethodAsync("SQLLoadData", params, DAZone.class, new EIOBoardCallback() {
			public void onCallbackComplete(Object returnObject) {
				DAZone zone = (DAZone) returnObject;
				
				// ZoneSys must be stored before the next two calls, because both send
				// newZone.getZoneSys().
				newZone.setZoneSys(zone.getZoneSys());
				
				//fire and forget
				insertUpdateGPSContact(newZone, null);
				
				//callback that we are finished. Calls to the DB from here on out will fire and forget
				insertUpdateGPSPoints(newZone, callback);
			}
			
			public void onCallbackError(EIOBoardServerException exception) {
				// If saving the zone fails, neither the contact link nor the points are written.
				callback.onCallbackError(exception);
			}
		});
	}
	
	private void insertUpdateGPSContact(EIOBoardZone newZone, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.insertUpdateGPSContact()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		// The link carries both in-zone and out-of-zone statuses for the signed-in contact.
		spParams.put("ContactZoneSys", newZone.getContactZoneSys());
		spParams.put("ZoneSys", newZone.getZoneSys());
		spParams.put("StatusSys", newZone.getRegionInStatus());
		spParams.put("OutOfZoneStatusSys", newZone.getRegionOutStatus());
		spParams.put("ContactSys", mCurrentUser.getContactSys());
		spParams.put("CurrentValue", 1);
		spParams.put("Enabled", 1);
		
		String sqlStr = SQLUtils.buildSP("eb_InsertUpdateContactZones", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, Object.class, callback);
	}
	
	private void insertUpdateGPSPoints(final EIOBoardZone newZone, final EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.insertUpdateGPSPoints()");
		// All existing points of the zone are deleted first, so the markers below replace the old
		// outline rather than adding to it.
		removeGPSPoints(newZone.getZoneSys(), new EIOBoardCallback() {
			
			public void onCallbackComplete(Object returnObject) {
				// The caller only ever receives null on success.
				callback.onCallbackComplete(null);
			}
			
			// The insert loop runs in onCallbackAsync, and each insert uses callMethod with a null
			// callback, so its results are not reported.
			public void onCallbackAsync(Object returnObject) {
				List<MarkerOptions> markers = newZone.getRegionMarkerOptions();
				int i = 0;
				
				for (MarkerOptions marker : markers) {
					Map<String, Object> spParams = new HashMap<String, Object>();
					spParams.put("ZoneSys", newZone.getZoneSys());
					spParams.put("Longitude", marker.getPosition().longitude);
					spParams.put("Latitude", marker.getPosition().latitude);
					// Points are named by zone name plus index and ordered by the same index. A
					// zone "Office" with three markers gives "Office0", "Office1" and "Office2"
					// with PointOrder 0, 1 and 2.
					spParams.put("PointName", newZone.getZoneName() + i);
					spParams.put("PointOrder", i);
					
					String sqlStr = SQLUtils.buildSP("eb_InsertUpdatePoints", spParams);
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("bytSQLString", sqlStr);
					
					server.callMethod("SQLLoadData", params, Object.class, null);
					
					i++;
				}
			}
			
			public void onCallbackError(EIOBoardServerException exception) {
				callback.onCallbackError(exception);
			}
		});
	}
	
	private void removeGPSPoints(int zoneSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.removeGPSPoints()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ZoneSys", zoneSys);
		
		String sqlStr = SQLUtils.buildSP("eb_DeletePoints", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, Object.class, callback);
	}
	
	public void removeGPSZone(final int zoneSys, final int contactZoneSys, final EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.removeGPSZone()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ContactZoneSys", contactZoneSys);
		
		String sqlStr = SQLUtils.buildSP("eb_DeleteContactZones", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		// The contact link is deleted first and the zone only after that succeeds. If the first
		// step fails, the error is forwarded and the zone is kept.
		server.callMethodAsync("SQLLoadData", params, Object.class, new EIOBoardCallback() {
			public void onCallbackComplete(Object returnObject) {
				Map<String, Object> spParams = new HashMap<String, Object>();
				spParams.put("ZoneSys", zoneSys);
				
				String sqlStr = SQLUtils.buildSP("eb_DeleteZones", spParams);
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("bytSQLString", sqlStr);
				
				// The caller's callback receives the result of the zone deletion, not of the link
				// deletion.
				server.callMethod("SQLLoadData", params, Object.class, callback);
			}
			
			public void onCallbackError(EIOBoardServerException exception) {
				callback.onCallbackError(exception);
			}
		});
		
	}
	
	public void getGPSZones(final EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getGPSZones()");
		// Filled by the nested point callbacks and handed to the caller by onCallbackComplete.
		final List<EIOBoardZone> gpsZones = new ArrayList<EIOBoardZone>();
		
		this.getContactZones(new EIOBoardCallback() {
			public void onCallbackComplete(Object returnObject) {
				callback.onCallbackComplete(gpsZones);
			}
			
			public void onCallbackAsync(Object returnObject) {
				// An error delivered as the result object ends with a null result instead of a
				// list.
				if (!(returnObject instanceof EIOBoardServerException)) {
					DAContactZoneList zoneList = (DAContactZoneList)returnObject;
					
					for (final DAContactZone zone : zoneList.getContactZones()) {					
						getZonePoints(zone.getZoneSys(), new EIOBoardCallback() {
							public void onCallbackComplete(Object returnObject) {
								if (!(returnObject instanceof EIOBoardServerException)) {
									DAZonePointList points = (DAZonePointList)returnObject;
									zone.setPointList(points);
									// Zones with fewer than three points cannot enclose an area,
									// so they are skipped without any error.
									if (points.getZonePoints().size() >= 3) {
										gpsZones.add(EIOBoardZone.fromContactZone(zone));
									}
								}
							}
							
							public void onCallbackError(EIOBoardServerException exception) {
								
							}
						});
						
						// A zone whose points were not attached reports an error and stops the
						// loop, so the remaining zones are not processed.
						if (zone.getPointList() == null) {
							callback.onCallbackError(new EIOBoardServerException("An error occurred when accessing point information", 0));
							return;
						}
					}
				}
				else {
					callback.onCallbackComplete(null);
				}
			}
			
			public void onCallbackError(EIOBoardServerException exception) {
				callback.onCallbackError(exception);
			}
		});
	}

	public void getPicture(String fileName, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getPicture()");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fileName", fileName);
		// Asks the server for a 192 by 192 image.
		params.put("width", 192); //This is the size we want the picture
		params.put("height", 192);
		server.callMethod("DownloadPictureEx", params, String.class, false, callback);
	}
	
	public void getCustomerLocations(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getCustomerLocations()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("OrganizationSys", mCurrentUser.getOrganizationSys());
		String sqlStr = SQLUtils.buildSP("eb_GetAccounts", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DACustomerLocationList.class, callback);
	}
	
	public void changeFriendState(int contactSys, boolean isFriend, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getCustomerLocations()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("UserSys", mCurrentUser.getUserSys());
		spParams.put("ContactSys", contactSys);
		String sqlStr;
		
		// Both procedures take the same UserSys and ContactSys pair; isFriend only picks which one
		// runs.
		if (isFriend)
			sqlStr = SQLUtils.buildSP("eb_MyFriendsAdd", spParams);
		else
			sqlStr = SQLUtils.buildSP("eb_MyFriendsRemove", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, Object.class, callback);
	}
	
	public void getUnreadNotesCount(int contactSys, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getUnreadNotesCount()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ContactSys", contactSys);
		String sqlStr = SQLUtils.buildSP("eb_GetContactNotesUnread", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DANoteCount.class, callback);
	}

	public void getContactNotes(int contactSys, int startRow, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getContactNotes()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ContactSys", contactSys);
		spParams.put("StartingRow", startRow);
		spParams.put("UserSys", mCurrentUser.getUserSys());
		// Loads six notes per call; callers page through the notes by passing a different
		// startRow.
		spParams.put("MaximumRows", 6); //Number of notes to load
		String sqlStr = SQLUtils.buildSP("eb_GetContactNotes", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DANoteList.class, callback);
	}
	
	public void setNoteAsRead(DANote note) {
		setNoteAsRead(note, true);
	}

	public void setNoteAsRead(DANote note, boolean read) {
		Logging.trackBreadcrumb("DABoard.setNoteAsRead()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("ContactSys", note.getContactSys());
		spParams.put("NoteSys", note.getNoteSys());
		// The flag is inverted for the server: read = true sends Unread = 0.
		spParams.put("Unread", read ? 0 : 1);
		String sqlStr = SQLUtils.buildSP("eb_SetNoteRead", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		//Fire and forget
		server.callMethodAsync("SQLLoadData", params, Object.class, null);
	}
	
	public void deleteNote(DANote note) {
		Logging.trackBreadcrumb("DABoard.deleteNote()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("NoteSys", note.getNoteSys());
		spParams.put("UserSys", mCurrentUser.getUserSys());
		String sqlStr = SQLUtils.buildSP("eb_DeleteNote", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		//Fire and forget
		server.callMethodAsync("SQLLoadData", params, Object.class, null);
	}

	public void sendNote(int contactSys, int enteredByContactSys, String replyBody, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.sendNote()");
		
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("NoteText", replyBody);
		spParams.put("ContactSys", contactSys);
		spParams.put("UserSys", mCurrentUser.getUserSys());
		spParams.put("EnteredByContactSys", enteredByContactSys);
		// Notes sent from here are never marked private.
		spParams.put("PrivateNote", 0);
		String sqlStr = SQLUtils.buildSP("eb_AddContactNote", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, Object.class, callback);
	}
	
	public void getInterfaceVersion(int interfaceSys, boolean async, EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getInterfaceVersion()");
		
		Map<String, Object> spParams = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		
		spParams.put("InterfaceSys", interfaceSys);
		String strSql = SQLUtils.buildSP("eb_GetVersion", spParams);
		params.put("bytSQLString", strSql);
		
		// Only the call style differs; both paths parse the reply into DAInterfaceVersion.
		if (!async)
			server.callMethod("SQLLoadData", params, DAInterfaceVersion.class, callback);
		else
			server.callMethodAsync("SQLLoadData", params, DAInterfaceVersion.class, callback);
	}
	
	public void getAndroidInterfaceVersion(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getAndroidInterfaceVersion()");
		
		// Fails with error code 100 without contacting the server when the database is too old for
		// interface 10.
		if (!canUseSys())
			callback.onCallbackError(new EIOBoardServerException("Server version does not support app version.", 100));
		else 
			getInterfaceVersion(10, false, callback);
	}
	
	public void getDatabaseVersion(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getDatabaseVersion()");
		
		// Interface 4 is the database interface, and it is fetched with callMethodAsync.
		getInterfaceVersion(4, true, callback);
	}
	
	public void getUserSecurity(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getUserSecurity()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("UserSys", mCurrentUser.getUserSys());
		String sqlStr = SQLUtils.buildSP("eb_GetUserSecurity", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DASecurityObjectList.class, callback);
	}
	
	public boolean checkSecurityObject(SecurityObject securityObject, boolean intranet, int orgSys) {
		boolean allowed = false;
		
		// With no granted list loaded, everything is denied.
		if (securityObjects != null) {
			if (mCurrentUser != null) {
				// -1 means "use the signed-in user's organization". When a user exists, its
				// intranet flag also replaces the passed one.
				if (orgSys == -1) {
					orgSys = (int) mCurrentUser.getOrganizationSys();
				}
				
				intranet = mCurrentUser.isIntranet();
			}
			
			boolean isMasterAdmin = securityObjects.indexOf(SecurityObject.EBMasterAdmin.getSecurityObjectSys()) >= 0;		
			boolean isAdmin = securityObjects.indexOf(SecurityObject.EBAdmin.getSecurityObjectSys()) >= 0;
			
			allowed = securityObjects.indexOf(securityObject.getSecurityObjectSys()) >= 0;
		
			// A master admin is allowed everything. An admin is allowed everything except
			// EBMasterAdmin itself.
			if (isMasterAdmin)
				allowed = true;
			else if (isAdmin && securityObject != SecurityObject.EBMasterAdmin)
				allowed = true;
			
			// EBMasterAdmin also needs an intranet user or orgSys 1012. Example: a master admin
			// outside the intranet with orgSys 5 gets allowed = true from the step above, and it
			// is then reset to false here.
			if (securityObject == SecurityObject.EBMasterAdmin && allowed) {
				if (intranet || (orgSys == 1012)) {
					allowed = true;
				}
				else {
					allowed = false;
				}
			}
		}
		
		return allowed;
	}
	
	public void getMobileCarriers(EIOBoardCallback callback) {
		Logging.trackBreadcrumb("DABoard.getMobileCarriers()");
		Map<String, Object> spParams = new HashMap<String, Object>();
		
		String sqlStr = SQLUtils.buildSP("eb_GetMobileCarriers", spParams);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, DAMobileCarrierList.class, callback);
	}
	
	public DAMobileCarrier getMobileCarrier(int mobileCarrierSys) {
		// Returns the first carrier with the given sys, or null. mobileCarriers must not be null.
		for (DAMobileCarrier carrier : mobileCarriers) {
			if (carrier.getMobileCarrierSys() == mobileCarrierSys)
				return carrier;
		}
		
		return null;
	}

	public void sendEmail(String email, String subject, String emailBody,
			String from, String fromAddress, String toName, int userSys,
			EIOBoardCallback callback) {
		Map<String, Object> spParams = new HashMap<String, Object>();
		spParams.put("EmailAddress", email);
		spParams.put("Subject", subject);
		// Unlike sendErrorReport, the body is trimmed, a recipient name and UserSys are added, and
		// the board's own server is used.
		spParams.put("EmailBody", emailBody.trim());
		spParams.put("FromName", from);
		spParams.put("FromAddress", fromAddress);
		spParams.put("ToName", toName);
		spParams.put("UserSys", userSys);
		String sqlStr = SQLUtils.buildSP("eb_SendEmail", spParams);
		
		//Run the procedure
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sqlStr);
		
		server.callMethodAsync("SQLLoadData", params, Object.class, callback);
	}
	
	/**
	 * Replaces the user that every later request reads its user, contact, session and organization
	 * sys from.
	 */
	public void setCurrentUser(DAActiveUser currentUser) {
		mCurrentUser = currentUser;
	}
}
