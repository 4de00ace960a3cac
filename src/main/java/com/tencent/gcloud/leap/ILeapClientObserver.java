/*
 * Callbacks a client delivers to its registered observers for sign-in, sign-out, sign-in state
 * changes with their result, and wakeup logins.
 */
package com.tencent.gcloud.leap;

import com.tencent.gcloud.leap.common.LeapResult;
import com.tencent.gcloud.leap.common.SigningState;
import com.tencent.gcloud.leap.common.WakeupRet;

public interface ILeapClientObserver
{
    void OnSignInProc(LeapResult result);
    void OnSignOutProc(LeapResult result);
    void OnStateChangeProc(SigningState state, LeapResult result);
    void OnWakeupProc(WakeupRet ret);
}
