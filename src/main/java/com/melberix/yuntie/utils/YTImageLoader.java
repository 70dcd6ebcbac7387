/*
 * Routes image display through Picasso for URLs, files, resource ids and Uris, with placeholder
 * and error drawables. It also builds one Universal Image Loader options set for avatars. Every
 * display method throws IllegalArgumentException on a null ImageView before any request starts.
 * Only the String-URL variants pass through getImgUrl, which replaces an empty address with a
 * default.
 */
package com.melberix.yuntie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.melberix.yuntie.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class YTImageLoader {

	// 地址为空时使用的默认地址
	private static final String DEFAULT_IMG_URL = "http://www.images.example/";

	/**
	 * TextUtils.isEmpty is true for both null and "", so both cases fall back to DEFAULT_IMG_URL.
	 * Any other value, such as "a.jpg", is returned unchanged.
	 */
	private static String getImgUrl(String imgUrl) {
		return TextUtils.isEmpty(imgUrl) ? DEFAULT_IMG_URL : imgUrl;
	}

	public static void display(Context context, ImageView imageView,
			String imgUrl) {
		// Fails fast with a clear message before Picasso is involved.
		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		// The same img_loading drawable is shown while loading and when loading fails.
		Picasso.with(context).load(getImgUrl(imgUrl))
				.placeholder(R.mipmap.img_loading)
				.error(R.mipmap.img_loading).into(imageView);
	}

	public static void display(Context context, ImageView imageView,
			String imgUrl, int placeImgId, int erroImgId) {

		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		Picasso.with(context).load(getImgUrl(imgUrl))
				.placeholder(placeImgId).error(erroImgId).into(imageView);
	}

	public static void display(Context context, ImageView imageView,
			String imgUrl, int erroImgId) {
		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		// Only an error drawable is set here; no placeholder resource is given for the loading
		// phase.
		Picasso.with(context).load(getImgUrl(imgUrl)).error(erroImgId)
				.into(imageView);
	}

	/**
	 * 显示图片并重定义大小
	 */
	public static void displayResize(Context context, ImageView imageView,
			String imgurl, int screenWidth, int imageHeight) {
		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		// Picasso's centerCrop requires resize first. The image is scaled to fill screenWidth ×
		// imageHeight pixels, and the overflow is cropped.
		Picasso.with(context).load(getImgUrl(imgurl)).resize(screenWidth
				, imageHeight).placeholder(R.mipmap.img_loading).error(R.mipmap.img_loading).centerCrop()
				.into(imageView);
	}

	public static void displayResize(Context context, ImageView imageView,
									 String imgurl, int screenWidth, int imageHeight,int errorImage) {
		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		// Without centerCrop, resize stretches the image to exactly these dimensions and ignores
		// its aspect ratio. errorImage serves as both the placeholder and the error drawable.
		Picasso.with(context).load(getImgUrl(imgurl)).resize(screenWidth
				, imageHeight).placeholder(errorImage).error(errorImage)
				.into(imageView);
	}

	public static void displayFile(Context context, ImageView imageView,
			File file) {
		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		// The File, resource-id and Uri variants bypass getImgUrl, so none of them gets the
		// default-address fallback.
		Picasso.with(context).load(file).placeholder(R.mipmap.img_loading)
				.error(R.mipmap.img_loading).into(imageView);
	}

	public static void displayResource(Context context, ImageView imageView,
			int imgId) {
		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		Picasso.with(context).load(imgId).placeholder(R.mipmap.img_loading)
				.error(R.mipmap.img_loading).into(imageView);
	}

	public static void displayUri(Context context, ImageView imageView, Uri uri) {
		if (imageView == null) {
			throw new IllegalArgumentException("argument error : imageview null");
		}
		Picasso.with(context).load(uri).placeholder(R.mipmap.img_loading)
				.error(R.mipmap.img_loading).into(imageView);
	}

	/**
	 * 默认头像的ImageLoader配置
	 * 
	 * @return
	 */
	public static DisplayImageOptions getNormalOptionsUtils() {
		// Builds a new options object on each call. avatar_default covers the empty-URI, loading
		// and failure states. RGB_565 uses 2 bytes per pixel instead of 4, and EXACTLY decodes to
		// the target view size.
		DisplayImageOptions optionsImag = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.avatar_default)
				// resource or drawable
				.showImageOnLoading(R.mipmap.avatar_default)
				// resource or drawable
				.showImageOnFail(R.mipmap.avatar_default)
				// resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				// 解码图像的配置
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();

		return optionsImag;

	}
}
