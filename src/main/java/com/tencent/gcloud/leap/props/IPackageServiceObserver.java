/*
 * Receives the prop-item and package-item query results.
 */
package com.tencent.gcloud.leap.props;

public interface IPackageServiceObserver
{
    void OnGetPropItemsProc(GetPropItemsResponse response);

    void OnGetPackageItemsProc(GetPackageItemsResponse response);
}
