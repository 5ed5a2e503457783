/*
 * Collects three kinds of enterprise qualification attachments, business licence (cerType "10"),
 * invoicing material ("30") and hazardous-chemical permits ("40"), plus the validity dates for the
 * first and last kinds, then submits them. Each kind is held in its own AttachmentSo list. The
 * matching set*ImgList method rebuilds that kind's views from the list, so the lists are the only
 * state. Choosing a photo or file leads to an upload*Pic method, which uploads it with its
 * cerType, appends the server's reply to the list and re-renders. On submit, addCompanyInfo either
 * attaches the array to the JSON carried from earlier steps and opens the next step, or writes the
 * lists back into an existing company record and posts it as an event.
 */
package com.garvitor.fragment.work;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.BaseInfo;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.bean.UploadBackInfo;
import com.garvitor.dialog.DatePickerDialog;
import com.garvitor.dialog.PictureSelectDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.listener.WhDownFileCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestCamera;
import com.garvitor.utils.RequestFileCallBack;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class EnterpriseQualificationFragment extends BaseFragment {
    private ImageView mBackView;
    private TextView mTitleView;
    /**
     * Key for the JSON string of the earlier registration steps; when it is non-empty,
     * onViewCreated parses it and the screen runs in create mode.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Key for a serialized CompanyInfo.Results; it is read only when the JSON extra is empty, and
     * a non-null value puts the screen in edit mode.
     */
    private static final String EXTRA_CONTENT_RESULT = "content_result";

    private LinearLayout mPassportImgListView; //营业执照
    /**
     * Tapping it fetches the example document's URL from the server and opens it in
     * WebViewFragment as a PDF.
     */
    private TextView mExampleFile;
    private LinearLayout mBookImgListView; //开票资料
    private FlowLayout mDangerImgListView; //危化品购买相关许可证
    /**
     * Holds the business-licence validity date chosen in the picker; addCompanyInfo submits this
     * text and rejects an empty value.
     */
    private TextView mWorkTimeSelect;
    /**
     * Holds the hazardous-chemical permit validity date; addCompanyInfo requires it only when at
     * least one permit attachment exists.
     */
    private TextView mDangerTimeSelect;
    private TextView mTvCancel, mTvOk; //取消 确定
    /**
     * The passport and book layouts are fixed rows shown in place of the image list when a
     * non-image file is attached; the danger layout is a container that setDangerImgList fills
     * with one row per non-image file.
     */
    private LinearLayout mPassportFileLayout, mBookFileLayout, mDangerFileLayout;
    private TextView mPassportFile, mBookFile;
    private ImageView mPassportFileDelete, mBookFileDelete;

    /**
     * Non-null only in edit mode; addCompanyInfo uses it to choose between forwarding the JSON and
     * saving back into this record.
     */
    private CompanyInfo.Results mDetailInfo;
    /**
     * Business-licence attachments, both loaded from the server and newly uploaded;
     * setPassportImgList shows the add tile only while this is empty, so the UI lets the user add
     * one at a time.
     */
    private List<CompanyInfo.AttachmentSo> mPassportFullPath = new ArrayList<>();
    /**
     * Invoicing attachments; setBookImgList shows the add tile while there are fewer than three.
     */
    private List<CompanyInfo.AttachmentSo> mBookFullPath = new ArrayList<>();
    /**
     * Permit attachments; setDangerImgList shows the add tile while there are fewer than nine and
     * no non-image file row is shown.
     */
    private List<CompanyInfo.AttachmentSo> mDangerFullPath = new ArrayList<>();

    /**
     * Form data from the earlier steps; in create mode addCompanyInfo adds the "attachmentList"
     * array to it and passes it on as a string.
     */
    private JSONObject mSubmitJson;

    /**
     * These codes are sent with each upload and are used to sort loaded attachments into the three
     * lists.
     */
    public static final String FILE_TYPE_PASSPORT = "10"; //营业执照
    public static final String FILE_TYPE_BOOK = "30"; //开票资料
    public static final String FILE_TYPE_DANGER = "40"; //危化品购买相关许可证

    /**
     * Stores the JSON in the fragment's arguments Bundle under EXTRA_CONTENT.
     */
    public static EnterpriseQualificationFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        EnterpriseQualificationFragment tabContentFragment = new EnterpriseQualificationFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters from the XML are not
        // applied.
        View contentView = inflater.inflate(R.layout.fragment_enterprise_qualification, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("企业资质");

        mPassportImgListView = view.findViewById(R.id.passport_img_list_view);
        mExampleFile = view.findViewById(R.id.example_file);
        mBookImgListView = view.findViewById(R.id.book_img_list_view);
        mDangerImgListView = view.findViewById(R.id.danger_img_list_view);
        mWorkTimeSelect = view.findViewById(R.id.work_time_select);
        mDangerTimeSelect = view.findViewById(R.id.danger_time_select);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvOk = view.findViewById(R.id.tv_ok);

        mPassportFileLayout = view.findViewById(R.id.passport_file_layout);
        mBookFileLayout = view.findViewById(R.id.book_file_layout);
        mDangerFileLayout = view.findViewById(R.id.danger_file_layout);
        mPassportFile = view.findViewById(R.id.passport_file);
        mPassportFileDelete = view.findViewById(R.id.passport_file_delete);

        mBookFile = view.findViewById(R.id.book_file);
        mBookFileDelete = view.findViewById(R.id.book_file_delete);

        // Chooses the mode: a non-empty JSON string means create mode; otherwise the serialized
        // record, if present, means edit mode, with the cancel button hidden and the confirm
        // button relabelled.
        String jsonDataFormHome = getRequest().getStringExtra(EXTRA_CONTENT);
        if (!TextUtils.isEmpty(jsonDataFormHome)) {
            mSubmitJson = JSON.parseObject(getRequest().getStringExtra(EXTRA_CONTENT));
        } else {
            mDetailInfo = (CompanyInfo.Results) getRequest().getSerializableExtra(EXTRA_CONTENT_RESULT);
            if (mDetailInfo != null) {
                mTvCancel.setVisibility(View.GONE);
                mTvOk.setText("保存");
                // Sorts the record's attachments into the three lists and skips entries without a
                // file name. Types other than 10, 30 and 40 are not loaded here; addCompanyInfo
                // copies them back unchanged.
                for (int i = 0; i < mDetailInfo.attachmentSoList.size(); i++) {
                    CompanyInfo.AttachmentSo attachmentSo = mDetailInfo.attachmentSoList.get(i);
                    if (TextUtils.isEmpty(attachmentSo.fileName)) {
                        continue;
                    }
                    switch (attachmentSo.cerType) {
                        case FILE_TYPE_PASSPORT:
                            // The stored period has a date, a space and a time; split(" ")[0]
                            // keeps only the text before the first space. addCompanyInfo appends "
                            // 00:00:00" again on save.
                            if (!TextUtils.isEmpty(attachmentSo.validityPeriod))
                                mWorkTimeSelect.setText(attachmentSo.validityPeriod.split(" ")[0]);
                            mPassportFullPath.add(attachmentSo);
                            break;
                        case FILE_TYPE_BOOK:
                            mBookFullPath.add(attachmentSo);
                            break;
                        case FILE_TYPE_DANGER:
                            if (!TextUtils.isEmpty(attachmentSo.validityPeriod))
                                mDangerTimeSelect.setText(attachmentSo.validityPeriod.split(" ")[0]);
                            mDangerFullPath.add(attachmentSo);
                            break;
                        default:
                    }
                }
            }
        }


        // Submission runs only through addCompanyInfo, which validates first and returns early on
        // the first missing item.
        mTvOk.setOnClickListener(v -> addCompanyInfo());

        mTvCancel.setOnClickListener(v -> finish());

        // Both pickers simply overwrite the TextView text, and that text is what gets submitted.
        mWorkTimeSelect.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), false, true);
            dialog.setOnClickListener(date -> {
                mWorkTimeSelect.setText(date);
            });
            dialog.show();
        });
        mDangerTimeSelect.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), false, true);
            dialog.setOnClickListener(date -> {
                mDangerTimeSelect.setText(date);
            });
            dialog.show();
        });

        mExampleFile.setOnClickListener(v -> {
            // A failure is ignored, so the tap then does nothing. On success the body is parsed as
            // BaseInfo and its url is opened as a PDF.
            OkHttpUtils.getOkhttpRequest(OnlineService.getDownloadExampleUrl(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {

                }

                @Override
                public void onWhSuccess(Call call, String data) {
                    BaseInfo info = JSON.parseObject(data, BaseInfo.class);
                    Request request = new Request(WebViewFragment.class);
                    request.putExtra("type", WebViewFragment.TYPE_OPEN_PDF);
                    request.putExtra("title", "示例文件");
                    request.putExtra("url", info.url);
                    startFragment(request);
                }
            });

        });

        // Rendering must come after the edit-mode loading above, because each method builds its
        // views only from its list at the time of the call.
        setPassportImgList();
        setBookImgList();
        setDangerImgList();
        // Switches the status bar to dark text for this screen; onDestroyView switches it back.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    /**
     * Looks for the file by name in the Download folder of external storage, creating the folder
     * if needed. If a file with that name already exists it only shows a toast, so the URL is not
     * fetched again.
     */
    private void shareFile(String fileName, String url) {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), "Download");
        if (!downloadFile.exists()) {
            downloadFile.mkdir();
        }

        File downFile = new File(downloadFile, fileName);
        if (downFile.exists()) {
            ToastUtils.show(getContext(), "文件已下载");
        } else {
            downLoadFile(url, fileName);
        }
    }

    /**
     * Blocks a second download while one is running; it is set only inside the permission callback
     * and cleared in both the success and failure callbacks.
     */
    private boolean downLoading = false;

    private void downLoadFile(final String url, String fileName) {
        if (downLoading) {
            ToastUtils.show(getContext(), "文件正在下载");
            return;
        }
        // The grant flag is not checked, so the request starts once the callback fires.
        // WhDownFileCallback receives the file name, and its success data is shown as the toast
        // text.
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean grant) {
                downLoading = true;
                OkHttpUtils.getOkhttpRequest(url, new WhDownFileCallback(fileName) {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        ToastUtils.show(getContext(), msg);
                        downLoading = false;
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        ToastUtils.show(getContext(), data);
                        downLoading = false;
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status-bar text set in onViewCreated, so screens shown after this one are
        // not left with dark text.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    /**
     * Set while the passport add tile is rendered: true when the list is empty, false otherwise.
     * The click lambda reads the field at click time and passes it to PictureSelectDialog.
     */
    boolean isShowFile = true;

    /**
     * Rebuilds the business-licence views from mPassportFullPath. A null from getPassportImgView,
     * which happens for an entry without a file name, is skipped rather than added.
     */
    private void setPassportImgList() {
        mPassportImgListView.removeAllViews();
        if (mPassportFullPath != null && !mPassportFullPath.isEmpty()) {
            for (int i = 0; i < mPassportFullPath.size(); i++) {
                View view = getPassportImgView(i);
                if (view != null) {
                    mPassportImgListView.addView(view);
                }
            }
        }

        // The add tile appears only when there is no licence attachment. With one attachment the
        // user sees only that item, plus its delete control.
        if (mPassportFullPath == null || mPassportFullPath.size() < 1) {
            View view = getPassportImgView(-1);
            mPassportImgListView.addView(view);
        }
    }

    /**
     * position -1 builds the add tile; any other value builds the view for that list index. As a
     * side effect, it switches the fixed file row or the image list visible, depending on the file
     * name.
     */
    private View getPassportImgView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        View img_view = view.findViewById(R.id.img_view);
        ImageView img = view.findViewById(R.id.img);
        ImageView delete = view.findViewById(R.id.delete);
        ImageView uploadPlusImg = view.findViewById(R.id.upload_pic_img);
        TextView uploadDes = view.findViewById(R.id.upload_pic_des);
        View upload_pic = view.findViewById(R.id.upload_pic);
        if (position == -1) {
            upload_pic.setVisibility(View.VISIBLE);
            img_view.setVisibility(View.GONE);
            if (mPassportFullPath.isEmpty()) {
                isShowFile = true;
                uploadPlusImg.setImageResource(R.mipmap.icon_upload);
                uploadDes.setVisibility(View.GONE);
            } else {
                uploadPlusImg.setImageResource(R.mipmap.upload_back);
                uploadDes.setVisibility(View.VISIBLE);
                isShowFile = false;
            }

        } else {
            upload_pic.setVisibility(View.GONE);
            img_view.setVisibility(View.VISIBLE);
            CompanyInfo.AttachmentSo so = mPassportFullPath.get(position);
            String name = so.fileName;
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            // The image test is a case-sensitive substring check. For example, "scan.png" counts
            // as an image, while "scan.JPG" or "scan.pdf" goes to the file-row branch.
            if (name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png") || name.contains(".bmp")) {
                //图片
                mPassportFileLayout.setVisibility(View.GONE);
                mPassportImgListView.setVisibility(View.VISIBLE);
                // Server-side entries carry an http(s) URL and load by URL; freshly picked entries
                // hold a local path and load from a File.
                if (so.filePath.startsWith("http")) {
                    GlideUtils.loadRoundImg(getContext(), so.filePath, img, 12);
                } else {
                    File file = new File(so.filePath);
                    GlideUtils.loadRoundImg(getContext(), file, img, 12);
                }
            } else {
                //文件
                mPassportFileLayout.setVisibility(View.VISIBLE);
                mPassportImgListView.setVisibility(View.GONE);
                mPassportFile.setText(name);

                // Removes every licence attachment, not just this one, then re-renders so the
                // empty add tile comes back before the image list is shown again.
                mPassportFileDelete.setOnClickListener(v -> {
                    mPassportFullPath.clear();
                    setPassportImgList();

                    mPassportFileLayout.setVisibility(View.GONE);
                    mPassportImgListView.setVisibility(View.VISIBLE);
                });
            }
        }

        upload_pic.setOnClickListener(v -> selectPassportPicDialogShow(isShowFile));
        // The index is captured when the view is built. This holds because every removal
        // immediately rebuilds all views with fresh indices.
        delete.setOnClickListener(v -> {
            mPassportFullPath.remove(position);
            setPassportImgList();
        });
        return view;
    }

    private void selectPassportPicDialogShow(boolean isShowFile) {
        PictureSelectDialog dialog = new PictureSelectDialog(getContext(), isShowFile);
        dialog.setOnClickListener(view1 -> {
            switch (view1.getId()) {
                case R.id.system_camera:
                    requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack() {
                        @Override
                        public void callBack(boolean grant) {
                            if (grant) {
                                requestCameraContentForResult(new RequestCamera(new RequestCamera.RequestCameraCallBack() {
                                    @Override
                                    public void callBack(String path) {
                                        if (!TextUtils.isEmpty(path)) {
                                            uploadPassportPic(path, "正在上传图片");
                                        }
                                    }
                                }));
                            } else {
                                ToastUtils.show(getContext(), "拍照权限被拒绝");
                            }
                        }
                    });
                    break;
                case R.id.system_pic:
                    requestFileContentForResult("image/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                uploadPassportPic(path, "正在上传图片");
                            }
                        }
                    });
                    break;
                case R.id.system_file:
                    requestFileContentForResult("*/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                uploadPassportPic(path, "正在上传文件");
                            }
                        }
                    });
                    break;
            }
        });
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean grant) {
                dialog.show();
            }
        });
    }

    /**
     * Uploads the file as multipart data with cerType "10". On success it records the server's
     * attachFileId with the local path and file name, then re-renders. certificateId 0 marks a new
     * item, and addCompanyInfo then leaves certificateId out of the JSON. On failure it only
     * closes the progress dialog and shows the message, and the list stays unchanged.
     */
    final void uploadPassportPic(final String path, String tips) {
        showProgressDialog(tips);
        String url = OnlineService.getUploadFileUrl();
        Map<String, Object> map = new HashMap<>();
        File file = new File(path);
        map.put("file", file);
        map.put("cerType", FILE_TYPE_PASSPORT); //营业执照
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                UploadBackInfo uploadBackInfo = JSON.parseObject(data, UploadBackInfo.class);
                CompanyInfo.AttachmentSo so = new CompanyInfo.AttachmentSo();
                so.attachFileId = uploadBackInfo.attachFileId;
                so.filePath = path;
                so.certificateId = 0;
                so.fileName = file.getName();
                mPassportFullPath.add(so);
                setPassportImgList();
            }
        });
    }

    /**
     * Same rebuild as setPassportImgList but for invoicing material, and entries with empty names
     * are skipped.
     */
    private void setBookImgList() {
        mBookImgListView.removeAllViews();
        if (mBookFullPath != null && !mBookFullPath.isEmpty()) {
            for (int i = 0; i < mBookFullPath.size(); i++) {
                View view = getBookImgView(i);
                if (view != null) {
                    mBookImgListView.addView(view);
                }
            }
        }

        // Up to three items. With 2 entries the user sees 2 thumbnails and the add tile; with 3,
        // no add tile.
        if (mBookFullPath == null || mBookFullPath.size() < 3) {
            View view = getBookImgView(-1);
            mBookImgListView.addView(view);
        }
    }

    /**
     * Set while the book add tile is rendered, true only when the list is empty; it is read when
     * the tile is clicked.
     */
    boolean isBookShowFile = true;

    private View getBookImgView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        View img_view = view.findViewById(R.id.img_view);
        ImageView img = view.findViewById(R.id.img);
        ImageView delete = view.findViewById(R.id.delete);
        ImageView uploadPlusImg = view.findViewById(R.id.upload_pic_img);
        TextView uploadDes = view.findViewById(R.id.upload_pic_des);
        View upload_pic = view.findViewById(R.id.upload_pic);
        if (position == -1) {
            upload_pic.setVisibility(View.VISIBLE);
            img_view.setVisibility(View.GONE);
            if (mBookFullPath.isEmpty()) {
                isBookShowFile = true;
                uploadPlusImg.setImageResource(R.mipmap.icon_upload);
                uploadDes.setVisibility(View.GONE);
            } else {
                isBookShowFile = false;
                uploadPlusImg.setImageResource(R.mipmap.upload_back);
                uploadDes.setVisibility(View.VISIBLE);
            }
        } else {
            upload_pic.setVisibility(View.GONE);
            img_view.setVisibility(View.VISIBLE);
            CompanyInfo.AttachmentSo so = mBookFullPath.get(position);
            String name = so.fileName;
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            // Same case-sensitive extension test as for the licence. A non-image entry hides the
            // whole image list in favour of the single fixed file row, whose text shows the last
            // non-image name rendered.
            if (name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png") || name.contains(".bmp")) {
                //图片
                mBookFileLayout.setVisibility(View.GONE);
                mBookImgListView.setVisibility(View.VISIBLE);
                if (so.filePath.startsWith("http")) {
                    GlideUtils.loadRoundImg(getContext(), so.filePath, img, 12);
                } else {
                    File file = new File(so.filePath);
                    GlideUtils.loadRoundImg(getContext(), file, img, 12);
                }
            } else {
                //文件
                mBookFileLayout.setVisibility(View.VISIBLE);
                mBookImgListView.setVisibility(View.GONE);
                mBookFile.setText(name);

                // Clears every invoicing attachment, including any images, because the fixed row
                // cannot tell which entry it stands for.
                mBookFileDelete.setOnClickListener(v -> {
                    mBookFullPath.clear();
                    setBookImgList();

                    mBookFileLayout.setVisibility(View.GONE);
                    mBookImgListView.setVisibility(View.VISIBLE);
                });
            }

        }

        upload_pic.setOnClickListener(v -> selectBookPicDialogShow(isBookShowFile));
        delete.setOnClickListener(v -> {
            mBookFullPath.remove(position);
            setBookImgList();
        });
        return view;
    }

    /**
     * Same three sources as the licence dialog, but each chosen path is uploaded with cerType
     * "30".
     */
    private void selectBookPicDialogShow(boolean isShowFile) {
        PictureSelectDialog dialog = new PictureSelectDialog(getContext(), isShowFile);
        dialog.setOnClickListener(view12 -> {
            switch (view12.getId()) {
                case R.id.system_camera:
                    requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack() {
                        @Override
                        public void callBack(boolean grant) {
                            if (grant) {
                                requestCameraContentForResult(new RequestCamera(new RequestCamera.RequestCameraCallBack() {
                                    @Override
                                    public void callBack(String path) {
                                        if (!TextUtils.isEmpty(path)) {
                                            uploadBookPic(path, "正在上传图片");
                                        }
                                    }
                                }));
                            } else {
                                ToastUtils.show(getContext(), "拍照权限被拒绝");
                            }
                        }
                    });
                    break;
                case R.id.system_pic:
                    requestFileContentForResult("image/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                uploadBookPic(path, "正在上传图片");
                            }
                        }
                    });
                    break;
                case R.id.system_file:
                    requestFileContentForResult("*/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                uploadBookPic(path, "正在上传文件");
                            }
                        }
                    });
                    break;
            }
        });
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean grant) {
                dialog.show();
            }
        });
    }

    /**
     * Mirrors uploadPassportPic with cerType "30". The new entry's cerType field is left unset,
     * because its category is set by the list it joins and addCompanyInfo writes the type when
     * building output.
     */
    final void uploadBookPic(final String path, String tips) {
        showProgressDialog(tips);
        String url = OnlineService.getUploadFileUrl();
        Map<String, Object> map = new HashMap<>();
        File file = new File(path);
        map.put("file", file);
        map.put("cerType", FILE_TYPE_BOOK); //发票资料
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                UploadBackInfo uploadBackInfo = JSON.parseObject(data, UploadBackInfo.class);
                CompanyInfo.AttachmentSo so = new CompanyInfo.AttachmentSo();
                so.attachFileId = uploadBackInfo.attachFileId;
                so.filePath = path;
                so.certificateId = 0;
                so.fileName = file.getName();
                mBookFullPath.add(so);
                setBookImgList();
            }
        });
    }

    /**
     * Hides and empties both permit containers first. It then sends each named entry to one of
     * them: images become thumbnails in the flow layout, and any other file becomes a row in the
     * file container, which makes that container visible.
     */
    private void setDangerImgList() {
        mDangerImgListView.removeAllViews();
        mDangerFileLayout.removeAllViews();
        mDangerFileLayout.setVisibility(View.GONE);
        mDangerImgListView.setVisibility(View.GONE);

        if (mDangerFullPath != null && !mDangerFullPath.isEmpty()) {
            for (int i = 0; i < mDangerFullPath.size(); i++) {
                CompanyInfo.AttachmentSo so = mDangerFullPath.get(i);
                String name = so.fileName;
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png") || name.contains(".bmp")) {
                    //图片
                    View view = getDangerImgView(i);
                    mDangerImgListView.addView(view);
                } else {
                    //文件
                    mDangerFileLayout.setVisibility(View.VISIBLE);
                    View view1 = getDangerFileLayout(i);
                    mDangerFileLayout.addView(view1);
                }
            }
        }

        // The add tile is added only while there are fewer than nine entries and no file row is
        // shown. For example, 2 images plus 1 PDF show three items and no add tile, while 2 images
        // alone show the add tile.
        if ((mDangerFullPath == null || mDangerFullPath.size() < 9) && mDangerFileLayout.getVisibility() == View.GONE) {
            View view = getDangerImgView(-1);
            mDangerImgListView.addView(view);
        }
    }

    /**
     * Written both when the add tile renders (true only for an empty list) and by the dialog's
     * option handlers; the tile click reads whatever value it holds at that moment.
     */
    boolean isDangerShowFile = true;

    /**
     * Makes the flow layout visible for every call, including the add tile, because
     * setDangerImgList hid it at the start.
     */
    private View getDangerImgView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        View img_view = view.findViewById(R.id.img_view);
        ImageView img = view.findViewById(R.id.img);
        ImageView delete = view.findViewById(R.id.delete);
        ImageView uploadPlusImg = view.findViewById(R.id.upload_pic_img);
        TextView uploadDes = view.findViewById(R.id.upload_pic_des);
        View upload_pic = view.findViewById(R.id.upload_pic);
        mDangerImgListView.setVisibility(View.VISIBLE);
        if (position == -1) {
            upload_pic.setVisibility(View.VISIBLE);
            img_view.setVisibility(View.GONE);
            if (mDangerFullPath.isEmpty()) {
                isDangerShowFile = true;
                uploadPlusImg.setImageResource(R.mipmap.icon_upload);
                uploadDes.setVisibility(View.GONE);
            } else {
                isDangerShowFile = false;
                uploadPlusImg.setImageResource(R.mipmap.upload_back);
                uploadDes.setVisibility(View.VISIBLE);
            }
        } else {
            upload_pic.setVisibility(View.GONE);
            img_view.setVisibility(View.VISIBLE);
            CompanyInfo.AttachmentSo so = mDangerFullPath.get(position);
            // No empty-name check here; setDangerImgList only calls this for entries whose name
            // passed the image test, or with -1.
            if (so.filePath.startsWith("http")) {
                GlideUtils.loadRoundImg(getContext(), so.filePath, img, 12);
            } else {
                File file = new File(so.filePath);
                GlideUtils.loadRoundImg(getContext(), file, img, 12);
            }
        }
        upload_pic.setOnClickListener(v -> selectDangerPicDialogShow(isDangerShowFile));
        delete.setOnClickListener(v -> {
            mDangerFullPath.remove(position);
            setDangerImgList();
        });
        return view;
    }

    /**
     * Builds one removable row per non-image permit; delete removes that index and rebuilds, which
     * refreshes the indices of the remaining rows.
     */
    private View getDangerFileLayout(int position) {
        CompanyInfo.AttachmentSo so = mDangerFullPath.get(position);
        String fileName = so.fileName;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_file_name_view, null);
        TextView name = view.findViewById(R.id.name);
        ImageView delete = view.findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        name.setText(fileName);
        delete.setOnClickListener(v -> {
            mDangerFullPath.remove(position);
            setDangerImgList();
        });
        return view;
    }


    /**
     * Same three sources as the other dialogs, uploading with cerType "40". Each option also sets
     * isDangerShowFile before its picker opens: false for camera and gallery, true for any file.
     */
    private void selectDangerPicDialogShow(boolean isShowFile) {
        PictureSelectDialog dialog = new PictureSelectDialog(getContext(), isShowFile);
        dialog.setOnClickListener(view1 -> {
            switch (view1.getId()) {
                case R.id.system_camera:
                    isDangerShowFile = false;
                    requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack() {
                        @Override
                        public void callBack(boolean grant) {
                            if (grant) {
                                requestCameraContentForResult(new RequestCamera(new RequestCamera.RequestCameraCallBack() {
                                    @Override
                                    public void callBack(String path) {
                                        if (!TextUtils.isEmpty(path)) {
                                            uploadDangerPic(path, "正在上传图片");
                                        }
                                    }
                                }));
                            } else {
                                ToastUtils.show(getContext(), "拍照权限被拒绝");
                            }
                        }
                    });
                    break;
                case R.id.system_pic:
                    isDangerShowFile = false;
                    requestFileContentForResult("image/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                uploadDangerPic(path, "正在上传图片");
                            }
                        }
                    });
                    break;
                case R.id.system_file:
                    isDangerShowFile = true;
                    requestFileContentForResult("*/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                uploadDangerPic(path, "正在上传文件");
                            }
                        }
                    });
                    break;
            }
        });
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean grant) {
                dialog.show();
            }
        });
    }

    /**
     * Mirrors the other upload methods with cerType "40"; on success the entry is appended and
     * setDangerImgList decides whether it is shown as a thumbnail or a file row.
     */
    final void uploadDangerPic(final String path, String tips) {
        showProgressDialog(tips);
        String url = OnlineService.getUploadFileUrl();
        Map<String, Object> map = new HashMap<>();
        File file = new File(path);
        map.put("file", file);
        map.put("cerType", FILE_TYPE_DANGER);  //危化品购买相关许可证
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                UploadBackInfo uploadBackInfo = JSON.parseObject(data, UploadBackInfo.class);
                CompanyInfo.AttachmentSo so = new CompanyInfo.AttachmentSo();
                so.attachFileId = uploadBackInfo.attachFileId;
                so.filePath = path;
                so.certificateId = 0;
                so.fileName = file.getName();
                mDangerFullPath.add(so);
                setDangerImgList();
            }
        });
    }

    /**
     * Checks run in order: licence, invoicing, licence date, then the permit date only if permits
     * exist. It then builds two parallel outputs: a JSON array for the server and a fresh
     * AttachmentSo list for the local record. JSON docId and version are always blank, while the
     * local copies keep any existing values.
     */
    private void addCompanyInfo() {
        if (mPassportFullPath == null || mPassportFullPath.isEmpty()) {
            ToastUtils.show(getActivity(), "营业执照不能为空");
            return;
        }
        if (mBookFullPath == null || mBookFullPath.isEmpty()) {
            ToastUtils.show(getActivity(), "开票资料不能为空");
            return;
        }
        if (TextUtils.isEmpty(mWorkTimeSelect.getText().toString())) {
            ToastUtils.show(getActivity(), "营业执照有效期不能为空");
            return;
        }
        if (mDangerFullPath != null && !mDangerFullPath.isEmpty() && TextUtils.isEmpty(mDangerTimeSelect.getText().toString())) {
            ToastUtils.show(getActivity(), "危化品相关许可有效期不能为空");
            return;
        }
        JSONArray jsonArray = new JSONArray();

        List<CompanyInfo.AttachmentSo> newFullPath = new ArrayList<>();
        for (CompanyInfo.AttachmentSo info : mPassportFullPath) {
            JSONObject object = new JSONObject();
            object.put("attachFileId", info.attachFileId);
            object.put("cerName", "营业执照");
            // certificateId is included only for items that came from an existing record; new
            // uploads carry 0 and leave it out.
            if (info.certificateId != 0) object.put("certificateId", info.certificateId);
            object.put("cerType", FILE_TYPE_PASSPORT);
            object.put("docId", "");
            // Rebuilds the full timestamp from the date text. For example, picker text "D" becomes
            // "D 00:00:00", the reverse of the split in onViewCreated.
            object.put("validityPeriod", mWorkTimeSelect.getText().toString() + " 00:00:00");
            object.put("notifyFrequency", "");
            object.put("version", "");
            jsonArray.add(object);

            CompanyInfo.AttachmentSo so = new CompanyInfo.AttachmentSo();
            so.attachFileId = info.attachFileId;
            so.cerName = "营业执照";
            so.cerType = FILE_TYPE_PASSPORT;
            so.fileName = info.fileName;
            so.filePath = info.filePath;
            so.docId = "";
            if (!TextUtils.isEmpty(info.docId)) so.docId = info.docId;
            so.validityPeriod = mWorkTimeSelect.getText().toString() + " 00:00:00";
            // The local copy uses the picker date, as the JSON does.
            so.notifyFrequency = "";
            if (!TextUtils.isEmpty(info.notifyFrequency)) so.notifyFrequency = info.notifyFrequency;
            so.version = "";
            if (!TextUtils.isEmpty(info.version)) so.version = info.version;
            newFullPath.add(so);
        }

        for (CompanyInfo.AttachmentSo info : mBookFullPath) {
            JSONObject object = new JSONObject();
            object.put("attachFileId", info.attachFileId);
            object.put("cerName", "发票资料");
            object.put("cerType", FILE_TYPE_BOOK);
            if (info.certificateId != 0) object.put("certificateId", info.certificateId);
            object.put("docId", "");
            // Invoicing material has no validity in the JSON, but the local copy below keeps any
            // value the loaded entry already had.
            object.put("validityPeriod", "");
            object.put("notifyFrequency", "");
            object.put("version", "");
            jsonArray.add(object);

            CompanyInfo.AttachmentSo so = new CompanyInfo.AttachmentSo();
            so.attachFileId = info.attachFileId;
            so.cerName = "发票资料";
            so.cerType = FILE_TYPE_BOOK;
            so.fileName = info.fileName;
            so.filePath = info.filePath;
            so.docId = "";
            if (!TextUtils.isEmpty(info.docId)) so.docId = info.docId;
            so.validityPeriod = "";
            if (!TextUtils.isEmpty(info.validityPeriod)) so.validityPeriod = info.validityPeriod;
            so.notifyFrequency = "";
            if (!TextUtils.isEmpty(info.notifyFrequency)) so.notifyFrequency = info.notifyFrequency;
            so.version = "";
            if (!TextUtils.isEmpty(info.version)) so.version = info.version;
            newFullPath.add(so);
        }

        // Permits are optional. Unlike the other two loops, entries without a file name are
        // skipped here. The JSON always sends notifyFrequency "1", while the local copy defaults
        // to "1" but keeps a non-empty existing value.
        if (mDangerFullPath != null && !mDangerFullPath.isEmpty()) {
            for (CompanyInfo.AttachmentSo info : mDangerFullPath) {
                if (TextUtils.isEmpty(info.fileName)) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("attachFileId", info.attachFileId);
                object.put("cerName", "危化品购买相关许可证");
                if (info.certificateId != 0) object.put("certificateId", info.certificateId);
                object.put("cerType", FILE_TYPE_DANGER);
                object.put("docId", "");
                object.put("validityPeriod", mDangerTimeSelect.getText().toString() + " 00:00:00");
                object.put("notifyFrequency", "1");
                object.put("version", "");
                jsonArray.add(object);

                CompanyInfo.AttachmentSo so = new CompanyInfo.AttachmentSo();
                so.attachFileId = info.attachFileId;
                so.cerName = "危化品购买相关许可证";
                so.cerType = FILE_TYPE_DANGER;
                so.fileName = info.fileName;
                so.filePath = info.filePath;
                so.docId = "";
                if (!TextUtils.isEmpty(info.docId)) so.docId = info.docId;
                so.validityPeriod = mDangerTimeSelect.getText().toString() + " 00:00:00";
                so.notifyFrequency = "1";
                if (!TextUtils.isEmpty(info.notifyFrequency))
                    so.notifyFrequency = info.notifyFrequency;
                so.version = "";
                if (!TextUtils.isEmpty(info.version)) so.version = info.version;
                newFullPath.add(so);
            }
        }

        // Create mode puts the attachment array into the carried JSON and opens the next step with
        // it. This screen stays on the stack and closes when COMPANY_REGISTER_FINISH_REFRESH
        // arrives.
        if (mDetailInfo == null) {
            mSubmitJson.put("attachmentList", jsonArray);
            Request request = new Request(UploadIpoAgreementFragment.class);
            request.putExtra(EXTRA_CONTENT, mSubmitJson.toJSONString());
            startFragment(request);
            LogUtils.d("qifa", "第四步 ： " + mSubmitJson.toJSONString());
        } else {
            // attachments of other types (20, 60) are kept as they are
            for (CompanyInfo.AttachmentSo so : mDetailInfo.attachmentSoList) {
                switch (so.cerType) {
                    case "20":
                    case "60":
                        newFullPath.add(so);
                        break;
                    default:
                        break;
                }
            }
            // Replaces the record's list wholesale: types 10, 30 and 40 come only from this
            // screen's lists, so any entry deleted here is dropped.
            mDetailInfo.attachmentSoList = newFullPath;
            // Posts the same mDetailInfo object that was passed in, now modified, so subscribers
            // receive the edited list before this screen finishes.
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.COMPANY_MODIFY, mDetailInfo));
            finish();
        }
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        super.onMessageEvent(event);
        if (event.getStatus() == WHEvent.COMPANY_REGISTER_FINISH_REFRESH) {
            finish();
        }
    }
}
