/*
 * Numbered result codes with a two-way mapping between each constant and its int. Value returns
 * the number a constant was declared with, and valueOf turns a number back into a constant. Any
 * number without a case falls back to OtherError. Codes sit in numeric bands by name prefix, with
 * unassigned gaps between bands. Because the switch lists every number by hand, a constant added
 * above needs a matching case below, or valueOf can never produce it.
 */
package com.tencent.gcloud.leap.common;

public enum LeapErrorCode 
{
    /**
     * Codes 0 through 15 form one contiguous band, and Success is the only constant with the value
     * 0.
     */
    Success(0),
    InnerError(1),
    NetworkException(2),
    Timeout(3),
    InvalidArgument(4),
    UnderProcessing(5),
    Unknown(6),
    Empty(7),
    UserCancel(8),
    Uninitialized(9),
    NotSupported(10),
    NotInstalled(11),
    RpcError(12),
    NoPermission(13),
    InvalidGameId(14),
    NeedRealNameAuth(15),


    /**
     * The next band starts at 20. Numbers 16 to 19 have no constant, so valueOf maps them to
     * OtherError.
     */
    NeedSignIn(20),
    SignInFailed(21),
    AuthFailed(22),
    AuthExpired(23),

    /**
     * These continue the 20s band without a gap, so every number from 20 through 27 resolves to a
     * constant.
     */
    PeerCloseConnection(24),
    PeerStopSession(25),
    StayInQueue(26),		///< 在排队等待中
    SvrIsFull(27),		///< 服务器爆满

    /**
     * Numbers 28 to 39 are unassigned; this band runs from 40 to 44.
     */
    OverlappingAccess(40),
    FailedToAllocate(41),
    FlushInvalidData(42),
    FlushOverflowKeyLimit(43),
    LoadNoData(44),

    /**
     * This band runs from 50 to 53; numbers 45 to 49 and 54 to 59 are unassigned.
     */
    PayError(50),
    SetDeliveredNonexistent(51),
    SetDeliveredParamsInvalid(52),
    PayEnvConflict(53),

    /**
     * The Mail-prefixed codes occupy 60 through 66 with no gaps.
     */
    MailInvalidChannelId(60),
    MailInvalidRoleId(61),
    MailBoxNotExist(62),
    MailNotExist(63),
    MailNoAccessories(64),
    MailAccessoriesAlreadyTaken(65),
    MailAccessoriesInvalidAccess(66),

    /**
     * The kLpActivation names run from 70 to 75, and kLpAlreadyActivated and kLpCDKeyIsInvalid
     * continue the band at 76 and 77. Numbers 78 and 79 are unassigned.
     */
    kLpActivationNotActivated(70),
    kLpActivationDeviceOverLimit(71),
    kLpActivationIsInBlackList(72),
    kLpActivationServerError(73),
    kLpActivationTimeout(74),
    kLpActivationMidasError(75),
    kLpAlreadyActivated(76),
    kLpCDKeyIsInvalid(77),
    /**
     * This code stands alone in its band at 80; numbers 81 to 89 resolve to OtherError.
     */
    kLpHasSensitiveWords(80),

