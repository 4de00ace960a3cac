/*
 * Abstract client facade reached through the static Instance field. Callers register observers,
 * initialize with a LeapInitInfo, sign in or out, and get the profile, pay, extend and package
 * services from it. The behaviour of every operation lives in a subclass.
 */
package com.tencent.gcloud.leap;

import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.extend.IExtendService;
import com.tencent.gcloud.leap.pay.IPayService;
import com.tencent.gcloud.leap.profile.IProfileService;
import com.tencent.gcloud.leap.props.IPackageService;

public abstract class LeapClient
{
    /**
     * The same object as LeapClientImpl.Instance. When LeapClientImpl is initialized first, this
     * initializer reads null, and the constructor below sets the field instead.
     */
    public static LeapClient Instance = LeapClientImpl.Instance;

    protected LeapClient()
    {
        // Only the first client constructed while Instance is still null claims the field; later
        // constructions leave it pointing at that first object.
        if (Instance == null)
            Instance = this;
    }

    public abstract void AddObserver(ILeapClientObserver observer);
    public abstract void RemoveObserver(ILeapClientObserver observer);
    public abstract boolean Initialize(LeapInitInfo initInfo);
    public abstract void SetLoginRet(LeapLoginRet ret, String appid);
    public abstract void SignIn(ChannelType channelType);
    public abstract void SignOut();
    public abstract void Update();
    public abstract void Quit();
    public abstract IProfileService GetProfileService();
    public abstract IPayService GetPayService();
    public abstract IExtendService GetExtendService();
    public abstract IPackageService GetPackageService();
}
