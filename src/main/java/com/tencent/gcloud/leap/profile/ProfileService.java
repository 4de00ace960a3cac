/*
 * Exposes cloud profile storage to Java. Each public request forwards its arguments to a native
 * method and returns that method's value unchanged. The package-private On...Proc methods take
 * reply bytes, decode them into the matching response type and pass the result to every registered
 * observer. Init stores the Android Context in COSManager.Instance.
 */
package com.tencent.gcloud.leap.profile;

import android.content.Context;
import android.util.Log;

import com.tencent.gcloud.leap.cos.COSManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ProfileService implements IProfileService {
	/**
	 * Single shared instance; the constructor is private, so all calls go through it.
	 */
	public static ProfileService Instance = new ProfileService();
	private final String tag = "ProfileService";
	
	/**
	 * Observers are kept in a set, so adding one twice keeps a single entry; each reply goes to a
	 * snapshot of it, so an observer may be added or removed meanwhile.
	 */
	public void AddObserver(IProfileServiceObserver observer){
		synchronized (_observers) {
			_observers.add(observer);
		}
		return;
	}
	
	/**
	 * Removing an observer that was never added leaves the set unchanged.
	 */
	public void RemoveObserver(IProfileServiceObserver observer){
		synchronized (_observers) {
			_observers.remove(observer);
		}
		return;
	}

	///////////////////////////////////////////////////////////////////////////////
	public long FlushRemoteData(byte[] data, int len) {

		// A null buffer returns -1 without reaching native code.
		if(data == null)
			return -1;
		
		// Caps len at the buffer size: a 10-byte array with len 50 sends 10 bytes, while len 4
		// sends only the first 4.
		len = len > data.length ? data.length : len;

		return nativeProfileSave(data,len);
	}
	public long LoadRemoteData() {
		return nativeProfileLoad();
	}

	/**
	 * Returns false for a null context and leaves COSManager untouched; otherwise it stores the
	 * context and returns true.
	 */
	public boolean Init(Context context) {
		if (context == null)
			return false;
		COSManager.Instance.SetContext(context);
		return true;
	}

	/**
	 * The request methods from here to SetUserConfig pass their arguments to native code
	 * unchecked, so a null localPath or config reaches native code as null.
	 */
	public long GetProfiles() {
		return nativeGetProfiles();
	}
 	public long RemoveProfile(long index) {
		return nativeRemoveProfile(index);
	}
 	public long UploadProfile(long index, String localPath) {
		return nativeUploadProfile(index, localPath);
	}
 	public long DownloadProfile(long index, String localPath) {
		return nativeDownloadProfile(index, localPath);
	}
 	public long GetUserConfig() {
		return nativeGetUserConfig();
	}
 	public long SetUserConfig(String config) {
		return nativeSetUserConfig(config);
	}
   	
	/**
	 * The three task controls take the id as a long and return the native boolean without checks.
	 */
	public boolean CancelTask(long asyncID) {
		return nativeCancelTask(asyncID);
	}
	public boolean PauseTask(long asyncID) {
		return nativePauseTask(asyncID);
	}
	public boolean ResumeTask(long asyncID) {
		return nativeResumeTask(asyncID);
	}
	
    ///////////////////////////////////////////////////////////////////////////////
    private native long nativeProfileSave(byte[] data, int len);
    /**
     * Each native method is implemented outside Java and bound to this class through JNI.
     */
    private native long nativeProfileLoad();
    
    private native long nativeGetProfiles();
    private native long nativeRemoveProfile(long index);
    private native long nativeUploadProfile(long index, String localPath);
    private native long nativeDownloadProfile(long index, String localPath);
    private native long nativeGetUserConfig(); 
    private native long nativeSetUserConfig(String config);
    private native boolean nativeCancelTask(long asyncID);
    private native boolean nativePauseTask(long asyncID);
    private native boolean nativeResumeTask(long asyncID);

    ///////////////////////////////////////////////////////////////////////////////
    private Set<IProfileServiceObserver> _observers = new CopyOnWriteArraySet<>();
    private ProfileService(){}
    
    /**
     * Null bytes or a failed Decode are only logged, and no observer is called; otherwise every
     * non-null observer gets the same decoded FlushDataResponseInfo instance.
     */
    void OnFlushRemoteDataProc(byte[] data) {
        Log.i(tag, "OnFlushRemoteDataProc");
        
        if ( data == null ){
        	Log.e(tag, "OnFlushRemoteDataProc data is null");
        	return;
        }

        FlushDataResponseInfo flushInfo = new FlushDataResponseInfo();
        if (flushInfo.Decode(data)) {
          	for (IProfileServiceObserver entry : _observers) {
    			if ( entry != null ) {
    				entry.OnFlushRemoteDataProc(flushInfo);
    			}
    		}
        } else {
        	Log.e(tag, "OnFlushRemoteDataProc Decode Error");
        }
        return;        
    }
    
    /**
     * Follows the same steps as OnFlushRemoteDataProc, decoding into a LoadDataResponseInfo.
     */
    void OnLoadRemoteDataProc(byte[] data) {
        Log.i(tag, "OnLoadRemoteDataProc");
        
        if ( data == null ){
        	Log.e(tag, "OnLoadRemoteDataProc data is null");
        	return;
        }

        LoadDataResponseInfo loadInfo = new LoadDataResponseInfo();
        if (loadInfo.Decode(data)) {
          	for (IProfileServiceObserver entry : _observers) {
    			if ( entry != null ) {
            		entry.OnLoadRemoteDataProc(loadInfo);
    			}
    		}
        } else {
        	Log.e(tag, "OnLoadRemoteDataProc Decode Error");
        }
        return;
    }
    /**
     * Decodes a GetProfilesResponse, whose ReadFrom also fills the Profiles list, and shares that
     * one object among all observers, so one observer changing the list affects the observers
     * after it.
     */
    void OnGetProfilesProc(byte[] data) {
        Log.i(tag, "OnGetProfilesProc");
        
        if ( data == null ){
        	Log.e(tag, "OnGetProfilesProc data is null");
        	return;
        }

        GetProfilesResponse pro = new GetProfilesResponse();
        if (pro.Decode(data)) {
           	for (IProfileServiceObserver entry : _observers) {
        		if ( entry != null ) {
           			entry.OnGetProfilesProc(pro);
           		}
           	}
        } else {
        	Log.e(tag, "OnGetProfilesProc Decode Error");
        }
        return; 
    }
	
    /**
     * Same pattern with RemoveProfileResponse; a decode failure is logged and no observer is told.
     */
    void OnRemoveProfileProc(byte[] data) {
        Log.i(tag, "OnRemoveProfileProc");
        
        if ( data == null ){
        	Log.e(tag, "OnRemoveProfileProc data is null");
        	return;
        }

        RemoveProfileResponse pro = new RemoveProfileResponse();
        if (pro.Decode(data)) {
          	for (IProfileServiceObserver entry : _observers) {
        		if ( entry != null ) {
            		entry.OnRemoveProfileProc(pro);
            	}
          	}
        } else {
        	Log.e(tag, "OnRemoveProfileProc Decode Error");
        }
        return; 
    }
	
    /**
     * Same pattern with UploadProfileResponse.
     */
    void OnUploadProfileProc(byte[] data) {
    	 Log.i(tag, "OnUploadProfileProc");
        
         if ( data == null ){
         	Log.e(tag, "OnUploadProfileProc data is null");
         	return;
         }

         UploadProfileResponse pro = new UploadProfileResponse();
         if (pro.Decode(data)) {
           	for (IProfileServiceObserver entry : _observers) {
         		if ( entry != null ) {
         			entry.OnUploadProfileProc(pro);
         		}
         	}
         } else {
         	Log.e(tag, "OnUploadProfileProc Decode Error");
         }
         return; 
    }
	
    /**
     * Same pattern with DownloadProfileResponse.
     */
    void OnDownloadProfileProc(byte[] data) {
    	 Log.i(tag, "OnDownloadProfileProc");
        
         if ( data == null ){
         	Log.e(tag, "OnDownloadProfileProc data is null");
         	return;
         }

         DownloadProfileResponse pro = new DownloadProfileResponse();
         if (pro.Decode(data)) {
           	for (IProfileServiceObserver entry : _observers) {
         		if ( entry != null ) {
         			entry.OnDownloadProfileProc(pro);
         		}
         	}
         } else {
         	Log.e(tag, "OnDownloadProfileProc Decode Error");
         }
         return; 
    }
	
    /**
     * Same pattern with SyncProfileProgress; its Complete and Target counts reach observers
     * exactly as decoded, with no ratio computed here.
     */
    void OnSyncProfileProgress(byte[] data) {
    	 Log.i(tag, "OnSyncProfileProgress");
        
         if ( data == null ){
         	Log.e(tag, "OnSyncProfileProgress data is null");
         	return;
         }

         SyncProfileProgress pro = new SyncProfileProgress();
         if (pro.Decode(data)) {
            	for (IProfileServiceObserver entry : _observers) {
         		if ( entry != null ) {
         			entry.OnSyncProfileProgress(pro);
         		}
         	}
         } else {
         	Log.e(tag, "OnSyncProfileProgress Decode Error");
         }
         return; 
    }
    
    /**
     * Same pattern with GetUserConfigResponseInfo, whose Config is the decoded string.
     */
    void OnGetUserConfigProc(byte[] data) {
    	 Log.i(tag, "OnGetUserConfigProc");
        
         if ( data == null ){
         	Log.e(tag, "OnGetUserConfigProc data is null");
         	return;
         }

         GetUserConfigResponseInfo pro = new GetUserConfigResponseInfo();
         if (pro.Decode(data)) {
            	for (IProfileServiceObserver entry : _observers) {
        			if ( entry != null ) {
        				entry.OnGetUserConfigProc(pro);
        			}
        		}
         } else {
         	Log.e(tag, "OnGetUserConfigProc Decode Error");
         }
         return; 
    }
	/**
	 * Same pattern with SetUserConfigResponseInfo; every handler builds a new response object per
	 * call, so nothing decoded is kept between calls.
	 */
	void OnSetUserConfigProc(byte[] data) {
    	 Log.i(tag, "OnSetUserConfigProc");
        
         if ( data == null ){
         	Log.e(tag, "OnSetUserConfigProc data is null");
         	return;
         }

         SetUserConfigResponseInfo pro = new SetUserConfigResponseInfo();
         if (pro.Decode(data)) {
         	for (IProfileServiceObserver entry : _observers) {
				if ( entry != null ) {
					entry.OnSetUserConfigProc(pro);
				}
			}
         } else {
         	Log.e(tag, "OnSetUserConfigProc Decode Error");
         }
         return; 
    }
}
