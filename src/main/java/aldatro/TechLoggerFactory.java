package aldatro;

/**
 * 使用这个类获取技术日志模块的实现
 * 
 */
public final class TechLoggerFactory {

	/**
	 * 获取一个技术日志实现
	 * @param digester 上传接口
	 * @return 技术日志的实现
	 */
	public static TechLogger getLogger(UploadApi digester) {
		// Every call returns the logger held by the shared TechLoggerSingleton.
		TechLoggerSingleton ts = TechLoggerSingleton.getInstance();
		return ts.getLogger();
	}
}
