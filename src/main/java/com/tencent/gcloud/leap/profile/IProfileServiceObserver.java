/*
 * Callbacks that receive the profile service's results: remote data save and load, profile list,
 * removal, upload and download, sync progress, and user config get and set.
 */
package com.tencent.gcloud.leap.profile;

public interface IProfileServiceObserver {
	public void OnFlushRemoteDataProc(FlushDataResponseInfo info);
	public void OnLoadRemoteDataProc(LoadDataResponseInfo info);
	public void OnGetProfilesProc(GetProfilesResponse response);
	public void OnRemoveProfileProc(RemoveProfileResponse response);
	public void OnUploadProfileProc(UploadProfileResponse response);
	public void OnDownloadProfileProc(DownloadProfileResponse response);
	public void OnSyncProfileProgress(SyncProfileProgress progress);
	public void OnGetUserConfigProc(GetUserConfigResponseInfo info);
	public void OnSetUserConfigProc(SetUserConfigResponseInfo info);
}