    /**
     * From 90 through 117 the numbers are contiguous across the kLpSetUserConfigResult,
     * kLpGetUserConfigResult and kLpGetCOSCredentialResult names, so every number in that range
     * has a constant.
     */
    kLpProfileIndexNotExists(90),
    kLpCreateCOSTaskFailed(91),
    kLpSyncProfileFailed(92),
    kLpParseCOSCredentialFailed(93),
    kLpSetUserConfigResult_Invalid_Data(94),
    kLpSetUserConfigResult_Data_Too_Big(95),
    kLpSetUserConfigResult_Invalid_Type(96),
    kLpSetUserConfigResult_Overflow_Key_Limit(97),
    kLpSetUserConfigResult_Failed_To_Allocate(98),
    kLpSetUserConfigResult_Unknown(99),
    kLpGetUserConfigResult_No_Data(100),
    kLpGetUserConfigResult_Invalid_Type(101),
    kLpetUserConfigResult_Failed_To_Allocate(102),
    kLpGetUserConfigResult_Unknow(103),
    kLpGetCOSCredentialResult_BucketNameTooShort(104),
    kLpGetCOSCredentialResult_InvalidBucketName(105),
    kLpGetCOSCredentialResult_AllowPrefixIsEmpty(106),
    kLpGetCOSCredentialResult_InitCurlFailed(107),
    kLpGetCOSCredentialResult_CurlPerformFailed(108),
    kLpGetCOSCredentialResult_ParseResponseFailed(109),
    kLpGetCOSCredentialResult_ResponseError(110),
    kLpGetCOSCredentialResult_SessionIsNull(111),
    kLpGetCOSCredentialResult_GameIDInvalid(112),
    kLpGetCOSCredentialResult_OpenIDInvalid(113),
    kLpGetCOSCredentialResult_MultiInitFailed(114),
    kLpGetCOSCredentialResult_CoroutineYieldFailed(115),
    kLpGetCOSCredentialResult_Timeout(116),
    kLpGetCOSCredentialResult_Unknown(117),
    /**
     * The kLpGetPackageItemsResult codes run from 120 to 128; numbers 118 and 119 are unassigned.
     */
    kLpGetPackageItemsResult_Invalid_Argument(120),
    kLpGetPackageItemsResult_Invalid_Session(121),
    kLpGetPackageItemsResult_Account_Null(122),
    kLpGetPackageItemsResult_Get_Query_Failed(123),
    kLpGetPackageItemsResult_Assign_Record_Error(124),
    kLpGetPackageItemsResult_PartKeyGet_Error(125),
    kLpGetPackageItemsResult_Get_Result_Error(126),
    kLpGetPackageItemsResult_No_Record_Got(127),
    kLpGetPackageItemsResult_Get_Record_Error(128),
    /**
     * The last numbered band, 140 to 147, holds the kLpJudgeTimingResult and kLpReportExcuteResult
     * names; numbers 129 to 139 are unassigned.
     */
    kLpJudgeTimingResult_NO_Schedule_Error(140),
    kLpJudgeTimingResult_YIELD_ERROR(141),
    kLpJudgeTimingResult_GET_HOPE_ERROR(142),
    kLpJudgeTimingResult_ILLEGAL_FACTYPE(143),
    kLpJudgeTimingResult_DURARION_ZERO(144),
    kLpReportExcuteResult_YIELD_ERROR(145),
    kLpReportExcuteResult_GET_HOPE_ERROR(146),
    kLpReportExcuteResult_NO_SCHEDULE(147),


    /**
     * OtherError is both a declared code and the fallback of valueOf. So valueOf(10000) and
     * valueOf of any unassigned number, such as 16, 148 or -1, all return OtherError.
     */
    OtherError(10000);

    /**
     * Only the constructor assigns this field, so each constant keeps the number it was declared
     * with.
     */
    private int _value = 0;
    LeapErrorCode(int value)
    {
        _value = value;
    }
    /**
     * Returns the declared number, e.g. SvrIsFull gives 27. For every constant x here,
     * valueOf(x.Value()) returns x: each declared number has its own case, and 10000 reaches the
     * default, which yields OtherError.
     */
    public int Value()
    {
        return _value;
    }

