/*
 * Collects two groups of agreement attachments for a company record and either submits them as one
 * step of a new registration or writes them back into an existing record being edited. Each group
 * has its own list of AttachmentSo entries: cerType "20" for the agreement and "60" for LeJu. The
 * add tile opens a picker, the chosen file is uploaded, the server's attachFileId is stored in a
 * new entry, and the group's grid is rebuilt from its list. Save turns both lists into attachment
 * DTOs and entities, and the path it then takes depends on whether mDetailInfo was loaded.
 * Separate buttons download or share template PDFs, and one downLoading flag lets only one
 * download run at a time.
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
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.bean.UploadBackInfo;
import com.garvitor.dialog.PictureSelectDialog;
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
import com.garvitor.utils.ShareUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/***
 * 上传协议
 */

public class UploadIpoAgreementFragment extends BaseRegisterCompanyFragment {
    /**
     * Key for the registration JSON string: newInstance stores it in the arguments, and
     * onViewCreated reads it back through getRequest(). A non-empty value puts the screen in
     * new-registration mode.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Key for a serializable CompanyInfo.Results; it is read only when the content string is
     * empty, and a non-null result puts the screen in edit mode.
     */
    private static final String EXTRA_CONTENT_RESULT = "content_result";
    private ImageView mBackView;
    private TextView mTitleView;
    private FlowLayout mAgreementImgListView;
    /**
     * Working registration payload, taken from the content JSON or rebuilt by getBaseData from
     * mDetailInfo. One of the two extras must be present, because onViewCreated reads
     * productIdList from it straight away.
     */
    private JSONObject mSubmitJson;
    /**
     * Non-null only in edit mode; addCompanyInfo checks it to choose between submitData and
     * posting a modify event.
     */
    private CompanyInfo.Results mDetailInfo;
    private TextView mUploadBtn;
    /**
     * True from the moment a download request starts until either callback runs. While it is true,
     * any other download or share-download shows a toast and returns, across both template files.
     */
    private boolean downLoading = false;
    private LinearLayout mPassportFileLayout;//pdf
    /**
     * Agreement entries (cerType "20"), both those loaded from mDetailInfo and fresh uploads.
     * Fresh uploads hold a local filePath and certificateId 0.
     */
    private List<CompanyInfo.AttachmentSo> mPassportFullPath = new ArrayList<>();
    private static final String FILE_TYPE_AGREEMENT = "20";//入市协议
    private static final String FILE_TYPE_LEJU = "60";//入市协议
    private FlowLayout mLeJuImgListView;//乐橘协议
    private LinearLayout mLeJuFileLayout;
    /**
     * LeJu entries (cerType "60"), filled the same way as mPassportFullPath.
     */
    private List<CompanyInfo.AttachmentSo> mLeJuFullPath = new ArrayList<>();
    private ImageView mDownload3;
    private ImageView mShare3;
    private View mLejuLayout;
    private ImageView mDownload2;
    private ImageView mShare2;
    /**
     * Set each time the agreement add tile is built: true only while the list is empty. Passed to
     * PictureSelectDialog when that tile is tapped.
     */
    boolean isShowFile = true;
    /**
     * The LeJu counterpart of isShowFile, set in getLeJuImgView.
     */
    boolean isLeJuShowFile = true;

