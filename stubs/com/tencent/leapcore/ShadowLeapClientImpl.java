// Stand-in for the native core "leap": initialize, login result, sign in and out, wakeup, the
// Update that delivers queued replies, and Quit.
package com.tencent.leapcore;

import com.tencent.gcloud.leap.LeapClientImpl;
import com.tencent.gcloud.leap.LeapInitInfo;
import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapAccountInfo;
import com.tencent.gcloud.leap.common.LeapErrorCode;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapLoginRetToken;
import com.tencent.gcloud.leap.common.LeapResult;
import com.tencent.gcloud.leap.common.SigningState;
import com.tencent.gcloud.leap.common.WakeupRet;
import com.tencent.gcloud.leap.extend.ExtendService;
import com.tencent.gcloud.leap.extend.HopeInstruction;
import com.tencent.gcloud.leap.extend.HopeResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.UUID;

@Implements(LeapClientImpl.class)
public class ShadowLeapClientImpl
{
    @RealObject
    private LeapClientImpl real;

    private static LeapResult Result(LeapErrorCode code)
    {
        LeapResult result = new LeapResult();
        result.ErrorCode = code;
        return result;
    }

    /** True when the LeapInitInfo carries a GameId and a GameKey. */
    @Implementation
    protected boolean nativeInitialize(byte[] data, int size)
    {
        LeapInitInfo info = new LeapInitInfo();
        if (!info.Decode(data) || info.GameId == 0 || info.GameKey == null || info.GameKey.isEmpty())
            return false;
        synchronized (LeapCore.class)
        {
            LeapCore.initialized = true;
            LeapCore.gameId = info.GameId;
        }
        return true;
    }

    /** Keeps the login; a different OpenId while signed in wakes the game with it. */
    @Implementation
    protected void nativeSetLoginRet(byte[] data, int size, String appid)
    {
        LeapLoginRet ret = new LeapLoginRet();
        // ReadFrom fills Token in place, from its first element's class.
        ret.Token.add(new LeapLoginRetToken());
        if (!ret.Decode(data))
            return;
        synchronized (LeapCore.class)
        {
            if (LeapCore.account != null && ret.OpenId != null && !ret.OpenId.equals(LeapCore.account.OpenId))
            {
                WakeupRet wakeup = new WakeupRet();
                wakeup.Flag = ret.Flag;
                wakeup.Desc = ret.Desc;
                wakeup.Platform = ret.Platform;
                wakeup.OpenId = ret.OpenId;
                LeapCore.Reply(real, "OnWakeupProc", wakeup);
            }
            LeapCore.login = ret;
        }
    }

    @Implementation
    protected void nativeSignIn(int val)
    {
        synchronized (LeapCore.class)
        {
            if (!LeapCore.initialized)
            {
                LeapCore.Reply(real, "OnSignInProc", Result(LeapErrorCode.Uninitialized));
                return;
            }
            LeapLoginRet login = LeapCore.login;
            String openId = login != null ? login.OpenId : null;
            if (openId == null && val == ChannelType.Guest.Value())
                openId = "guest-" + UUID.randomUUID();
            if (openId == null)
            {
                LeapCore.Reply(real, "OnSignInProc", Result(LeapErrorCode.SignInFailed));
                return;
            }
            LeapAccountInfo account = new LeapAccountInfo();
            account.OpenId = openId;
            account.UserId = login != null && login.UserId != null ? login.UserId : openId;
            account.Platform = val;
            LeapCore.account = account;
            StateChange(SigningState.SigningIn);
            StateChange(SigningState.SignedIn);
            LeapCore.Reply(real, "OnSignInProc", Result(LeapErrorCode.Success));

            // The server pushes its instructions for the new session.
            HopeResponse hope = new HopeResponse();
            hope.TraceId = UUID.randomUUID().toString();
            hope.HopeMsg = "welcome";
            HopeInstruction instruction = new HopeInstruction();
            instruction.Type = 1;
            instruction.Title = "Welcome";
            instruction.Msg = "Welcome back, " + openId;
            instruction.RuleName = "welcome_rule";
            hope.HopeInstructionList.add(instruction);
            LeapCore.Reply(ExtendService.Instance, "OnHopeInstructionProc", hope);
        }
    }

    private void StateChange(SigningState state)
    {
        LeapCore.Queue(real, "OnStateChangeProc", new Class<?>[] { int.class, byte[].class },
                state.Value(), Result(LeapErrorCode.Success).Encode());
    }

    @Implementation
    protected void nativeSignOut()
    {
        synchronized (LeapCore.class)
        {
            if (LeapCore.account == null)
            {
                LeapCore.Reply(real, "OnSignOutProc", Result(LeapErrorCode.NeedSignIn));
                return;
            }
            LeapCore.account = null;
            StateChange(SigningState.Idle);
            LeapCore.Reply(real, "OnSignOutProc", Result(LeapErrorCode.Success));
        }
    }

    @Implementation
    protected void nativeUpdate()
    {
        LeapCore.Deliver();
    }

    @Implementation
    protected void nativeQuit()
    {
        LeapCore.Reset();
    }
}