    /**
     * Takes an int, so it overloads the built-in valueOf(String), which looks a constant up by its
     * name; the two lookups are unrelated.
     */
    public static LeapErrorCode valueOf(int value)
    {
        LeapErrorCode ret = null;
        // Each case mirrors one constructor argument above, and the blank lines mark the same
        // bands. Every branch ends in break, so no case falls through into the next.
        switch(value)
        {
        case 0:
            ret =  Success;
            break;
        case 1:
            ret =  InnerError;
            break;
        case 2:
            ret =  NetworkException;
            break;
        case 3:
            ret =  Timeout;
            break;
        case 4:
            ret =  InvalidArgument;
            break;
        case 5:
            ret =  UnderProcessing;
            break;
        case 6:
            ret =  Unknown;
            break;
        case 7:
            ret =  Empty;
            break;
        case 8:
            ret =  UserCancel;
            break;
        case 9:
            ret =  Uninitialized;
            break;
        case 10:
            ret =  NotSupported;
            break;
        case 11:
            ret =  NotInstalled;
            break;
        case 12:
            ret =  RpcError;
            break;
        case 13:
            ret =  NoPermission;
            break;
        case 14:
            ret = InvalidGameId;
            break;
        case 15:
            ret = NeedRealNameAuth;
            break;

        // Cases 20 to 27 follow directly; there are no cases for 16 to 19, so those numbers reach
        // the default.
        case 20:
            ret =  NeedSignIn;
            break;
        case 21:
            ret =  SignInFailed;
            break;
        case 22:
            ret =  AuthFailed;
            break;
        case 23:
            ret =  AuthExpired;
            break;
        case 24:
            ret =  PeerCloseConnection;
            break;
        case 25:
            ret =  PeerStopSession;
            break;
        case 26:
            ret =  StayInQueue;
            break;
        case 27:
            ret = SvrIsFull;
            break;

        // The cases for the 40s band; numbers 28 to 39 reach the default.
        case 40:
            ret =  OverlappingAccess;
            break;
        case 41:
            ret =  FailedToAllocate;
            break;
        case 42:
            ret =  FlushInvalidData;
            break;
        case 43:
            ret =  FlushOverflowKeyLimit;
            break;
        case 44:
            ret = LoadNoData;
            break;

        case 50:
            ret =  PayError;
            break;
        case 51:
            ret =  SetDeliveredNonexistent;
            break;
        case 52:
            ret =  SetDeliveredParamsInvalid;
            break;
        case 53:
            ret =  PayEnvConflict;
            break;

        case 60:
            ret =  MailInvalidChannelId;
            break;
        case 61:
            ret =  MailInvalidRoleId;
            break;
        case 62:
            ret =  MailBoxNotExist;
            break;
        case 63:
            ret =  MailNotExist;
            break;
        case 64:
            ret =  MailNoAccessories;
            break;
        case 65:
            ret =  MailAccessoriesAlreadyTaken;
            break;
        case 66:
            ret =  MailAccessoriesInvalidAccess;
            break;

        // Cases 70 to 77 mirror the activation constants; numbers 78 and 79 reach the default.
        case 70:
            ret = kLpActivationNotActivated;
            break;
        case 71:
            ret = kLpActivationDeviceOverLimit;
            break;
        case 72:
            ret = kLpActivationIsInBlackList;
            break;
        case 73:
            ret = kLpActivationServerError;
            break;
        case 74:
            ret = kLpActivationTimeout;
            break;
        case 75:
            ret = kLpActivationMidasError;
            break;
        case 76:
            ret = kLpAlreadyActivated;
            break;
        case 77:
            ret = kLpCDKeyIsInvalid;
            break;

        case 80:
            ret = kLpHasSensitiveWords;
            break;

        // Cases 90 to 117 run without a gap in declaration order, so renumbering a constant above
        // means editing its case here too.
        case 90:
            ret = kLpProfileIndexNotExists;
            break;
        case 91:
            ret = kLpCreateCOSTaskFailed;
            break;
        case 92:
            ret = kLpSyncProfileFailed;
            break;
        case 93:
            ret = kLpParseCOSCredentialFailed;
            break;
        case 94:
            ret = kLpSetUserConfigResult_Invalid_Data;
            break;
        case 95:
            ret = kLpSetUserConfigResult_Data_Too_Big;
            break;
        case 96:
            ret = kLpSetUserConfigResult_Invalid_Type;
            break;
        case 97:
            ret = kLpSetUserConfigResult_Overflow_Key_Limit;
            break;
        case 98:
            ret = kLpSetUserConfigResult_Failed_To_Allocate;
            break;
        case 99:
            ret = kLpSetUserConfigResult_Unknown;
            break;
        case 100:
            ret = kLpGetUserConfigResult_No_Data;
            break;
        case 101:
            ret = kLpGetUserConfigResult_Invalid_Type;
            break;
        case 102:
            ret = kLpetUserConfigResult_Failed_To_Allocate;
            break;
        case 103:
            ret = kLpGetUserConfigResult_Unknow;
            break;
        case 104:
            ret = kLpGetCOSCredentialResult_BucketNameTooShort;
            break;
        case 105:
            ret = kLpGetCOSCredentialResult_InvalidBucketName;
            break;
        case 106:
            ret = kLpGetCOSCredentialResult_AllowPrefixIsEmpty;
            break;
        case 107:
            ret = kLpGetCOSCredentialResult_InitCurlFailed;
            break;
        case 108:
            ret = kLpGetCOSCredentialResult_CurlPerformFailed;
            break;
        case 109:
            ret = kLpGetCOSCredentialResult_ParseResponseFailed;
            break;
        case 110:
            ret = kLpGetCOSCredentialResult_ResponseError;
            break;
        case 111:
            ret = kLpGetCOSCredentialResult_SessionIsNull;
            break;
        case 112:
            ret = kLpGetCOSCredentialResult_GameIDInvalid;
            break;
        case 113:
            ret = kLpGetCOSCredentialResult_OpenIDInvalid;
            break;
        case 114:
            ret = kLpGetCOSCredentialResult_MultiInitFailed;
            break;
        case 115:
            ret = kLpGetCOSCredentialResult_CoroutineYieldFailed;
            break;
        case 116:
            ret = kLpGetCOSCredentialResult_Timeout;
            break;
        case 117:
            ret = kLpGetCOSCredentialResult_Unknown;
            break;
        // After 117 the cases jump to 120, so numbers 118 and 119 reach the default.
        case 120:
            ret = kLpGetPackageItemsResult_Invalid_Argument;
            break;
        case 121:
            ret = kLpGetPackageItemsResult_Invalid_Session;
            break;
        case 122:
            ret = kLpGetPackageItemsResult_Account_Null;
            break;
        case 123:
            ret = kLpGetPackageItemsResult_Get_Query_Failed;
            break;
        case 124:
            ret = kLpGetPackageItemsResult_Assign_Record_Error;
            break;
        case 125:
            ret = kLpGetPackageItemsResult_PartKeyGet_Error;
            break;
        case 126:
            ret = kLpGetPackageItemsResult_Get_Result_Error;
            break;
        case 127:
            ret = kLpGetPackageItemsResult_No_Record_Got;
            break;
        case 128:
            ret = kLpGetPackageItemsResult_Get_Record_Error;
            break;
        // Cases 140 to 147 end the explicit mapping; every number above 147, including 10000
        // itself, reaches the default.
        case 140:
            ret = kLpJudgeTimingResult_NO_Schedule_Error;
            break;
        case 141:
            ret = kLpJudgeTimingResult_YIELD_ERROR;
            break;
        case 142:
            ret = kLpJudgeTimingResult_GET_HOPE_ERROR;
            break;
        case 143:
            ret = kLpJudgeTimingResult_ILLEGAL_FACTYPE;
            break;
        case 144:
            ret = kLpJudgeTimingResult_DURARION_ZERO;
            break;
        case 145:
            ret = kLpReportExcuteResult_YIELD_ERROR;
            break;
        case 146:
            ret = kLpReportExcuteResult_GET_HOPE_ERROR;
            break;
        case 147:
            ret = kLpReportExcuteResult_NO_SCHEDULE;
            break;

        // Catches every unassigned number, negatives included. This method therefore never returns
        // null, unlike ChannelType.valueOf.
        default:
            ret =  OtherError;
            break;
        }
        return ret;
    }
}
