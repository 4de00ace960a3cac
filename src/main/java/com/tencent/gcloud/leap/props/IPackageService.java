/*
 * Item queries whose results come back through IPackageServiceObserver: one takes an index range,
 * the other a role id plus an index range.
 */
package com.tencent.gcloud.leap.props;

public interface IPackageService
{
    void AddObserver(IPackageServiceObserver iPackageServiceObserver);

    void RemoveObserver(IPackageServiceObserver iPackageServiceObserver);

    long GetPropItems(int index, int index_length);

    long GetPackageItems(int role_id, int index, int index_length);
}
