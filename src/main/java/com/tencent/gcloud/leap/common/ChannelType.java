/*
 * Login channel identifiers, each paired with the fixed int that SignIn sends to native code.
 * Value gives a constant's number and valueOf turns a number back into a constant. The numbers
 * skip 7 and 8, with Twitter at 9.
 */
package com.tencent.gcloud.leap.common;

public enum ChannelType 
{
    Empty (-1),
    None(0),
    WeChat(1),
    QQ(2),
    Guest(3),
    Facebook(4),
    GameCenter(5),
    Google(6),
    Twitter(9);


    private int _value = 0;
    ChannelType(int value)
    {
        _value = value;
    }

    public int Value()
    {
        return _value;
    }
    /**
     * Overloads, not replaces, the built-in valueOf(String). Any number without a case, such as 7,
     * 8 or 10, returns null, so callers must check the result.
     */
    public static ChannelType valueOf(int value)
    {
        ChannelType ret = null;
        switch(value)
        {
        case -1:
            ret = Empty;
            break;
        case 0:
            ret =  None;
            break;
        case 1:
            ret = WeChat;
            break;
        case 2:
            ret = QQ;
            break;
        case 3:
            ret = Guest;
            break;
        case 4:
            ret = Facebook;
            break;
        case 5:
            ret = GameCenter;
            break;
        case 6:
            ret = Google;
            break;
        case 9:
            ret = Twitter;
            break;
        }
        return ret;
    }
}
