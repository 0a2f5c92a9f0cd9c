/*
 * Sends data reports and log text to remote services through RPC proxies that are built once, from
 * the context and URL passed to the first getInstance call; later calls ignore their arguments.
 * reportData starts a ReportTask on a new thread and polls the shared static lastResult until the
 * task sets it or the wait runs out. reportLog calls the log service directly and reads a success
 * flag from its JSON reply.
 */
package datareport;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa_2;
import com.alipay.android.phone.mrpc.core.h_2;
import com.alipay.android.phone.mrpc.core.w_2;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * static版本数据收集统一上传入口
 */
public class DataReporter implements ReportApi {

	private static DataReporter instance;

	// 用于rpc服务调用
	private w_2 rpcClient = null;
	private BugTrackMessageService trackService = null;
	DataReportService reportService = null;

	static volatile DataReportResult lastResult;

	private DataReporter(Context ctx, String url) {
		aa_2 exchange = new aa_2();
		exchange.a(url);
		rpcClient = new h_2(ctx);
		trackService = rpcClient.a(BugTrackMessageService.class, exchange);
		reportService = rpcClient.a(DataReportService.class, exchange);
	}

	public static synchronized DataReporter getInstance(Context ctx, String url) {
		if (instance == null) {
			instance = new DataReporter(ctx, url);
		}
		return instance;
	}

	@Override
	public synchronized DataReportResult reportData(DataReportRequest request) throws InterruptedException {
		if (request == null) {
			return null;
		}
		if (reportService != null) {
			// Cleared first so the poll loop waits for this call's result instead of returning the
			// previous one.
			lastResult = null;
			// 在新线程中执行上传, 当前线程轮询等待结果
			Thread uploadThread = new Thread(new ReportTask(this, request));
			uploadThread.start();
			
			// 最多等待5分钟就超时
			int timeLeft = 1000 * 60 * 5;
			// 每隔50毫秒, 去查看结果
			while (lastResult == null && timeLeft >= 0) {
				Thread.sleep(50);
				// Starting at 300000 ms and stepping by 50 ms, the loop can sleep 6001 times; if
				// it gives up, lastResult is still null and null is returned.
				timeLeft -= 50;
			}
		}

		return lastResult;
	}

	@Override
	public boolean reportLog(String log) throws JSONException {
		if (StringUtils.isEmpty(log)) {
			return false;
		}
		if (trackService != null) {
			String result = null;
			try {
				String tlog = StringUtils.encode(log);
				// Any Throwable from encoding or the call leaves result null, so the method
				// returns false.
				result = trackService.logCollect(tlog);
			} catch (Throwable e) {
			}
			if (!StringUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				return (Boolean) json.get("success");
			}
		}
		return false;
	}

}
