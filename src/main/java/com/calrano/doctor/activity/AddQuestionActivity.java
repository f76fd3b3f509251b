/*
 * Lets a user write a help request (a disease name, a description of at most 100 characters and up
 * to four pictures) for the specialty passed in the "kid" extra, or view one that already exists.
 * On open it asks the server for a new case id. If the intent carries isShow it shows the passed
 * map read-only; otherwise it asks the server for the user's existing request and, if one is
 * returned, fills the form and locks it. Submitting uploads each picked picture under the case id,
 * then posts the text once every upload has succeeded; with no pictures it posts the text at once.
 * The "flag" extra sets the region sent with both the lookup and the post, and cancel deletes the
 * loaded request by its id.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class AddQuestionActivity extends Activity implements View.OnClickListener {

	private EditText help_add_name;
	private TextView add_help_title;
	private EditText help_add_content;
	private TextView help_addpic;
	private ImageView add_help_back;
	private TextView help_add_ok;
	private TextView help_add_cancel;
	private TextView add_help_tishi;
	
	private LinearLayout help_imgs;
	private LinearLayout help_add_progressbar;
	/**
	 * Specialty id from the "kid" extra, sent as the zhuanke parameter; it is 0 when the extra is
	 * missing.
	 */
	private int kid;
	
	/**
	 * Local paths of the pictures now chosen. They go back to the selector as its defaults, long
	 * press removes entries, each selector result replaces the whole list, and uploadImage sends
	 * one request per entry.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private HttpUtils utils;
	private BitmapUtils bitmapUtils;
	/**
	 * Id issued by getCaseID. The uploads and the text post send it as qzid, and the OK button
	 * only submits while it is non-empty; a successful post sets it to null.
	 */
	private String caseID;
	private String name;
	private String content;
	/**
	 * Number of picture uploads that have succeeded in the current submit; uploadImage uses it to
	 * spot the last one.
	 */
	private int currtNum = 0;
	private String uid;
	private String localProvince;
	private String localCity;
	/**
	 * Region scope from the "flag" extra: 0 sends the local province and city, 1 sends the
	 * province with city "ALL", 2 sends "ALL" for both, and any other value sends neither
	 * parameter.
	 */
	private int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_qes);
		initView();
	}
	private void initView() {
		add_help_title = (TextView) findViewById(R.id.add_help_title);
		help_addpic = (TextView) findViewById(R.id.help_addpic);
		help_add_name = (EditText) findViewById(R.id.help_add_name);
		help_add_content = (EditText) findViewById(R.id.help_add_content);
		add_help_back = (ImageView) findViewById(R.id.add_help_back);
		help_add_ok = (TextView) findViewById(R.id.help_add_ok);
		help_add_cancel = (TextView) findViewById(R.id.help_add_cancel);
		add_help_tishi = (TextView) findViewById(R.id.add_help_tishi);
		
		help_imgs = (LinearLayout) findViewById(R.id.help_imgs);
		help_add_progressbar = (LinearLayout) findViewById(R.id.help_add_progressbar);
		utils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		// User id and home region come from LocalUserInfo and are reused by every request on this
		// page.
		uid = LocalUserInfo.getInstance(this).getUserInfo("fxid");
		kid = getIntent().getIntExtra("kid", 0);
		flag = getIntent().getIntExtra("flag",0);
		localProvince = LocalUserInfo.getInstance(this).getUserInfo("province");
		localCity = LocalUserInfo.getInstance(this).getUserInfo("city");
	
		add_help_back.setOnClickListener(this);
		help_add_ok.setOnClickListener(this);
		
		help_add_cancel.setOnClickListener(this);
		
		help_addpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddQuestionActivity.this, MultiImageSelectorActivity.class);
		        // whether show camera
		        intent.putExtra("show_camera", true);
		        // max select image amount
		            intent.putExtra("max_select_count", 4);
		        // select mode (multi)
		            intent.putExtra("select_count_mode", 1);
		        // default select images (support array list)
		        if(mSelectPath != null && mSelectPath.size()>0){
		                // Handing over the current picks opens the selector with them already
		                // ticked, so onActivityResult treats the result as the whole new set.
		                intent.putExtra("default_list", mSelectPath);
		        }
		            // REQUEST_IMAGE routes the selector's result to onActivityResult.
		            startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		// Runs on every open, the read-only view included, so the id is usually ready before OK is
		// tapped; a failure shows a toast and OK retries.
		getCaseID();
		boolean isShow = getIntent().getBooleanExtra("isShow", false);
		if(isShow){
			// The "map" extra must be a Serializable map holding bname, content and an "imgs" list
			// of maps, each with imgPath. The page goes read-only by removing focus from the
			// fields and hiding the action views.
			Map mapData = (Map<String, String>) getIntent().getExtras().getSerializable("map");
			add_help_title.setText("求助信息");
			help_add_name.setText((String)mapData.get("bname"));
			help_add_content.setText((String)mapData.get("content"));
			help_add_name.setFocusable(false);
			help_add_name.setFocusableInTouchMode(false);
			help_add_content.setFocusable(false);
			help_add_content.setFocusableInTouchMode(false);
			help_add_ok.setVisibility(View.INVISIBLE);
			help_addpic.setVisibility(View.INVISIBLE);
			help_add_cancel.setVisibility(View.INVISIBLE);
			add_help_tishi.setVisibility(View.INVISIBLE);
			List<Map> imageList = (List<Map>) mapData.get("imgs");
			if(imageList!=null&&imageList.size()>0){
				for(int i=0;i<imageList.size();i++){
					// Image paths from the server are relative, so the server base is put in front
					// before loading; a tap opens ShowBigImage with that remote path.
					final String imgPath = "http://203.0.113.1:8080/dhServer/"+imageList.get(i).get("imgPath");
					ImageView imageView = new ImageView(this);
				    // Thumbnails are 110 by 110 pixels with a 10-pixel left margin, the same in
				    // all three places that build them.
				    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
				    lp.setMargins(10, 0, 0, 0);
				    imageView.setLayoutParams(lp);
				    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				    help_imgs.addView(imageView);
				    bitmapUtils.display(imageView, imgPath);
				    imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AddQuestionActivity.this, ShowBigImage.class);
							intent.putExtra("remotepath", imgPath);
						    startActivity(intent);
						}
					});
					
				}
			}
		}else{
			initHelpData();
		}
	}
	 private HttpUtils httpUtils;
	 private String qzidString;
	 /**
	  * Looks up the user's existing request using the same region scope as the post. Only the
	  * first entry of "qlist" is shown; a missing or empty list leaves the form editable.
	  */
	 private void initHelpData() {
		httpUtils = new HttpUtils();
				
		final com.lidroid.xutils.http.RequestParams rp = new com.lidroid.xutils.http.RequestParams();
		rp.addQueryStringParameter("uid", uid);
		rp.addQueryStringParameter("zhuanke", kid+"");
		try {
			switch (flag) {
			case 0:
				// Region names are URL-encoded as UTF-8; UnsupportedEncodingException is only
				// logged.
				rp.addQueryStringParameter("province", URLEncoder.encode(localProvince,"utf-8"));
				rp.addQueryStringParameter("city", URLEncoder.encode(localCity,"utf-8"));
				break;
			case 1:
				rp.addQueryStringParameter("province", URLEncoder.encode(localProvince,"utf-8"));
				rp.addQueryStringParameter("city", "ALL");
				break;
			case 2:
				rp.addQueryStringParameter("province", "ALL");
				rp.addQueryStringParameter("city", "ALL");
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The progress bar appears from onLoading, not onStart, and both success and failure hide
		// it.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/dhServer/qiuzhu-listQiuzhuForUser.do", rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				help_add_progressbar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object = JSON.parseObject(responseInfo.result);
				JSONArray jsonArray = object.getJSONArray("qlist");
				if (jsonArray != null && jsonArray.size()>0) {
					JSONObject jo = jsonArray.getJSONObject(0);
					add_help_title.setText("求助信息");
					help_add_name.setText(jo.getString("bname"));
					help_add_content.setText(jo.getString("content"));
					// Kept for cancelHelp, which deletes this request by this id.
					qzidString = jo.getString("id");
					addImg(jo.getJSONArray("imgs"));
					// Disabling OK stops a second submit on a request that already exists; cancel
					// stays active.
					help_add_ok.setEnabled(false);
					help_addpic.setEnabled(false);
					
					help_add_name.clearFocus();
					help_add_name.setFocusable(false);
					help_add_name.setFocusableInTouchMode(false);
					
					help_add_content.clearFocus();
					help_add_content.setFocusable(false);
					help_add_content.setFocusableInTouchMode(false);
					
					help_addpic.setVisibility(View.INVISIBLE);
					add_help_tishi.setVisibility(View.INVISIBLE);
				}
				help_add_progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				help_add_progressbar.setVisibility(View.GONE);
			}
		});
	}
	 
	/**
	 * Builds clickable thumbnails from a server "imgs" array in the same way as the read-only
	 * branch; a null or empty array adds nothing.
	 */
	private void addImg(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.size() > 0) {
			for(int i=0;i<jsonArray.size();i++){
				final String imgPath = "http://203.0.113.1:8080/dhServer/" + jsonArray.getJSONObject(i).get("imgPath");
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
				lp.setMargins(10, 0, 0, 0);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddQuestionActivity.this, ShowBigImage.class);
						intent.putExtra("remotepath", imgPath);
					    startActivity(intent);
					}
				});
				help_imgs.addView(imageView);
				bitmapUtils.display(imageView, imgPath);
			}
		}
	}
	/**
	 * Asks the server for a new id and stores the response's "id" field in caseID. On failure it
	 * only shows a toast, so caseID keeps its old value.
	 */
	private void getCaseID() {
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/dhServer/newCaseId.do", null,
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
						com.alibaba.fastjson.JSONObject json = JSON.parseObject(responseInfo.result);
						caseID = (String) json.get("id");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddQuestionActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});
	}
	private static final int REQUEST_IMAGE = 2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			final ArrayList<String> newSelectPath = data.getStringArrayListExtra("select_result");
			for(final String img:newSelectPath){
				if(!mSelectPath.contains(img)){
					ImageView imageView = new ImageView(this);
				    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
				    lp.setMargins(10, 0, 0, 0);
				    imageView.setLayoutParams(lp);
				    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				    help_imgs.addView(imageView);
				    final File cardImFile = new File(img);
				    // Picasso loads only when the file exists; otherwise the view stays blank but
				    // is still tagged and listed.
				    if(cardImFile.exists()){
						Picasso.with(this).load(cardImFile).resize(110, 110).into(imageView);
				    }
				    imageView.setOnLongClickListener(new ImgLongClick(imageView,img));
				    // The pruning loop below compares against this tag; server thumbnails carry no
				    // tag, so that loop never hides them.
				    imageView.setTag(img);
				    
				    imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AddQuestionActivity.this, ShowBigImage.class);
						    if(cardImFile.exists()){
						    	// A local picture goes to ShowBigImage as a file Uri under "uri"
						    	// instead of "remotepath".
						    	Uri uri = Uri.fromFile(cardImFile);
						    	intent.putExtra("uri", uri);
						    	System.err.println("here need to check why download everytime");
						    }
						    startActivity(intent);
						}
					});
			    }
			}
			// Hides instead of removing, which keeps child indices steady while the loop runs.
			for(int i=0;i<help_imgs.getChildCount();i++){
				View picked = help_imgs.getChildAt(i);
				if(picked.getTag() != null && !newSelectPath.contains(picked.getTag())){
					picked.setVisibility(View.GONE);
				}
			}
			mSelectPath = newSelectPath;
	    }
	}
	
	// Long press hides the picture and drops it from the upload list
	private class ImgLongClick implements View.OnLongClickListener{

		private ImageView imageView;
		private String img;
		
		/**
		 * Holds the thumbnail and the local path it shows.
		 */
		public ImgLongClick(ImageView imageView, String img) {
			this.imageView = imageView;
			this.img = img;
		}

		@Override
		public boolean onLongClick(View v) {
			// The path is dropped from mSelectPath, so it is not uploaded and not passed to the
			// selector as a default; returning true consumes the long press.
			imageView.setVisibility(View.GONE);
			if(mSelectPath.contains(img)){
				mSelectPath.remove(img);
			}
			return true;
		}
		
	}
	
	
	/**
	 * Checks the form before sending. The name and description must be non-blank, and the
	 * description may hold at most 100 chars as counted by String.length. Each failed check hides
	 * the progress bar and shows a toast.
	 */
	protected void uploadImage() {
		help_add_progressbar.setVisibility(View.VISIBLE);
		name = help_add_name.getText().toString();
		content = help_add_content.getText().toString();
		if(name==null||name.trim().equals("")){
			help_add_progressbar.setVisibility(View.GONE);
			Toast.makeText(AddQuestionActivity.this, "病名内容不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		if(content==null||content.trim().equals("")){
			help_add_progressbar.setVisibility(View.GONE);
			Toast.makeText(AddQuestionActivity.this, "描述内容不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		if(content.length()>100){
			help_add_progressbar.setVisibility(View.GONE);
			Toast.makeText(AddQuestionActivity.this, "描述内容字数不能超过100字", Toast.LENGTH_LONG).show();
			return;
		}
		// Sends one upload per picture without waiting for the others; each carries qzid and a
		// file part if the file still exists.
		if(mSelectPath.size() > 0){
			currtNum = 0;
			for(String filePath:mSelectPath){
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("qzid",caseID);
				File upFile = new File(filePath);
				if(upFile.exists()){
					params.addBodyParameter("file", upFile);
				}
				utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/dhServer/qiuzhu-uploadImgs.do", params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// submit the text once the last picture has been uploaded
						if(currtNum == mSelectPath.size()-1){
							sumbitData();
						}else{
							// Counts successes in turn: with three pictures, the first two
							// successes raise currtNum from 0 to 1 to 2, and the third finds 2 ==
							// 3-1 and posts. A failed upload only shows a toast, so the count
							// stays short and this submit posts no text.
							currtNum = currtNum+1;
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						help_add_progressbar.setVisibility(View.GONE);
						Toast.makeText(AddQuestionActivity.this, "上传图片出错！", Toast.LENGTH_LONG).show();
					}
				});
			}
		}else{
			sumbitData();
		}
	}
	/**
	 * 发布文字内容
	 */
	protected void sumbitData() {
		// qzid ties the text to the pictures already uploaded under the same id; the name and
		// description are URL-encoded as UTF-8.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("qzid",caseID);
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("zhuanke",kid+"");
		try {
			params.addQueryStringParameter("bname", URLEncoder.encode(name,"UTF-8"));
			params.addQueryStringParameter("zhengzhuang", URLEncoder.encode(content,"UTF-8"));
			switch (flag) {
			case 0:
				params.addQueryStringParameter("province", URLEncoder.encode(localProvince,"utf-8"));
				params.addQueryStringParameter("city", URLEncoder.encode(localCity,"utf-8"));
				break;
			case 1:
				params.addQueryStringParameter("province", URLEncoder.encode(localProvince,"utf-8"));
				params.addQueryStringParameter("city", "ALL");
				break;
			case 2:
				params.addQueryStringParameter("province", "ALL");
				params.addQueryStringParameter("city", "ALL");
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/dhServer/qiuzhu-addQiuzhu.do", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				help_add_progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared because this id has now been used for a post.
				caseID = null;
				JSONObject json = JSON.parseObject(responseInfo.result);
				String recode = json.getString("code");
				String errorMsg = json.getString("errorMsg");
				// A code of "1" counts as success; any other code shows the server's errorMsg. The
				// activity finishes in both cases.
				if(recode.equals("1")){
					Toast.makeText(AddQuestionActivity.this, "发布成功！", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(AddQuestionActivity.this, errorMsg, Toast.LENGTH_LONG).show();;
				}
				finish();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				help_add_progressbar.setVisibility(View.GONE);
				Toast.makeText(AddQuestionActivity.this, "发布失败，您可尝试重新操作", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_help_back:
			finish();
			break;
		case R.id.help_add_ok:
			// With no case id yet, because the fetch is still pending or has failed, this tap only
			// requests one and the user must tap OK again.
			if(caseID==null || caseID.equals("")){
				getCaseID();
			}else{
				uploadImage();
			}
			break;
		case R.id.help_add_cancel:
			cancelHelp();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation. "Yes" deletes the request loaded by initHelpData, sending qzidString
	 * as ids on the httpUtils created there; success closes the page and failure shows a toast.
	 * "No" only closes the dialog.
	 */
	private void cancelHelp() {
		new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要取消发布吗？")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestParams rp = new RequestParams();
				rp.addQueryStringParameter("ids", qzidString);
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/dhServer/qiuzhu-deleteQz.do", rp, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						help_add_progressbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						help_add_progressbar.setVisibility(View.GONE);
						Toast.makeText(AddQuestionActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
					}
				});
			}
		}).setNegativeButton("否", null).show();
	}
}
