/*
 * A single service object bridges Java and native code for prop and package item queries.
 * GetPropItems and GetPackageItems pass their arguments to native methods and return the native
 * long result. OnGetPropItemsProc and OnGetPackageItemsProc take a byte buffer and decode it into
 * the matching response type. Each decoded response goes to every non-null registered observer. A
 * null or undecodable buffer is only logged, and no observer is called.
 */
package com.tencent.gcloud.leap.props;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PackageService implements IPackageService
{
    private final String tag = "PackageService";

    /**
     * Created eagerly; the constructor is private, so this field holds the only instance.
     */
    public static PackageService Instance = new PackageService();

    /**
     * A set, so adding the same observer twice keeps one entry and gives one callback per reply.
     * Replies go to a snapshot of it, so an observer may be added or removed meanwhile.
     */
    private Set<IPackageServiceObserver> _observers;

    private PackageService()
    {
        _observers = new CopyOnWriteArraySet<>();
    }

    public void AddObserver(IPackageServiceObserver iPackageServiceObserver)
    {
        // The lock only orders add and remove against each other; the dispatch loops below read
        // the set without it.
        synchronized (_observers)
        {
            _observers.add(iPackageServiceObserver);
        }
    }

    public void RemoveObserver(IPackageServiceObserver iPackageServiceObserver)
    {
        synchronized (_observers)
        {
            _observers.remove(iPackageServiceObserver);
        }
    }

    /**
     * Arguments go to native code unchanged; no range check is done here.
     */
    public long GetPropItems(int index, int index_length)
    {
        return nativeGetPropItems(index, index_length);
    }

    public long GetPackageItems(int role_id, int index, int index_length)
    {
        return nativeGetPackageItems(role_id, index, index_length);
    }


    void OnGetPropItemsProc(byte[] buffer)
    {
        Log.i(tag, "OnGetPropItemsProc");

        if (buffer != null)
        {
            GetPropItemsResponse response = new GetPropItemsResponse();
            // Observers hear only about replies that decode; on failure they get no callback at
            // all.
            if (response.Decode(buffer))
            {
                for (IPackageServiceObserver item : _observers)
                {
                    // CopyOnWriteArraySet accepts null, so a null passed to AddObserver is stored
                    // and then skipped here.
                    if (item != null)
                    {
                        item.OnGetPropItemsProc(response);
                    }
                }
            }
            else
            {
                Log.e(tag, "OnGetPropItemsProc Decode Error");
            }

        }
        else
        {
            Log.e(tag, "OnGetPropItemsProc data is null");
        }
    }

    void OnGetPackageItemsProc(byte[] buffer)
    {
        Log.i(tag, "OnGetPackageItemsProc");

        if (buffer != null)
        {
            GetPackageItemsResponse response = new GetPackageItemsResponse();
            if (response.Decode(buffer) == true)
            {
                for (IPackageServiceObserver item : _observers)
                {
                    if (item != null)
                    {
                        item.OnGetPackageItemsProc(response);
                    }
                }
            }
            else
            {
                Log.e(tag, "OnGetPackageItemsProc Decode Error");
            }

        }
        else
        {
            Log.e(tag, "OnGetPackageItemsProc data is null");
        }
    }

    private native long nativeGetPropItems(int index, int index_length);

    private native long nativeGetPackageItems(int role_id, int index, int index_length);
}
