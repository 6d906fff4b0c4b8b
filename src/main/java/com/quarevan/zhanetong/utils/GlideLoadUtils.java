package com.quarevan.zhanetong.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideLoadUtils {

	/** 加载网络图片,加载中与失败时显示 defaultRes */
	public void glideLoad(Context context, String url, ImageView imageView, int defaultRes) {
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(defaultRes).error(defaultRes).into(imageView);
	}
}
