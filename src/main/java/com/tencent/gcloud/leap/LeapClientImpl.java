/*
 * Bridges Java callers to the native leap library. Request methods such as Initialize, SetLoginRet
 * and SignIn turn their arguments into bytes or an int and pass them to native methods. The
 * On*Proc methods do the reverse: each takes an encoded payload, decodes it into a LeapResult or
 * WakeupRet, and hands it to every registered observer. Observers live in one shared set that
 * AddObserver and RemoveObserver change and the dispatch methods iterate. LeapActivity calls
 * Update on a roughly 33 ms timer to advance the native side.
 */
package com.tencent.gcloud.leap;

import android.util.Log;

import com.tencent.abase.apollobuffer.ApolloBufferWriter;
import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapResult;
import com.tencent.gcloud.leap.common.SigningState;
import com.tencent.gcloud.leap.common.WakeupRet;
import com.tencent.gcloud.leap.extend.ExtendService;
import com.tencent.gcloud.leap.extend.IExtendService;
import com.tencent.gcloud.leap.pay.IPayService;
import com.tencent.gcloud.leap.pay.PayService;
import com.tencent.gcloud.leap.profile.IProfileService;
import com.tencent.gcloud.leap.profile.ProfileService;
import com.tencent.gcloud.leap.props.IPackageService;
import com.tencent.gcloud.leap.props.PackageService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LeapClientImpl extends LeapClient 
{
    static {
        System.loadLibrary("leap");
    }

    /**
     * Static initializers run in textual order, so this singleton is built only after the library
     * load above has run.
     */
    public final static LeapClient Instance = new LeapClientImpl();

    private final String tag = "LeapClientImpl";
    /**
     * The copy-on-write set ignores duplicate registrations. Each dispatch loop iterates a
     * snapshot, so adding or removing an observer during a callback never disturbs the loop in
     * progress; the change shows from the next dispatch on.
     */
    private Set<ILeapClientObserver> _observers = new CopyOnWriteArraySet<ILeapClientObserver>();

    public LeapClientImpl()
    {
    }

    public void AddObserver(ILeapClientObserver observer)
    {
        // Only registration takes this lock; the dispatch loops do not, and rely on the set's
        // snapshot iteration instead.
        synchronized(_observers)
        {
            _observers.add(observer);
        }
    }

    public void RemoveObserver(ILeapClientObserver observer)
    {
        synchronized(_observers)
        {
            _observers.remove(observer);
        }
    }

	public boolean Initialize(LeapInitInfo initInfo)
	{
		// Returns false without calling native code when initInfo is null or its Encode yields
		// null; otherwise the native call's result is returned.
		boolean ret = false;
        if (initInfo != null)
        {
		    byte[] data = initInfo.Encode();
		    if (data != null)
				ret = nativeInitialize(data, data.length);
        }
        return ret;
	}

	public void SetLoginRet(LeapLoginRet ret, String appid)
	{
		// Serializes ret in the field order of LeapLoginRet.WriteTo and passes the bytes with
		// their length, so the native reader must expect that same order.
		ApolloBufferWriter writer = new ApolloBufferWriter();
		ret.WriteTo(writer);
		byte[] data = writer.GetBufferData();
		nativeSetLoginRet(data, data.length, appid);
	}

    public void SignIn(ChannelType channelType)
    {
        // A null channel is logged and dropped; otherwise only its number crosses over, e.g.
        // Google sends 6 and Twitter 9.
        if (channelType != null)
            nativeSignIn(channelType.Value());
        else
            Log.w(tag, "SignIn channelType is null");
    }

    public void SignOut()
    {
        nativeSignOut();
    }

    public void Update()
    {
        // Each call advances the native side once; LeapActivity repeats it every 33 ms on the main
        // thread until the activity is destroyed.
        nativeUpdate();
    }
    
    public void Quit()
    {
        nativeQuit();
    }

    public IProfileService GetProfileService()
    {
        // Each getter hands back that service's shared static Instance rather than building a new
        // object.
        return ProfileService.Instance;
    }

    public IPayService GetPayService()
    {
        return PayService.Instance;
    }

    public IExtendService GetExtendService()
    {
        return ExtendService.Instance;
    }

    public IPackageService GetPackageService()
    {
        return PackageService.Instance;
    }

    public void OnSignInProc(byte[] data)
    {
		Log.i(tag, "OnSignInProc");
        if (data != null)
        {
            // A payload that fails to decode is logged and no observer hears of it; null entries
            // in the set are skipped rather than called.
            LeapResult ret = new LeapResult();
            if (ret.Decode(data))
            {
                for (ILeapClientObserver observer : _observers)
                {
                    if (observer != null)
                        observer.OnSignInProc(ret);
                }
            }
            else
                Log.e(tag, "OnSignInProc Decode Error");
        }
        else
            Log.e(tag, "OnSignInProc data is null");
    }

    public void OnSignOutProc(byte[] data)
    {
		Log.i(tag, "OnSignOutProc");
        if (data != null)
        {
            LeapResult ret = new LeapResult();
            if (ret.Decode(data))
            {
                for (ILeapClientObserver observer : _observers)
                {
                    if (observer != null)
                        observer.OnSignOutProc(ret);
                }
            }
            else
                Log.e(tag, "OnSignOutProc Decode Error");
        }
        else
            Log.e(tag, "OnSignOutProc data is null");
    }

    public void OnStateChangeProc(int state, byte[] data)
    {
		Log.i(tag, "OnStateChangeProc");
        if (data != null)
        {
            LeapResult ret = new LeapResult();
            // The int state is converted before decoding and is passed to observers together with
            // the decoded result.
            SigningState st = SigningState.valueOf(state);
            if (ret.Decode(data))
            {
                for (ILeapClientObserver observer : _observers)
                {
                    if (observer != null)
                        observer.OnStateChangeProc(st, ret);
                }
            }
            else
                Log.e(tag, "OnStateChangeProc Decode Error");
        }
        else
            Log.e(tag, "OnStateChangeProc data is null");
    }
    
    public void OnWakeupProc(byte[] data)
    {
		Log.i(tag, "OnWakeupProc");
        if (data != null)
        {
            // Wakeup payloads decode into WakeupRet instead of LeapResult; the null and
            // decode-failure handling matches the other callbacks.
            WakeupRet ret = new WakeupRet();
            if (ret.Decode(data))
            {
                for (ILeapClientObserver observer : _observers)
                {
                    if (observer != null)
                        observer.OnWakeupProc(ret);
                }
            }
            else
                Log.e(tag, "OnWakeupProc Decode Error");
        }
        else
            Log.e(tag, "OnWakeupProc data is null");
    }

	private native boolean nativeInitialize(byte[] data, int size);
	private native void nativeSetLoginRet(byte[] data, int size, String appid);
    private native void nativeSignIn(int val);
    private native void nativeSignOut();
	private native void nativeUpdate();
    private native void nativeQuit();
}
