package aldatro;

/**
 * 上传模块的组件: each gets its tech logger through TechLoggerFactory.
 */
public interface UploadApi {

	default TechLogger getLogger() {
		return TechLoggerFactory.getLogger(this);
	}
}
