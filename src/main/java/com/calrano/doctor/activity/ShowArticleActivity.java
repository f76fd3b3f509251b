/*
 * Loads one article and renders its HTML in a TextView. analyzeData picks the endpoint and query
 * parameter from the intent's flag and index, so it must run after userType is read and before
 * loadData sends the request. loadData parses the JSON reply and takes one of three paths. For
 * life/4 and for the default path, showHtml builds the text on a worker thread with an ImageGetter
 * that downloads each picture synchronously. For life/1 with user type "U", articleContent is
 * rendered on the UI thread with no images.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;

import java.io.InputStream;
import java.net.URL;

import org.xml.sax.XMLReader;

public class ShowArticleActivity extends Activity implements View.OnClickListener{
	private HttpUtils http ;
	private String aid;
	private String flag;             
	private ImageView imageview;
	private TextView textview;
	private WebView webview;
	private int index; 
	private RequestParams rp;
	private String FUrl;
	private LinearLayout progressbar;
	/**
	 * Screen size in pixels, read once in onCreate; the image getters scale pictures from
	 * screenWidth.
	 */
	private int screenWidth, screenHeight;
	
	private String userType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set; the thread policy only logs disk and network access on
		// this thread, while the VM policy kills the process on a leaked SQLite object.
		enableStrictMode();
		setContentView(R.layout.activity_show_article);
		http = new HttpUtils();
		textview = (TextView) this.findViewById(R.id.html_text);
		textview.setTextSize(20);
		imageview = (ImageView) findViewById(R.id.hea_list_back1);
		progressbar = (LinearLayout) findViewById(R.id.hea_adetail_progressbar);
		progressbar.getBackground().setAlpha(50);
		userType = LocalUserInfo.getInstance(this)
				.getUserInfo("usertype"); 
		imageview.setOnClickListener(this);
		
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth() ;
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight() ;
		
		aid = getIntent().getStringExtra("aid");
		index = getIntent().getIntExtra("index", 0);
		flag = getIntent().getStringExtra("flag");
		rp = new RequestParams();
		analyzeData(index, flag);
		loadData();
	}
	

	/**
	 * Runs inside Html.fromHtml and blocks while it downloads, so it is used only from showHtml's
	 * worker thread. A relative source has quotes and backslashes stripped and is resolved against
	 * the host root without a port. Bounds keep the aspect ratio at 90% of screen width: on a
	 * 1080-pixel screen a 400x300 image becomes 972 by 729.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Log.i("RG", "source---?>>>"+source);
			URL url;
			try {
				if(source.contains("http://") || source.contains("https://")){
					url = new URL(source);
				}else{
					url = new URL("http://203.0.113.10/"+source.replace("\"", "").replace("\\", ""));
				}
				try (InputStream in = url.openStream()) {
					drawable = Drawable.createFromStream(in, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// the stream may not decode to an image
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, (int) (screenWidth*0.9), (int) (screenWidth*0.9*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth()));
			Log.i("RG", "url---?>>>"+url);
			return drawable;
		}
	};
	
	/**
	 * Same as imgGetter, except that a relative source is appended unchanged to the host on port
	 * 8080.
	 */
	Html.ImageGetter imgGetterTeBie = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Log.i("RG", "source---?>>>"+source);
			URL url;
			try {
				if(source.contains("http://") || source.contains("https://")){
					url = new URL(source);
				}else{
					url = new URL("http://203.0.113.10:8080"+source);
				}
				try (InputStream in = url.openStream()) {
					drawable = Drawable.createFromStream(in, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// the stream may not decode to an image
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, (int) (screenWidth*0.9), (int) (screenWidth*0.9*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth()));
			Log.i("RG", "url---?>>>"+url);
			return drawable;
		}
	};
	
	
	private void loadData() {
		// flag and index have already chosen FUrl and rp in analyzeData; this only chooses how the
		// reply is read and rendered.
		if(flag.equals("life")&&index==4){
			http.send(HttpRequest.HttpMethod.POST, FUrl, rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							JSONObject content = JSON.parseObject(responseInfo.result);
							textview.setMovementMethod(ScrollingMovementMethod.getInstance());
							// The progress overlay is hidden by showHtml once the text is set, not
							// here.
							showHtml(content.getString("acontent"), imgGetterTeBie);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressbar.setVisibility(View.GONE);
							Toast.makeText(ShowArticleActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
						}

					});	
		}else if(flag.equals("life")&&index==1&&userType.equals("U")){
			http.send(HttpRequest.HttpMethod.POST, FUrl, rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							JSONObject content = JSON.parseObject(responseInfo.result);
							textview.setMovementMethod(ScrollingMovementMethod.getInstance());
							// Passing a null ImageGetter means no picture is downloaded, which is
							// why this path can run on the UI thread.
							textview.setText(Html.fromHtml(
									htmlspecialcharsDecode(content.getString("articleContent")),
									null, null));
							progressbar.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressbar.setVisibility(View.GONE);
							Toast.makeText(ShowArticleActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
						}
					});
		}else{
			http.send(HttpRequest.HttpMethod.POST, FUrl, rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							JSONObject content = JSON.parseObject(responseInfo.result);
							textview.setMovementMethod(ScrollingMovementMethod.getInstance());
							showHtml(content.getString("acontent"), imgGetter);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressbar.setVisibility(View.GONE);
							Toast.makeText(ShowArticleActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
						}
					});
		}
			 
	}
	
	/** Shows the article's HTML; its pictures are downloaded off the main thread. */
	private void showHtml(final String html, final Html.ImageGetter getter) {
		new Thread(new Runnable() {
			public void run() {
				final Spanned text = Html.fromHtml(htmlspecialcharsDecode(html), getter, null);
				runOnUiThread(new Runnable() {
					public void run() {
						textview.setText(text);
						progressbar.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	/**
	 * 分析页面跳转传过来的数据
	 * @param sectionIndex 段落索引位置
	 * @param sectionFlag 部分标识
	 */
	private void analyzeData(int sectionIndex,String sectionFlag) {
		if (sectionFlag.equals("health")&&sectionIndex==1) {
			rp.addQueryStringParameter("aid", aid+"");
			FUrl = "http://203.0.113.10:8080/dhServer/get_ac_content.do";
		} else if (sectionFlag.equals("health")&&sectionIndex==2) {
			rp.addQueryStringParameter("aid", aid+"");
			FUrl = "http://203.0.113.10:8080/dhServer/get_ac_content.do";
		} else if (sectionFlag.equals("health")&&sectionIndex==3) {
			rp.addQueryStringParameter("pid", aid+"");
			FUrl = "http://203.0.113.10:8080/dhServer/get_ac_content.do";
		} else if (sectionFlag.equals("life")&&sectionIndex==1) {
			if(userType.equals("U")){
				rp.addQueryStringParameter("id", aid+"");
				FUrl = "http://203.0.113.10:8080/dhServer/searchNewsById.do";
			}else{
				rp.addQueryStringParameter("aid", aid+"");
				FUrl = "http://203.0.113.10:8080/dhServer/get_ac_content.do";
			}
		} else if (sectionFlag.equals("life")&&sectionIndex==2) {
			rp.addQueryStringParameter("aid", aid+"");
			FUrl = "http://203.0.113.10:8080/dhServer/get_ac_content.do";
		} else if (sectionFlag.equals("life")&&sectionIndex==3) {
			rp.addQueryStringParameter("aid", aid+"");
			FUrl = "http://203.0.113.10:8080/dhServer/get_ac_content.do";
		} else if (sectionFlag.equals("life")&&sectionIndex==4) {
			FUrl = "http://203.0.113.10:8080/dhServer/searchArticleById.do";
			rp.addQueryStringParameter("id", aid+"");
		}
	}
	
	/**
	 * handleTag ignores every tag it receives.
	 */
	class MyHtmlTagHandler implements Html.TagHandler {

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			
		}
	}
	
	/**
	 * Static and applied process-wide: the thread policy covers the calling thread and the VM
	 * policy covers the whole process.
	 */
	public static void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
	}

	@Override
	public void onClick(View v) {
		// Every click closes the screen, since the back image is the only view registered with
		// this listener.
		finish();
	}
	/**
	 * 解析数据时候，将一些转义改回原有字符
	 */
	private String htmlspecialcharsDecode(String text){  
		text = text.replaceAll("&lt;", "<");  
		text = text.replaceAll("&gt;", ">");  
		text = text.replaceAll("&quot;", "\"");  
		text = text.replaceAll("&amp;", "&");  
		return text;  
	}

}
