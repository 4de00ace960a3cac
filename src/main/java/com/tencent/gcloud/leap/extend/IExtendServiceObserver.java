/*
 * Callbacks for session checks, instruction responses and execution-report responses from the
 * extend service.
 */
package com.tencent.gcloud.leap.extend;

public interface IExtendServiceObserver {
	public void OnCheckSessionProc(CheckSessionResponse response);

	public void OnHopeInstructionProc(HopeResponse response);

	public void OnReportExcuteProc(HopeReportResponse response);
}
