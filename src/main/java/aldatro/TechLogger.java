package aldatro;

/**
 * 技术日志上传接口
 * 
 */
public interface TechLogger {

	/**
	 * 输出info日志
	 * 
	 * @param msg
	 *            消息内容
	 */
	void info(String msg);

	/**
	 * 输出error日志
	 * 
	 * @param msg
	 *            消息内容
	 */
	void error(String msg);
}
