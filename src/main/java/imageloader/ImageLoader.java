package imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 图片加载模块的接口类
 * 
 */
public interface ImageLoader {

	/**
	 * 直接以对象为路径进行加载图片
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param imgWidth
	 *            图片显示宽度
	 * @param imgHeight
	 *            图片显示高度
	 * @param img
	 *            图片对象
	 * @param path
	 *            路径对象
	 */
	void loadImage(Context ctx, int imgWidth, int imgHeight, ImageView img, Uri path);
	
	/**
	 * 加载降级态的图片
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param imgWidth
	 *            图片显示宽度
	 * @param imgHeight
	 *            图片显示高度
	 * @param img
	 *            图片对象
	 * @param path
	 *            路径对象
	 */
	void loadImageFallback(Context ctx, int imgWidth, int imgHeight, ImageView img, Uri path);

	/**
	 * 以图片的url地址加载图片, 用于网络图片的加载
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param imgWidth
	 *            图片显示宽度
	 * @param imgHeight
	 *            图片显示高度
	 * @param url
	 *            图片地址
	 * @param img
	 *            图片对象
	 * @param placeHolder
	 *            占位图
	 */
	void loadUrlImage(Context ctx, int imgWidth, int imgHeight, String url, ImageView img, Drawable placeHolder);
	
	/**
	 * 尝试以drawable来显示占位图, 加载文件图片
	 */
	void loadDrawableImage(Context ctx, int imgWidth, int imgHeight, Drawable errorDrawable, ImageView img, Uri path);
	
	/**
	 * 尝试以drawable来显示占位图, 加载降级时候的图片
	 */
	void loadDrawableFallbackImage(Context ctx, int imgWidth, int imgHeight, Drawable errorDrawable, ImageView img, Uri path);
}
