package com.tencent.gcloud.leap.common;

/**
 * The sign-in lifecycle that OnStateChangeProc reports as a number.
 */
public enum SigningState 
{
    Idle(0),
    SigningIn(1),
    SignedIn(2),
    SigningOut(3);

    private int _value = 0;
    SigningState(int value)
    {
        _value = value;
    }

    public int Value()
    {
        return _value;
    }

    /**
     * Returns null for any number without a constant.
     */
    public static SigningState valueOf(int value)
    {
        SigningState ret = null;
        switch(value)
        {
        case 0:
            ret = Idle;
            break;
        case 1:
            ret = SigningIn;
            break;
        case 2:
            ret = SignedIn;
            break;
        case 3:
            ret = SigningOut;
            break;
        }
        return ret;
    }
}
