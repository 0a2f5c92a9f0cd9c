/*
 * Runs one upload on a worker thread and stores the outcome in DataReporter.lastResult, the field
 * the caller's poll loop watches. An exception becomes a result with success false whose
 * resultCode carries the stack trace text.
 */
package datareport;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import common.StringUtils;

/**
 * 上传数据报告的任务
 * 
 */
class ReportTask implements Runnable {

	final DataReporter owner;
	final DataReportRequest request;

	/**
	 * 线程任务
	 * 
	 * @param owner
	 *            上传入口
	 * @param request
	 *            请求数据
	 */
	ReportTask(DataReporter owner, DataReportRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void run() {
		try {
			// reportData only starts this task when reportService is non-null.
			DataReporter.lastResult = owner.reportService.reportData(request);
		} catch (Throwable e) {
			// 失败也设置结果, 避免调用方一直等待到超时
			DataReportResult result = new DataReportResult();
			result.success = false;
			result.resultCode = "static data rpc upload error, " + StringUtils.getStackTraceString(e);
			DataReporter.lastResult = result;
			StringUtils.getStackTraceString(e);
		}
	}

}
