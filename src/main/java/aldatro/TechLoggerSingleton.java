/*
 * Keeps one process-wide TechLogger, built lazily with double-checked locking; its logger starts
 * as an anonymous implementation that writes info and error messages to Android's Log under a
 * fixed tag, and getLogger falls back to that default whenever the field is null.
 */
package aldatro;

import android.util.Log;

/**
 * TechLogger单例对象
 * 
 */
public class TechLoggerSingleton {
	/**
	 * 一个标签
	 */
	private final static String TAG = "tech-upload";
	/**
	 * 本单例类实例
	 */
	private volatile static TechLoggerSingleton instance;
	/**
	 * 默认的输出工具
	 */
	private final static TechLogger DEFAULT_LOGGER = new TechLogger() {
		@Override
		public void info(String msg) {
			Log.i(TAG, msg);
		}

		@Override
		public void error(String msg) {
			Log.e(TAG, msg);
		}
	};
	/**
	 * 输出工具
	 */
	private volatile TechLogger logger = DEFAULT_LOGGER;

	/**
	 * 禁止实例化本类,外界访问请使用 {@code getInstance} 方法
	 */
	private TechLoggerSingleton() {
	}

	/**
	 * 获取本单例对象的唯一实例
	 * 
	 * @return 唯一实例
	 */
	public static TechLoggerSingleton getInstance() {
		// The volatile field lets this unlocked check see a fully built instance, and the second
		// check inside the lock stops two racing threads from each creating one.
		if (instance == null) {
			synchronized (TechLoggerSingleton.class) {
				if (instance == null) {
					instance = new TechLoggerSingleton();
				}
			}
		}
		return instance;
	}

	/**
	 * @return 获取使用的技术日志模块
	 */
	public TechLogger getLogger() {
		// 为空时回退到默认输出工具
		if (logger == null) {
			synchronized (this) {
				if (logger == null) {
					logger = DEFAULT_LOGGER;
				}
			}
		}
		return logger;
	}

}
