/*
 * Shows a list of image URLs or local paths in a full-screen swipeable pager, set up from intent
 * extras for the list, the start index and the mode. In EDIT mode a confirmed delete removes the
 * current page, and leaving the screen returns the remaining list as the result. Page changes,
 * deletes and resume all go through checkIfPicExit, which derives a file name from the current
 * URL, stores it in localFileName and marks the download button selected when that file is already
 * in the download folder. The download button either reports that file or fetches the image on a
 * worker thread, saves it, and reports back on the UI thread. The edit button shows or hides a
 * drawing overlay.
 */
package com.melvalix.qyteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.svgdemo.view.DraftView;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.view.CMConfirmationDialog;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.photoview.HackyViewPager;
import com.melvalix.qyteacher.view.photoview.PhotoView;
import com.aldevik.common.commutil.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图片编辑界面
 *
 * 草稿标注
 */
public class EditPictureActivity extends BaseActivity implements CMConfirmationDialog.ConfirmationListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Intent extra keys for the URL list (the same key carries the result list), the start index
     * and the mode, which is BROWSE or EDIT.
     */
    public static final String URLS_TAG = "urls";
    public static final String POSITION_TAG = "position";
    public static final String BROWSE_MODE_TAG = "browse_mode";

    public static final int BROWSE = 1;
    public static final int EDIT = 2;

    /**
     * BROWSE hides the delete button and sets no result on exit; EDIT shows it and returns the
     * edited list.
     */
    private int mode = BROWSE;

    /**
     * Index of the shown page; onPageSelected keeps it in step with the pager, and deletes clamp
     * it.
     */
    private int position;
    private HackyViewPager pager;
    private PageAdapter pagerAdapter;
    private ImageView deleteBtn;
    private TextView indexText;
    private CMConfirmationDialog conDialog;
    private CMProgressDialog waitingDialog;

    /**
     * URL of the shown page, or null when the list is empty; the download button acts on it.
     */
    private String currentUrl;
    /**
     * Download target is a fixed folder under the external storage root; both downloadPic and
     * checkIfPicExit create it if it is absent.
     */
    private String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERImageDownload";
    /**
     * Name taken from the last URL checked or downloaded; checkIfPicExit overwrites it on every
     * page change, and the download toast and the result check in downloadPic read it.
     */
    private String localFileName = null;

    private View llDraftView;
    private DraftView draftView;
    private ImageView ivEdit;
    private ImageView ivDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_picture);

        // init must run first, because build fills the adapter and the views that init creates.
        init ();
        build ();
    }

    /**
     * Confirmed delete: removes the current page, closes the screen when none are left, else
     * refreshes the counter and the current URL. After removing the last page the position moves
     * back to the new last page.
     */
    @Override
    public void onEnsure() {
        if (pagerAdapter != null) {
            // Guards against a stale index. For example, with 3 pages and position 2, the delete
            // leaves 2 pages, the clamp below moves position to 1, and the counter reads 2/2.
            if (position < 0 || position >= pagerAdapter.getCount()) return;
            pagerAdapter.delete(position);
            pagerAdapter.redraw();
            if (pagerAdapter.getCount() == 0) {
                // With nothing left to show, exit returns the now-empty list in EDIT mode and
                // finishes.
                exit ();
            } else {
                if (position >= pagerAdapter.getCount()) position = pagerAdapter.getCount() - 1;
                indexText.setText((position + 1) + "/" + pagerAdapter.getCount());
                currentUrl = pagerAdapter.getUrls().get(position);
                checkIfPicExit(currentUrl);
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The counter is one-based, so page index 0 of 4 shows 1/4.
        indexText.setText((position + 1) + "/" + pagerAdapter.getCount());
        this.position = position;

        currentUrl = pagerAdapter.getUrls().get(position);
        // Refreshes localFileName and the download button for the new page.
        checkIfPicExit(currentUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the folder so the download button matches what is on disk each time the screen
        // comes back.
        checkIfPicExit(currentUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are dismissed when paused; a running download keeps going, and its callbacks
        // check isShowing before dismissing.
        if (conDialog != null && conDialog.isShowing()) {
            conDialog.dismiss();
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    private void init () {
        mode = getIntent().getIntExtra(BROWSE_MODE_TAG, BROWSE);
        // Any out-of-range mode falls back to EDIT, so a value of 0 or 3 enables deleting.
        if (mode < BROWSE || mode > EDIT) mode = EDIT;
        position = getIntent().getIntExtra(POSITION_TAG, 0);

        pager = (HackyViewPager)findViewById(R.id.pager);
        deleteBtn = (ImageView)findViewById(R.id.delete_btn);
        indexText = (TextView)findViewById(R.id.index_text);

        llDraftView = findViewById(R.id.llDraftView);
        draftView = (DraftView) findViewById(R.id.draftView);
        ivEdit = (ImageView) findViewById(R.id.ivEdit);
        ivDownload = (ImageView) findViewById(R.id.ivDownload);


        position = getIntent().getIntExtra(EditPictureActivity.POSITION_TAG, 0);

        // One confirmation dialog is reused, and its onEnsure callback performs the delete.
        conDialog = new CMConfirmationDialog(this);
        conDialog.setPrompt(getResources().getString(R.string.whether_to_delete_image));
        conDialog.setConfirmationListener(this);

        // The user cannot cancel the progress dialog, so it stays up until a download callback
        // dismisses it.
        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        pagerAdapter = new PageAdapter(this);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        deleteBtn.setVisibility(mode == EDIT ? View.VISIBLE : View.INVISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check stops a second tap from showing the dialog again.
                if (conDialog != null && !conDialog.isShowing()) {
                    conDialog.show();
                }
            }
        });


        ivEdit.setOnClickListener(this);
        ivDownload.setOnClickListener(this);

    }

    private void build () {
        // Null and empty entries are skipped, so adapter indexes can differ from the caller's
        // list, and the start position is applied to the filtered list.
        ArrayList<String> cahceUrls = getIntent().getStringArrayListExtra(URLS_TAG);
        pagerAdapter.clean();
        if(cahceUrls != null && cahceUrls.size() > 0) {
            for(String url : cahceUrls) {
                if (url != null && !TextUtils.isEmpty(url)) pagerAdapter.add(url);
            }
        }
        // Clamps an out-of-range start index; with an empty list the counter reads "0/0".
        if (position < 0 || position >= pagerAdapter.getCount()) position = 0;
        pager.setCurrentItem(position);
        indexText.setText((pagerAdapter.getCount() == 0 ? 0 : position + 1) + "/" + pagerAdapter.getCount());
        pagerAdapter.redraw();

        // currentUrl stays null when no URLs were passed, which checkIfPicExit treats as having no
        // file.
        currentUrl = pagerAdapter.getCount() > 0 ? pagerAdapter.getUrls().get(position) : null;
        checkIfPicExit(currentUrl);

    }

    @Override
    public void onBackPressed() {
        exit ();
        super.onBackPressed();
    }

    private void exit () {
        if (mode == EDIT) {
            Intent intent = new Intent();
            // Returns the adapter's list after any deletes, under the same key used to pass it in.
            intent.putExtra(URLS_TAG, pagerAdapter.getUrls());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Adapter over a URL list it owns. Each page is a zoomable PhotoView created on demand and
     * removed when the pager drops it.
     */
    private class PageAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<String> urls;
        private ImageLoaderUtil loader;

        public PageAdapter(Context context) {
            this.context = context;
            urls = new ArrayList<>();
            loader = ImageLoaderUtil.getInstance(context);
        }

        @Override
        public int getCount() {
            return urls != null ? urls.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(context);
            photoView.setZoomable(true);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = urls.get(position);
            if (url != null && !TextUtils.isEmpty(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
                    url = "file://" + url;
                }
                loader.ImageLoader(url,photoView, 0,
                        R.drawable.ablum__pictures_none);
            } else {
                photoView.setImageResource(R.drawable.ablum__pictures_none);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the PhotoView objects themselves, so an identity comparison matches them.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a
            // deleted page does not stay on screen.
            return POSITION_NONE;
        }

        public void add (String url) {
            if (url != null && !TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }

        public void clean () {
            if (urls != null) urls.clear();
        }

        /**
         * An out-of-range index removes nothing, but the pager is still told to refresh.
         */
        public void delete(int position) {
            if (urls != null && position >= 0 && position < urls.size()) urls.remove(position);
            notifyDataSetChanged();
        }

        public void redraw () {
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy, so callers that change it change the pager's data.
         */
        public ArrayList<String> getUrls() {
            return urls;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivEdit:
                toggleEdit();
                // Each toggle, whether it turns the overlay on or off, also clears what was drawn
                // on it.
                draftView.clean();
                break;
            case R.id.ivDownload:
                // Selected means checkIfPicExit found the file, so only its path is shown and
                // nothing is fetched.
                if (ivDownload.isSelected()) {
                    Toast.makeText(mContext, "图片已下载:" + folderPath + File.separator + localFileName, Toast.LENGTH_SHORT).show();
                } else {
                    downloadPic(currentUrl);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换编辑状态
     */
    public void toggleEdit(){
        // The button's selected state mirrors whether the overlay is visible.
        if (ivEdit.isSelected()){
            ivEdit.setSelected(false);
            if (llDraftView.getVisibility() == View.VISIBLE){
                llDraftView.setVisibility(View.GONE);
            }
        }else{
            ivEdit.setSelected(true);
            if (llDraftView.getVisibility() != View.VISIBLE){
                llDraftView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void downloadPic(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            Toast.makeText(mContext, "链接无效", Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = fileUrl;

        File folderHandle = new File(folderPath);
        if (!folderHandle.exists()) {
            folderHandle.mkdirs();
        }

        int idx = fileUrl.lastIndexOf("/") + 1;
        localFileName = null;
        if (idx >= 0 && idx < fileUrl.length()) {
            localFileName = fileUrl.substring(idx);
        }
        if (TextUtils.isEmpty(localFileName)) {
            Toast.makeText(mContext, "链接无效", Toast.LENGTH_SHORT).show();
            return;
        }

        File fileHandle = new File(folderPath + File.separator + localFileName);
        final String fileName = localFileName;
        // When the file already exists, nothing is downloaded and no message is shown.
        if (!fileHandle.exists()) {
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.setPrompt("正在下载图片...");
                waitingDialog.show();
            }
            new Thread() {
                public void run() {
                    Bitmap bmp = null;
                    HttpURLConnection conn = null;
                    InputStream in = null;
                    try {
                        URL url2 = new URL(url);
                        conn = (HttpURLConnection) url2.openConnection();
                        // Both the connect step and reading the stream have a timeout.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        in = conn.getInputStream();
                        // Because the response is decoded into a Bitmap, a non-image response or
                        // any read or connect error leaves bmp null and is reported as a failure.
                        bmp = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try { in.close(); } catch (IOException e) { e.printStackTrace(); }
                        }
                        if (conn != null) conn.disconnect();
                    }
                    // Every outcome dismisses the dialog and shows a toast through runOnUiThread,
                    // since this worker thread must not touch views.
                    if (bmp == null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                                Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // This uses a copy of localFileName taken before the download started, so a
                        // page change during the download cannot alter the target name.
                        boolean res = BitmapUtil.saveBitmap(folderPath + File.separator + fileName, bmp, Bitmap.CompressFormat.PNG, 100);
                        // The file is the decoded bitmap re-encoded as PNG at quality 100,
                        // whatever extension the URL's name carries.
                        if (res) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (waitingDialog != null && waitingDialog.isShowing()) {
                                        waitingDialog.dismiss();
                                    }
                                    // Marks the button only if the user is still on an image with
                                    // the same name; after a page change, localFileName holds the
                                    // new page's name.
                                    if (fileName.equals(localFileName)) ivDownload.setSelected(true);
                                    Toast.makeText(mContext, "图片已下载:" + folderPath + File.separator + fileName, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (waitingDialog != null && waitingDialog.isShowing()) {
                                        waitingDialog.dismiss();
                                    }
                                    Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }.start();
        }

    }

    /**
     * Uses the same name rule as downloadPic, and stores the derived name in localFileName for
     * later download toasts and for the result check in downloadPic.
     */
    public void checkIfPicExit(String fileUrl){
        if (TextUtils.isEmpty(fileUrl)) {
            ivDownload.setSelected(false);
            return;
        }

        File folderHandle = new File(folderPath);
        if (!folderHandle.exists()) {
            folderHandle.mkdirs();
        }

        int idx = fileUrl.lastIndexOf("/") + 1;
        localFileName = null;
        if (idx >= 0 && idx < fileUrl.length()) {
            localFileName = fileUrl.substring(idx);
        }
        if (TextUtils.isEmpty(localFileName)) {
            ivDownload.setSelected(false);
            return;
        }

        File fileHandle = new File(folderPath + File.separator + localFileName);
        if (fileHandle.exists()) {
            ivDownload.setSelected(true);
        } else {
            ivDownload.setSelected(false);
        }
    }

}