    /**
     * Puts the registration JSON string under EXTRA_CONTENT in the fragment arguments.
     */
    public static UploadIpoAgreementFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, param);
        UploadIpoAgreementFragment tabContentFragment = new UploadIpoAgreementFragment();
        tabContentFragment.setArguments(args);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_ipo_agreement, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAgreementImgListView = (FlowLayout) view.findViewById(R.id.passport_img_list_view);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("上传入市协议");
        mPassportFileLayout = (LinearLayout) view.findViewById(R.id.passport_file_layout);
        mLejuLayout = view.findViewById(R.id.leju_layout);
        mLeJuImgListView = (FlowLayout) view.findViewById(R.id.passport_img_list_view_2);
        mLeJuFileLayout = (LinearLayout) view.findViewById(R.id.passport_file_layout_2);
        mDownload3 = (ImageView) view.findViewById(R.id.download_3);
        mShare3 = (ImageView) view.findViewById(R.id.share_3);
        // The download buttons save the template PDF under a fixed file name. The share buttons
        // use the same name, so they can reuse a copy that is already on the device.
        mDownload3.setOnClickListener(v -> {
            downLoadFile(false, OnlineService.getDownloadAgreementUrl(), "万华石化客户交互平台入市协议.pdf");
        });
        mShare3.setOnClickListener(v -> {
            shareFile("万华石化客户交互平台入市协议.pdf", OnlineService.getDownloadAgreementUrl());
        });
        mDownload2 = (ImageView) view.findViewById(R.id.download_2);
        mShare2 = (ImageView) view.findViewById(R.id.share_2);
        mDownload2.setOnClickListener(v -> {
            downLoadFile(false, OnlineService.getDownloadLeJuAgreementUrl(), "乐橘入市协议.pdf");
        });
        mShare2.setOnClickListener(v -> {
            shareFile("乐橘入市协议.pdf", OnlineService.getDownloadLeJuAgreementUrl());
        });
        // Switches to a dark status-bar font; onDestroyView switches it back.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mUploadBtn = (TextView) view.findViewById(R.id.tv_ok);
        mUploadBtn.setOnClickListener(v -> {
            addCompanyInfo();
        });
        // Mode selection: a non-empty content string means a new registration, and otherwise the
        // serializable result is loaded for editing.
        if (!TextUtils.isEmpty(getRequest().getStringExtra(EXTRA_CONTENT))) {
            mSubmitJson = JSON.parseObject(getRequest().getStringExtra(EXTRA_CONTENT));
        } else {
            mDetailInfo = (CompanyInfo.Results) getRequest().getSerializableExtra(EXTRA_CONTENT_RESULT);
            if (mDetailInfo != null) {
                // In edit mode the button text changes to a save label and existing attachments
                // are sorted into the two lists. Entries with any cerType other than "20" or "60"
                // are left out here; addCompanyInfo re-adds types 10, 30 and 40 on save.
                mUploadBtn.setText("保存");
                mSubmitJson = getBaseData(mDetailInfo);
                for (CompanyInfo.AttachmentSo entity : mDetailInfo.attachmentSoList) {
                    switch (entity.cerType) {
                        case FILE_TYPE_AGREEMENT:
                            mPassportFullPath.add(entity);
                            break;
                        case FILE_TYPE_LEJU:
                            mLeJuFullPath.add(entity);
                            break;
                    }
                }
            }
        }
        // The LeJu section is shown if any product has isYelo true. Example:
        // [{isYelo:false},{isYelo:true}] sets isLeju at i=1 and breaks out of the loop. A missing
        // key reads as false. Nothing here hides the section, and setLeJuImgList also shows it
        // whenever LeJu entries exist.
        JSONArray productIdList = mSubmitJson.getJSONArray("productIdList");
        boolean isLeju = false;
        if (productIdList != null) {
            for (int i = 0; i < productIdList.size(); i++) {
                boolean yelo = productIdList.getJSONObject(i).getBooleanValue("isYelo");
                if (yelo) {
                    isLeju = true;
                    break;
                }
            }
        }
        if (isLeju) {
            mLejuLayout.setVisibility(View.VISIBLE);
        }
        // Both grids are built only after the lists are filled, so loaded attachments show up at
        // once.
        setPassportImgList();
        setLeJuImgList();
    }

    /**
     * Looks for the file by name in the Download folder of external storage and shares it if it is
     * there. If not, it downloads with share=true, and the success callback calls shareFile again
     * with the same name and URL.
     */
    private void shareFile(String name, String fileUrl) {
        File file = new File(Environment.getExternalStorageDirectory(), "Download");
        if (!file.exists()) {
            file.mkdir();
        }
        File aFile = new File(file, name);
        if (aFile.exists()) {
            ShareUtils.shareFile(getContext(), aFile);
        } else {
            downLoadFile(true, fileUrl, name);
        }
    }

    /**
     * The share flag decides whether a successful download goes on to shareFile. The success toast
     * shows the path that the download callback reports.
     */
    private void downLoadFile(boolean share, String url, String name) {
        if (downLoading) {
            ToastUtils.show(getContext(), "文件正在下载");
            return;
        }
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean result) {
                // The flag is set inside the permission callback, so two taps made before the
                // callback runs both pass the guard above.
                downLoading = true;
                OkHttpUtils.getOkhttpRequest(url, new WhDownFileCallback(name) {
                    @Override
                    public void onWhFailure(Call call, String tips) {
                        ToastUtils.show(getContext(), tips);
                        downLoading = false;
                    }

                    @Override
                    public void onWhSuccess(Call call, String filePath) {
                        ToastUtils.show(getContext(), filePath);
                        downLoading = false;
                        if (share) {
                            shareFile(name, url);
                        }
                    }
                });
            }
        });
    }

    /**
     * At least one agreement entry is required; LeJu entries are optional even when their section
     * is shown. Both lists feed two parallel outputs: attachmentDtoList for the server JSON, and
     * entities, which keeps file name and path for the edited record.
     */
    private void addCompanyInfo() {
        if (mPassportFullPath == null || mPassportFullPath.isEmpty()) {
            ToastUtils.show(getActivity(), "万华入市协议不能为空");
            return;
        }
        JSONArray attachmentDtoList = new JSONArray();
        List<CompanyInfo.AttachmentSo> entities = new ArrayList<>();
        for (CompanyInfo.AttachmentSo entity : mPassportFullPath) {
            JSONObject attachmentDto = new JSONObject();
            attachmentDto.put("attachFileId", entity.attachFileId);
            attachmentDto.put("cerName", "万华石化客户交互平台入市协议");
            // certificateId 0 marks a fresh upload (see uploadPassportPic), so the key is left out
            // for new files and kept for attachments loaded from the record.
            if (entity.certificateId != 0) {
                attachmentDto.put("certificateId", entity.certificateId);
            }
            attachmentDto.put("cerType", FILE_TYPE_AGREEMENT);
            // In the DTO the four extra fields are always empty strings. The entity below copies
            // any non-empty values from the source entry and uses an empty string otherwise.
            attachmentDto.put("docId", "");
            attachmentDto.put("validityPeriod", "");
            attachmentDto.put("notifyFrequency", "");
            attachmentDto.put("version", "");
            attachmentDtoList.add(attachmentDto);
            CompanyInfo.AttachmentSo attachmentSo = new CompanyInfo.AttachmentSo();
            attachmentSo.attachFileId = entity.attachFileId;
            attachmentSo.cerName = "万华石化客户交互平台入市协议";
            attachmentSo.cerType = FILE_TYPE_AGREEMENT;
            attachmentSo.fileName = entity.fileName;
            attachmentSo.filePath = entity.filePath;
            attachmentSo.docId = "";
            if (!TextUtils.isEmpty(entity.docId)) {
                attachmentSo.docId = entity.docId;
            }
            attachmentSo.validityPeriod = "";
            if (!TextUtils.isEmpty(entity.validityPeriod)) {
                attachmentSo.validityPeriod = entity.validityPeriod;
            }
            attachmentSo.notifyFrequency = "";
            if (!TextUtils.isEmpty(entity.notifyFrequency)) {
                attachmentSo.notifyFrequency = entity.notifyFrequency;
            }
            attachmentSo.version = "";
            if (!TextUtils.isEmpty(entity.version)) {
                attachmentSo.version = entity.version;
            }
            entities.add(attachmentSo);
        }
        // Same conversion as above, with the LeJu name and cerType "60".
        for (CompanyInfo.AttachmentSo entity : mLeJuFullPath) {
            JSONObject attachmentDto = new JSONObject();
            attachmentDto.put("attachFileId", entity.attachFileId);
            attachmentDto.put("cerName", "乐橘入市协议");
            if (entity.certificateId != 0) {
                attachmentDto.put("certificateId", entity.certificateId);
            }
            attachmentDto.put("cerType", FILE_TYPE_LEJU);
            attachmentDto.put("docId", "");
            attachmentDto.put("validityPeriod", "");
            attachmentDto.put("notifyFrequency", "");
            attachmentDto.put("version", "");
            attachmentDtoList.add(attachmentDto);
            CompanyInfo.AttachmentSo attachmentSo = new CompanyInfo.AttachmentSo();
            attachmentSo.attachFileId = entity.attachFileId;
            attachmentSo.cerName = "乐橘入市协议";
            attachmentSo.cerType = FILE_TYPE_LEJU;
            attachmentSo.fileName = entity.fileName;
            attachmentSo.filePath = entity.filePath;
            attachmentSo.docId = "";
            if (!TextUtils.isEmpty(entity.docId)) {
                attachmentSo.docId = entity.docId;
            }
            attachmentSo.validityPeriod = "";
            if (!TextUtils.isEmpty(entity.validityPeriod)) {
                attachmentSo.validityPeriod = entity.validityPeriod;
            }
            attachmentSo.notifyFrequency = "";
            if (!TextUtils.isEmpty(entity.notifyFrequency)) {
                attachmentSo.notifyFrequency = entity.notifyFrequency;
            }
            attachmentSo.version = "";
            if (!TextUtils.isEmpty(entity.version)) {
                attachmentSo.version = entity.version;
            }
            entities.add(attachmentSo);
        }
        // New registration: the DTOs are appended to the attachmentList built in earlier steps, so
        // that key must already be in mSubmitJson. The first argument to submitData is always true
        // on this branch.
        if (mDetailInfo == null) {
            JSONArray attachmentList = mSubmitJson.getJSONArray("attachmentList");
            attachmentList.addAll(attachmentDtoList);
            mSubmitJson.put("attachmentList", attachmentList);
            LogUtils.d("qifa", "第五步 ： " + mSubmitJson.toJSONString());
            submitData(mDetailInfo == null, mSubmitJson);
        } else {
            //更新
            for (CompanyInfo.AttachmentSo entity : mDetailInfo.attachmentSoList) {
                switch (entity.cerType) {
                    case "10":
                    case "30":
                    case "40":
                        entities.add(entity);
                        break;

                }
            }
            mDetailInfo.attachmentSoList = entities;
            // The edited record goes back to listeners as a COMPANY_MODIFY event carrying
            // mDetailInfo, and the screen then closes.
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.COMPANY_MODIFY, mDetailInfo));
            finish();
        }
    }

    /**
     * Rebuilds the agreement area from scratch: both containers are cleared and hidden, then shown
     * again only as tiles are added. Image or file is decided by a case-sensitive substring test
     * on fileName. Example: "a.jpg" becomes a thumbnail, while "scan.PNG" and "doc.pdf" become
     * file rows. Entries with an empty fileName are not shown but still count and still get
     * submitted.
     */
    private void setPassportImgList() {
        mAgreementImgListView.removeAllViews();
        mPassportFileLayout.removeAllViews();
        mAgreementImgListView.setVisibility(View.GONE);
        mPassportFileLayout.setVisibility(View.GONE);
        if (mPassportFullPath == null || mPassportFullPath.isEmpty()) {

        } else {
            for (int i = 0; i < mPassportFullPath.size(); i++) {
                CompanyInfo.AttachmentSo entity = mPassportFullPath.get(i);
                String filePath = entity.fileName;
                if (!TextUtils.isEmpty(filePath)) {
                    if (filePath.contains(".jpg") || filePath.contains(".jpeg")
                            || filePath.contains(".png") || filePath.contains(".bmp")) {
                        View imgView = getPassportImgView(i);
                        mAgreementImgListView.addView(imgView);
                    } else {
                        mPassportFileLayout.setVisibility(View.VISIBLE);
                        View fileLayout = getPassportFileLayout(i);
                        mPassportFileLayout.addView(fileLayout);
                    }
                }
            }
        }
        // The add tile is appended only while there are fewer than 9 entries and no file row is
        // shown. Example: three images give three thumbnails plus the add tile, while one PDF
        // gives just the file row until it is deleted.
        if ((mPassportFullPath == null || mPassportFullPath.size() < 9) && mPassportFileLayout.getVisibility() == View.GONE) {
            View imgView = getPassportImgView(-1);
            mAgreementImgListView.addView(imgView);
        }
    }

    /**
     * Builds either the add tile (position -1) or a thumbnail for the entry at that position. Each
     * call also makes the grid visible, so the grid shows whenever any tile exists. The add tile's
     * icon and description depend on whether the list is empty, and so does isShowFile.
     */
    private View getPassportImgView(final int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        View img_view = view.findViewById(R.id.img_view);//图片
        ImageView img = (ImageView) view.findViewById(R.id.img);//图片
        ImageView delete = (ImageView) view.findViewById(R.id.delete);//删除
        ImageView uploadPlusImg = (ImageView) view.findViewById(R.id.upload_pic_img);
        TextView uploadDes = (TextView) view.findViewById(R.id.upload_pic_des);
        View upload_pic = view.findViewById(R.id.upload_pic);//上传图片
        mAgreementImgListView.setVisibility(View.VISIBLE);
        if (position == -1) {
            upload_pic.setVisibility(View.VISIBLE);
            img_view.setVisibility(View.GONE);
            if (mPassportFullPath.isEmpty()) {
                isShowFile = true;
                uploadPlusImg.setImageResource(R.mipmap.icon_upload);
                uploadDes.setVisibility(View.GONE);
            } else {
                isShowFile = false;
                uploadPlusImg.setImageResource(R.mipmap.upload_back);
                uploadDes.setVisibility(View.VISIBLE);
            }
        } else {
            upload_pic.setVisibility(View.GONE);
            img_view.setVisibility(View.VISIBLE);
            CompanyInfo.AttachmentSo bean = mPassportFullPath.get(position);
            String imgUrl = bean.filePath;
            // Entries loaded from the server carry an http URL, while fresh uploads keep the local
            // path, so the image is loaded by URL or from a File. Both use corner radius 12.
            if (imgUrl.startsWith("http")) {
                GlideUtils.loadRoundImg(getContext(), imgUrl, img, 12);
            } else {
                File file = new File(imgUrl);
                GlideUtils.loadRoundImg(getContext(), file, img, 12);
            }
        }
        upload_pic.setOnClickListener(v -> {
            selectPassportPicDialogShow(isShowFile);
        });
        // Deletes by the index captured when the tile was built, then rebuilds every tile, so each
        // tile is recreated with its current index.
        delete.setOnClickListener(v -> {
            mPassportFullPath.remove(position);
            setPassportImgList();
        });
        return view;
    }

    /**
     * A row showing the entry's fileName, with a delete button that removes by index and rebuilds
     * the same way the thumbnails do.
     */
    private View getPassportFileLayout(final int position) {
        CompanyInfo.AttachmentSo bean = mPassportFullPath.get(position);
        String fileName = bean.fileName;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_file_name_view, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        name.setText(fileName);
        delete.setOnClickListener(v -> {
            mPassportFullPath.remove(position);
            setPassportImgList();
        });
        return view;
    }

    private void selectPassportPicDialogShow(boolean isShowFile) {
        PictureSelectDialog pictureSelectDialog = new PictureSelectDialog(getContext(), isShowFile);
        pictureSelectDialog.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.system_camera:
                    requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack() {
                        @Override
                        public void callBack(boolean result) {
                            if (result) {
                                requestCameraContentForResult(new RequestCamera(new RequestCamera.RequestCameraCallBack() {
                                    @Override
                                    public void callBack(String imgPath) {
                                        if (!TextUtils.isEmpty(imgPath)) {
                                            uploadPassportPic(imgPath, "正在上传图片");
                                        }
                                    }
                                }));
                            } else {
                                ToastUtils.show(getContext(), "拍照权限被拒绝");
                            }
                        }
                    });
                    break;
                case R.id.system_file:
                    requestFileContentForResult("*/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String filePath) {
                            if (!TextUtils.isEmpty(filePath)) {
                                uploadPassportPic(filePath, "正在上传文件");
                            }
                        }
                    });
                    break;
                case R.id.system_pic:
                    requestFileContentForResult("image/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String filePath) {
                            if (!TextUtils.isEmpty(filePath)) {
                                uploadPassportPic(filePath, "正在上传图片");
                            }
                        }
                    });
                    break;
            }
        });
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean result) {
                pictureSelectDialog.show();
            }
        });
    }

    /**
     * Sends a multipart request with the file and cerType "20" to the upload URL; the progress
     * dialog is closed in both callbacks. On success the returned attachFileId is stored along
     * with the local path, the local file name (which later decides thumbnail or file row) and
     * certificateId 0, which marks it as new for addCompanyInfo.
     */
    final void uploadPassportPic(final String path, final String msg) {
        showProgressDialog(msg);
        String url = OnlineService.getUploadFileUrl();
        Map<String, Object> map = new HashMap<>();
        File file = new File(path);
        map.put("file", file);
        map.put("cerType", FILE_TYPE_AGREEMENT);
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String message) {
                closeProgressDialog();
                ToastUtils.show(getContext(), message);
            }

            @Override
            public void onWhSuccess(Call call, String content) {
                closeProgressDialog();
                UploadBackInfo info = JSON.parseObject(content, UploadBackInfo.class);
                CompanyInfo.AttachmentSo bean = new CompanyInfo.AttachmentSo();
                bean.attachFileId = info.attachFileId;
                bean.filePath = path;
                bean.certificateId = 0;
                bean.fileName = file.getName();
                mPassportFullPath.add(bean);
                setPassportImgList();
            }
        });
    }

    /**
     * Same rebuild as setPassportImgList for LeJu entries. It also makes the LeJu section visible
     * when the list is non-empty, so loaded LeJu attachments are shown even when no product is
     * isYelo.
     */
    private void setLeJuImgList() {
        mLeJuImgListView.removeAllViews();
        mLeJuFileLayout.removeAllViews();
        mLeJuImgListView.setVisibility(View.GONE);
        mLeJuFileLayout.setVisibility(View.GONE);
        if (mLeJuFullPath == null || mLeJuFullPath.isEmpty()) {

        } else {
            mLejuLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mLeJuFullPath.size(); i++) {
                CompanyInfo.AttachmentSo entity = mLeJuFullPath.get(i);
                String filePath = entity.fileName;
                if (!TextUtils.isEmpty(filePath)) {
                    if (filePath.contains(".jpg") || filePath.contains(".jpeg")
                            || filePath.contains(".png") || filePath.contains(".bmp")) {
                        View imgView = getLeJuImgView(i);
                        mLeJuImgListView.addView(imgView);
                    } else {
                        mLeJuFileLayout.setVisibility(View.VISIBLE);
                        View fileLayout = getLeJuFileLayout(i);
                        mLeJuFileLayout.addView(fileLayout);
                    }
                }
            }
        }
        if ((mLeJuFullPath == null || mLeJuFullPath.size() < 9) && mLeJuFileLayout.getVisibility() == View.GONE) {
            View imgView = getLeJuImgView(-1);
            mLeJuImgListView.addView(imgView);
        }
    }

    /**
     * LeJu counterpart of getPassportImgView; it updates isLeJuShowFile and opens
     * selectLeJuPicDialogShow.
     */
    private View getLeJuImgView(final int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upload_pic, null);
        View img_view = view.findViewById(R.id.img_view);//图片
        ImageView img = (ImageView) view.findViewById(R.id.img);//图片
        ImageView delete = (ImageView) view.findViewById(R.id.delete);//删除
        ImageView uploadPlusImg = (ImageView) view.findViewById(R.id.upload_pic_img);
        TextView uploadDes = (TextView) view.findViewById(R.id.upload_pic_des);
        View upload_pic = view.findViewById(R.id.upload_pic);//上传图片
        mLeJuImgListView.setVisibility(View.VISIBLE);
        if (position == -1) {
            upload_pic.setVisibility(View.VISIBLE);
            img_view.setVisibility(View.GONE);
            if (mLeJuFullPath.isEmpty()) {
                isLeJuShowFile = true;
                uploadPlusImg.setImageResource(R.mipmap.icon_upload);
                uploadDes.setVisibility(View.GONE);
            } else {
                isLeJuShowFile = false;
                uploadPlusImg.setImageResource(R.mipmap.upload_back);
                uploadDes.setVisibility(View.VISIBLE);
            }
        } else {
            upload_pic.setVisibility(View.GONE);
            img_view.setVisibility(View.VISIBLE);
            CompanyInfo.AttachmentSo bean = mLeJuFullPath.get(position);
            String imgUrl = bean.filePath;
            if (imgUrl.startsWith("http")) {
                GlideUtils.loadRoundImg(getContext(), imgUrl, img, 12);
            } else {
                File file = new File(imgUrl);
                GlideUtils.loadRoundImg(getContext(), file, img, 12);
            }
        }
        upload_pic.setOnClickListener(v -> {
            selectLeJuPicDialogShow(isLeJuShowFile);
        });
        delete.setOnClickListener(v -> {
            mLeJuFullPath.remove(position);
            setLeJuImgList();
        });
        return view;
    }

    /**
     * LeJu counterpart of getPassportFileLayout; delete removes by index and rebuilds through
     * setLeJuImgList.
     */
    private View getLeJuFileLayout(final int position) {
        CompanyInfo.AttachmentSo bean = mLeJuFullPath.get(position);
        String fileName = bean.fileName;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_file_name_view, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        name.setText(fileName);
        delete.setOnClickListener(v -> {
            mLeJuFullPath.remove(position);
            setLeJuImgList();
        });
        return view;
    }

    /**
     * Same three-source picker as selectPassportPicDialogShow, but every chosen path goes to
     * uploadLeJuPic.
     */
    private void selectLeJuPicDialogShow(boolean isShowFile) {
        PictureSelectDialog pictureSelectDialog = new PictureSelectDialog(getContext(), isShowFile);
        pictureSelectDialog.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.system_camera:
                    requestPermissionForResult(Manifest.permission.CAMERA, new RequestPermissionCallBack() {
                        @Override
                        public void callBack(boolean result) {
                            if (result) {
                                requestCameraContentForResult(new RequestCamera(new RequestCamera.RequestCameraCallBack() {
                                    @Override
                                    public void callBack(String imgPath) {
                                        if (!TextUtils.isEmpty(imgPath)) {
                                            uploadLeJuPic(imgPath, "正在上传图片");
                                        }
                                    }
                                }));
                            } else {
                                ToastUtils.show(getContext(), "拍照权限被拒绝");
                            }
                        }
                    });
                    break;
                case R.id.system_file:
                    requestFileContentForResult("*/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String filePath) {
                            if (!TextUtils.isEmpty(filePath)) {
                                uploadLeJuPic(filePath, "正在上传文件");
                            }
                        }
                    });
                    break;
                case R.id.system_pic:
                    requestFileContentForResult("image/*", new RequestFileCallBack() {
                        @Override
                        public void callBack(String filePath) {
                            if (!TextUtils.isEmpty(filePath)) {
                                uploadLeJuPic(filePath, "正在上传图片");
                            }
                        }
                    });
                    break;
            }
        });
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean result) {
                pictureSelectDialog.show();
            }
        });
    }

    /**
     * Same as uploadPassportPic but tags the upload with cerType "60" and appends the result to
     * mLeJuFullPath.
     */
    final void uploadLeJuPic(final String path, final String msg) {
        showProgressDialog(msg);
        String url = OnlineService.getUploadFileUrl();
        Map<String, Object> map = new HashMap<>();
        File file = new File(path);
        map.put("file", file);
        map.put("cerType", FILE_TYPE_LEJU);
        OkHttpUtils.upLoadFileRequest(url, map, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String message) {
                closeProgressDialog();
                ToastUtils.show(getContext(), message);
            }

            @Override
            public void onWhSuccess(Call call, String content) {
                closeProgressDialog();
                UploadBackInfo info = JSON.parseObject(content, UploadBackInfo.class);
                CompanyInfo.AttachmentSo bean = new CompanyInfo.AttachmentSo();
                bean.attachFileId = info.attachFileId;
                bean.filePath = path;
                bean.certificateId = 0;
                bean.fileName = file.getName();
                mLeJuFullPath.add(bean);
                setLeJuImgList();
            }
        });
    }

    /**
     * The base handling runs first, then the screen closes when the registration-finished refresh
     * event arrives.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        super.onMessageEvent(event);
        int status = event.getStatus();
        if (status == WHEvent.COMPANY_REGISTER_FINISH_REFRESH) {
            finish();
        }
    }

    /**
     * Restores the light status-bar font that onViewCreated switched to dark.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
