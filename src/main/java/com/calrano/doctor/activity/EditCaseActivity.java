/*
 * Edits an existing case that arrives as a map extra: its text, its images stored on the server,
 * and newly picked local images. Existing images are loaded from the server and deleted there on
 * long press. New ones come from the multi-image selector, whose returned selection replaces
 * mSelectPath and decides which new thumbnails stay visible. On confirm, uploadImage checks the
 * text and sends every selected file, counting callbacks in currtNum. After the last callback it
 * calls sumbitData, which saves the text and closes the screen. mSelectPath is shared by the
 * picker, the remove listener and the upload.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 编辑病例
 */
public class EditCaseActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the image selector; onActivityResult handles only this code.
     */
    private static final int REQUEST_IMAGE = 2;
    private ImageView edit_cases_back, cases_edit_ok;
    private Button edit_addpic;
    private String caseID, content;
    /**
     * Server image entries taken from the map's cases_imgs value, each a map with caseImgPath and
     * an Integer id. It stays null when the extra carried no map.
     */
    private List fujian = null;
    private LinearLayout old_cases_imgs;
    private LinearLayout new_cases_imgs;
    private BitmapUtils bitmapUtils;
    private EditText edit_case_content;
    private HttpUtils utils;
    private LinearLayout cases_edit_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cases);
        // The map extra supplies id, cases_content and cases_imgs. If it is absent these stay null
        // and no old images are shown.
        HashMap<String, Object> dataMap = (HashMap<String, Object>) getIntent().getExtras().get("map");
        if (dataMap != null) {
            caseID = (String) dataMap.get("id");
            content = (String) dataMap.get("cases_content");
            fujian = (List) dataMap.get("cases_imgs");
        }

        initView();

    }

    // 初始化界面信息
    private void initView() {
        edit_addpic = (Button) findViewById(R.id.edit1_addpic);
        edit_case_content = (EditText) findViewById(R.id.edit_case_content);
        edit_cases_back = (ImageView) findViewById(R.id.edit_cases_back);
        old_cases_imgs = (LinearLayout) findViewById(R.id.old_cases_imgs);
        new_cases_imgs = (LinearLayout) findViewById(R.id.new_cases_imgs);
        cases_edit_ok = (ImageView) findViewById(R.id.cases_edit_ok);
        cases_edit_progressbar = (LinearLayout) findViewById(R.id.cases_edit_progressbar);
        utils = new HttpUtils();
        bitmapUtils = new BitmapUtils(this);
        cases_edit_ok.setOnClickListener(this);
        edit_cases_back.setOnClickListener(this);
        edit_addpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditCaseActivity.this, MultiImageSelectorActivity.class);
                // Opens the selector with the camera shown and at most 9 picks, and preloads the
                // current selection through default_list. onActivityResult treats the returned
                // list as the complete selection.
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 9);
                intent.putExtra("select_count_mode", 1);
                if(mSelectPath != null && mSelectPath.size() > 0){
                    intent.putExtra("default_list",mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        if (fujian != null) {
            if (fujian.size() > 0) {
                for (int i = 0; i < fujian.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    // Each thumbnail is 110 by 110 pixels with a 10-pixel left margin and is
                    // stretched with FIT_XY.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
                    lp.setMargins(10, 0, 0, 0);
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    old_cases_imgs.addView(imageView);
                    Map<String, Object> imgs = (Map<String, Object>) fujian.get(i);
                    // caseImgPath is relative and is appended to the server base path.
                    String imgPthString = "http://203.0.113.10:8080/dhServer/" + imgs.get("caseImgPath");
                    bitmapUtils.display(imageView, imgPthString);
                    // The id entry must be an Integer, because it is unboxed into the listener's
                    // int.
                    imageView.setOnLongClickListener(new EditImgLongClick((Integer) imgs.get("id"), imageView));

                }
            }
        }
        edit_case_content.setText(content);
    }

    // 已选择的新图片路径
    private ArrayList<String> mSelectPath = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            ArrayList<String> newSelectPath = data.getStringArrayListExtra("select_result");
            // Only paths missing from the previous selection get a new thumbnail, and that
            // thumbnail is tagged with its path.
            for (String img : newSelectPath) {
                if (!mSelectPath.contains(img)) {
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
                    lp.setMargins(10, 0, 0, 0);
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    new_cases_imgs.addView(imageView);
                    Picasso.with(this).load(new File(img)).resize(110, 110).into(imageView);
                    imageView.setOnLongClickListener(new ImgLongClick(imageView, img));
                    imageView.setTag(img);
                }
            }
            // Thumbnails whose tag is absent from the returned selection are hidden, not removed,
            // so they stay as children of the layout. For example, selecting A and B, then
            // reopening the picker and keeping only B, hides A's view.
            for (int i = 0; i < new_cases_imgs.getChildCount(); i++) {
                View picked = new_cases_imgs.getChildAt(i);
                if (!newSelectPath.contains(picked.getTag())) {
                    picked.setVisibility(View.GONE);
                }
            }
            // The returned list becomes the selection that uploadImage sends and that the next
            // picker launch preloads.
            mSelectPath = newSelectPath;
        }
    }

    // 新选择的图片长按可移除
    private class ImgLongClick implements View.OnLongClickListener {
        private ImageView imageView;
        private String img;

        public ImgLongClick(ImageView imageView, String img) {
            this.imageView = imageView;
            this.img = img;
        }

        @Override
        public boolean onLongClick(View v) {
            // Hiding the view and dropping its path from mSelectPath keeps the image out of the
            // upload and out of the next picker's preloaded list.
            imageView.setVisibility(View.GONE);
            if (mSelectPath.contains(img)) {
                mSelectPath.remove(img);
            }
            return true;
        }
    }

    private class EditImgLongClick implements View.OnLongClickListener {
        private int imgId;
        private ImageView imageView;

        public EditImgLongClick(int imgId, ImageView imageView) {
            this.imgId = imgId;
            this.imageView = imageView;
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press deletes the server attachment at once, with no confirmation. The
            // thumbnail is hidden only after the server reports success.
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("fjid", imgId + "");
            utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/deleteFujian.do", rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    imageView.setVisibility(View.GONE);
                    cases_edit_progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    cases_edit_progressbar.setVisibility(View.GONE);
                    Toast.makeText(EditCaseActivity.this, "删除图片失败！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStart() {
                    cases_edit_progressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoading(long total, final long current, boolean isUploading) {

                }
            });
            return true;
        }
    }


    /**
     * 先逐张上传图片，全部上传完成后再提交病例数据。
     */
    private int currtNum=0;
    /**
     * All uploads start at once in the loop. Each success or failure callback either raises
     * currtNum or, once it already equals the last index, submits the text. With three files, the
     * first two callbacks raise currtNum to 1 and 2 and the third one submits, so submission
     * happens once, after the last callback.
     */
    protected void uploadImage() {
        cases_edit_progressbar.setVisibility(View.VISIBLE);
        content = edit_case_content.getText().toString();
        // Empty text stops here before any request is sent and hides the progress bar again.
        if (content == null || content.equals("")) {
            cases_edit_progressbar.setVisibility(View.GONE);
            Toast.makeText(this, "描述内容不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        if (mSelectPath.size() > 0) {
            currtNum = 0;
            for (String filePath : mSelectPath) {
                RequestParams params = new RequestParams();
                // Each file is posted as caseImg, with the case id in the query string.
                params.addQueryStringParameter("id",caseID);
                params.addBodyParameter("caseImg", new File(filePath));
                utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/uploadImgs.do",
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if(currtNum!=mSelectPath.size()-1){
                                    currtNum++;
                                }else{
                                    sumbitData();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                if(currtNum!=mSelectPath.size()-1){
                                    currtNum++;
                                }else{
                                    sumbitData();
                                }
                                // A failed upload still counts toward the total, so the text is
                                // submitted anyway and only a toast reports the failure.
                                Toast.makeText(EditCaseActivity.this,"上传图片出错！",Toast.LENGTH_LONG).show();
                            }
                        });

            }
        } else {
            sumbitData();
        }

    }


    /**
     * 更新病例数据
     */
    protected void sumbitData() {
        RequestParams params1 = new RequestParams();
        params1.addQueryStringParameter("id", caseID);
        try {
            // The text is URL-encoded as UTF-8 before it is added as a query parameter. UTF-8 is
            // always supported, so the catch is not reached.
            params1.addQueryStringParameter("caseContent", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/editUCase.do",
                params1, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only a successful save closes the screen; on failure the user stays with
                        // their edits and can try again.
                        Toast.makeText(EditCaseActivity.this, "编辑成功！", Toast.LENGTH_LONG).show();
                        cases_edit_progressbar.setVisibility(View.GONE);
                        EditCaseActivity.this.finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        cases_edit_progressbar.setVisibility(View.GONE);
                        Toast.makeText(EditCaseActivity.this, "编辑信息失败！", Toast.LENGTH_LONG).show();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_cases_back:
                this.finish();
                break;
            // Confirm starts the upload chain, and the text is read from the field at that moment.
            case R.id.cases_edit_ok:// 提交编辑修改
                //提交数据，带着图片走
                uploadImage();
                break;
        }


    }


}
