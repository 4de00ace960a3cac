/*
 * Contract that ExtendService implements: a record fetch that returns a LeapResult, and two
 * encoded requests that each return a long.
 */
package com.tencent.gcloud.leap.extend;

import com.tencent.gcloud.leap.common.LeapAccountInfo;
import com.tencent.gcloud.leap.common.LeapResult;

public interface IExtendService {
	public LeapResult GetRecord(LeapAccountInfo outResultInfo);

	public long CheckSession(CheckSessionInfo request);

	public long ReportExcute(ReportExcuteInfo request);
}
