/*
 * Asynchronous profile service. It covers flushing and loading remote data, listing, removing,
 * uploading and downloading profiles, and reading or writing user config; results arrive through
 * IProfileServiceObserver callbacks.
 */
package com.tencent.gcloud.leap.profile;

import android.content.Context;

public interface IProfileService {
	public void AddObserver(IProfileServiceObserver observer);
	public void RemoveObserver(IProfileServiceObserver observer);
	public long FlushRemoteData(byte[] data, int len);
	public long LoadRemoteData();
	public boolean Init(Context context);
	public long GetProfiles();
	public long RemoveProfile(long index);
	public long UploadProfile(long index, String localPath);
	public long DownloadProfile(long index, String localPath);
	public long GetUserConfig();
	public long SetUserConfig(String config);
	public boolean CancelTask(long asyncID);
	public boolean PauseTask(long asyncID);
	public boolean ResumeTask(long asyncID);
}
