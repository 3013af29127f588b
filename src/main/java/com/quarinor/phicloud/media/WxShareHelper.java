/*
 * Shares an image at a URL to WeChat through the open SDK object held in BasePhiboxApp.iwxapi.
 * shareImageToWx checks that the app is installed, then starts a thread that runs doShareImage.
 * That method downloads and decodes the image, builds a 120x120 thumbnail, shrinks it with
 * compressThumb and sends the request to a chat or to the timeline. getInstance creates the single
 * instance on first use.
 */
package com.quarinor.phicloud.media;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.net.URL;

public class WxShareHelper {
	
	public static WxShareHelper instance;
	
	public static WxShareHelper getInstance() {
		if (instance == null) {
			instance = new WxShareHelper();
		}
		
		return instance;
	}

	public static Dialog shareDialog;


	/**
	 * new Handler() binds to the Looper of the thread that creates the instance, so the first
	 * getInstance() call must come from a thread that has a Looper.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			}
		}
	};
	
	private void sendHandlerMessage(int what){
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	public void shareImageToWx(final Activity activity,final String url, final int scene) {
		if (!BasePhiboxApp.iwxapi.isWXAppInstalled()) {
			ToastUtils.showShortToast("您还未安装微信客户端");
			return;
		}
		// The download in doShareImage is network I/O, which Android does not allow on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doShareImage(activity,url,scene);
			}
		}).start();
	}


	
	public void doShareImage(Activity activity,final String url,int scene) {
		try {
			  Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
				  WXImageObject imgObj = new WXImageObject(bmp);
				  WXMediaMessage msg = new WXMediaMessage();
				  msg.mediaObject = imgObj;
				  //缩略图
				  Bitmap thumbBmp = Bitmap.createScaledBitmap(
						  bmp, 120, 120, true);
				  bmp.recycle();
				  msg.thumbData = compressThumb(thumbBmp,32);
				  Log.i("fcr","分享图片 msg.thumbData::::"+msg.thumbData.length);
				  SendMessageToWX.Req req = new SendMessageToWX.Req();
				  req.transaction = buildTransactionId("imgshareappdata");
				  req.message = msg;
				  // A scene of 0 targets a chat and 1 the timeline; any other value leaves
				  // req.scene at its Req default.
				  if (scene == 0) {
					  req.scene = SendMessageToWX.Req.WXSceneSession;
				  }else if(scene == 1){
					  req.scene = SendMessageToWX.Req.WXSceneTimeline;
				  }
				  BasePhiboxApp.iwxapi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// lowers JPEG quality step by step until the data fits sizeLimit bytes
	public static byte[] compressThumb(Bitmap thumb, int sizeLimit) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int n = 100;
		// If the PNG already fits, it is returned as is. Otherwise JPEG is tried at quality 100,
		// 90 and so on down to 20, stopping at the first result that fits. After the attempt at
		// 20, n is 10 and the last output is returned even if it is still too large.
		while (baos.toByteArray().length > sizeLimit && n != 10) {
			baos.reset();
			thumb.compress(Bitmap.CompressFormat.JPEG, n, baos);
			n -= 10;
		}
		
		return baos.toByteArray();
	}
	
	public static byte[] toPngBytes(Bitmap thumb, boolean needRecycling) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
	      
		if (needRecycling) {
			thumb.recycle();
		}
	      
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	  }
	  
	private static String buildTransactionId(String tag) {
		// A null tag gives only the current millisecond count; otherwise the count is appended to
		// tag.
		return ((tag == null) ? String.valueOf(System.currentTimeMillis()) : (tag + System.currentTimeMillis()));
	}
	
	
}
