package com.tencent.gcloud.leap.pay;

/**
 * PayOrderInfo sends Value() and reads it back with valueOf(int).
 */
public enum PayChannel 
{
    UNLIMITED(0);

    private int _value = 0;
    PayChannel(int value)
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
    public static PayChannel valueOf(int value)
    {
        PayChannel ret = null;
        switch(value)
        {
        case 0:
            ret = UNLIMITED;
            break;
        }
        return ret;
    }
}
