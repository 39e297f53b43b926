/*
 * Composes a Diary entry for the cached user and saves it to Bmob. The user types text and can
 * pick a category, a text size, a time and up to three images. Categories come from a popup whose
 * list getTypes fills on every onResume. Each picked image is compressed with Luban and uploaded
 * as a BmobFile, and its URL goes into imageBeans, the list behind the image grid. The ok button
 * fills defaults for anything not chosen, turns the images into JSON and calls addRecord, which
 * closes the screen once the save succeeds. The fields textsize, time, type, content and imgs
 * carry these choices between the click handlers.
 */
package com.pelleren.tyzp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.bean.ImageBean;
import com.pelleren.tyzp.bean.Type;
import com.pelleren.tyzp.utils.DisplayUtil;
import com.pelleren.tyzp.utils.SimpleAdapter;
import com.zhouyou.view.seekbar.SignSeekBar;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PubAct extends BaseActivity {

    @BindView(R.id.et_content)
    EditText etContent;

    @BindView(R.id.recycler_img)
    RecyclerView recyclerImg;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.cb_gc)
    CheckBox cbGc;
    private EasyPopup mCirclePop;
    /**
     * Categories of the current account. getTypes fills this list asynchronously, and the popup's
     * adapter and item click both read it by position.
     */
    private List<Type> types = new ArrayList<>();
    /**
     * URLs of uploaded images. The grid adapter, the JSON built at save time and the three-image
     * cap all read this same list.
     */
    private List<ImageBean> imageBeans = new ArrayList<>();
    private SimpleAdapter<ImageBean> simpleAdapter;
    /**
     * Chosen text size as text, e.g. a slider value of 16 is stored as "16.0". It becomes "14" at
     * save if nothing was chosen.
     */
    private String textsize;
    /**
     * Time as "yyyy-MM-dd HH:mm" from the picker. If unset, the current time in that format is
     * used at save.
     */
    private String time;
    private String type;
    private AlertDialog dialog;
    private String content;
    private String imgs;


    @Override
    public int intiLayout() {
        return R.layout.act_pub;
    }

    @Override
    public void initView() {
        // Sets the global Phoenix image loader to Glide before any picker opens, so the picker's
        // thumbnails load through Glide.
        Phoenix.config().imageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context mContext, ImageView imageView, String imagePath, int type) {
                Glide.with(mContext).load(imagePath).into(imageView);
            }
        });
        // The grid uses three columns, which matches the three-image cap, so all images fit on one
        // row.
        recyclerImg.setLayoutManager(new GridLayoutManager(this, 3));
        simpleAdapter = new SimpleAdapter<>(R.layout.item_img, imageBeans, new SimpleAdapter.ConVert<ImageBean>() {
            @Override
            public void convert(BaseViewHolder helper, final ImageBean imageBean) {
                ImageView view = helper.getView(R.id.iv);
                Glide.with(PubAct.this).load(imageBean.url).into(view);
                // The listener is rebound on every bind and captures that row's ImageBean. Delete
                // therefore removes by object rather than by the row's current position.
                helper.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageBeans.remove(imageBean);
                        simpleAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        recyclerImg.setAdapter(simpleAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here lets categories added on the manager screen appear after returning from
        // it.
        getTypes();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @OnClick({R.id.iv_back, R.id.ll_down, R.id.iv_ok, R.id.iv_img, R.id.iv_size, R.id.iv_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_down:
                // A new popup and adapter are built on each open, over the same types list. It
                // shows whatever getTypes has loaded by then.
                mCirclePop = new EasyPopup(this)
                        .setWidth(200)
                        .setContentView(R.layout.layout_popu_type)
                        .setBackgroundDimEnable(true)
                        .setDimValue(0.2f)
                        .setDimColor(Color.BLACK)
                        .setFocusAndOutsideEnable(true)
                        //适当透明度
                        .apply();
                final SimpleAdapter<Type> typeSimpleAdapter = new SimpleAdapter<Type>(R.layout.item_type, types, new SimpleAdapter.ConVert<Type>() {
                    @Override
                    public void convert(BaseViewHolder helper, Type type) {
                        helper.setText(R.id.tv, type.name);
                    }
                });
                RecyclerView recycler_type = mCirclePop.findViewById(R.id.recycler_type);
                TextView tv_add = mCirclePop.findViewById(R.id.tv_add);
                TextView tv_all = mCirclePop.findViewById(R.id.tv_all);
                final TextView tv_notype = mCirclePop.findViewById(R.id.tv_notype);

                tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpAct(MangerTypeAct.class);
                        mCirclePop.dismiss();
                    }
                });
                // The "all" entry is hidden here. Only a concrete category or the uncategorised
                // entry can be picked.
                tv_all.setVisibility(View.GONE);
                tv_notype.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "未分类";
                        mCirclePop.dismiss();
                        tvTitle.setText(type);
                    }
                });
                recycler_type.setLayoutManager(new LinearLayoutManager(this));
                recycler_type.setAdapter(typeSimpleAdapter);
                typeSimpleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position indexes types directly, which holds because the adapter
                        // wraps that same list.
                        type = types.get(position).name;
                        tvTitle.setText(type);
                        mCirclePop.dismiss();
                    }
                });
                mCirclePop.showAsDropDown(tvTitle, 0, 40, Gravity.CENTER_HORIZONTAL);

                break;
            case R.id.iv_ok:
                // Only an empty string is rejected, so text made only of spaces still counts as
                // content.
                content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    toast("请输入内容");
                    return;
                }
                // Defaults go into the fields themselves, so a retry after a failed save reuses
                // the same size, time and category.
                if (TextUtils.isEmpty(textsize)) {
                    textsize = "14";
                }
                if (TextUtils.isEmpty(time)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    time = sdf.format(new Date());
                }
                if (TextUtils.isEmpty(type)) {
                    type = "未分类";
                }
                if (imageBeans.size() > 0) {
                    // Gson writes the ImageBean list as one JSON array string, which is stored in
                    // the Diary's img field.
                    imgs = new Gson().toJson(imageBeans);
                } else {
                    // images removed after a failed save are not kept from that try
                    imgs = null;
                }


                addRecord();


                break;
            case R.id.iv_size:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View inflate = View.inflate(this, R.layout.layout_size, null);
                SignSeekBar seekBar = inflate.findViewById(R.id.seek_bar);
                // The slider runs from 8 to 24 in 8 sections, so each step is 2: 8, 10, up to 24.
                seekBar.getConfigBuilder()
                        .min(8)
                        .max(24)
                        .progress(2)
                        .sectionCount(8)
                        .trackColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                        .secondTrackColor(ContextCompat.getColor(this, R.color.color_gray_4))
                        .thumbColor(ContextCompat.getColor(this, R.color.theme_color_red))
                        .sectionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .sectionTextSize(16)
                        .thumbTextColor(ContextCompat.getColor(this, R.color.color_gray_3))
                        .thumbTextSize(18)
                        .signColor(ContextCompat.getColor(this, R.color.color_black_2))
                        .signTextSize(18)
                        .autoAdjustSectionMark()
                        .sectionTextPosition(2)
                        .build();
                seekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                        String.format(Locale.CHINA, "onChanged int:%d, float:%.1f", progress, progressFloat);
                    }

                    @Override
                    public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                        String.format(Locale.CHINA, "onActionUp int:%d, float:%.1f", progress, progressFloat);

                    }

                    @Override
                    public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                        // textsize changes only in this final callback, not while dragging. The
                        // editor's preview size is set from DisplayUtil.sp2px halved, while the
                        // stored value stays the raw slider number.
                        String format = String.format(Locale.CHINA, "onFinally int:%d, float:%.1f", progress, progressFloat);
                        Log.e("sas", format);
                        textsize = progressFloat + "";
                        etContent.setTextSize(DisplayUtil.sp2px(PubAct.this, progressFloat) / 2);

                    }
                });
                builder.setView(inflate);
                dialog = builder.create();
                dialog.show();


                break;
            case R.id.iv_img:
                // At most three images in total. The picker allows only the remainder, e.g. with
                // one already uploaded, 3 - 1 = 2 more.
                if (imageBeans.size() == 3) {
                    toast("最多选3张哦");
                    return;
                }
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)//主题
                        .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(3 - imageBeans.size())//最大选择数量
                        .minPickNumber(0)//最小选择数量
                        .spanCount(4)//每行显示个数
                        .enablePreview(true)//是否开启预览
                        .enableCamera(true)//是否开启拍照
                        .enableAnimation(true)//选择界面图片点击效果
                        .enableCompress(true)//是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                        .thumbnailHeight(160)//压缩后高度
                        .thumbnailWidth(160)//压缩后宽度
                        .enableClickSound(false)//是否开启点击声音
                        .mediaFilterSize(10000)//显示多少kb以下的图片/视频
                        .start(this, 1, 100);//启动
                break;
            case R.id.iv_time:
                TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Uses the same "yyyy-MM-dd HH:mm" format as the save-time default, so
                        // both paths store time the same way.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String format = sdf.format(date);
                        tv_time.setText(format);
                        time = format;
                    }
                }).build();
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
                break;
        }
    }

    /**
     * Builds the Diary from the fields set in onViewClicked, plus userbean's account, nick name
     * and avatar URL. Status is "1" when the checkbox is checked and "0" otherwise. The save is
     * asynchronous: success toasts and finishes, while failure toasts and keeps the screen open
     * for another try.
     */
    private void addRecord() {
        Diary diary = new Diary();
        diary.time = time;
        diary.account = userbean.account;

        diary.content = content;
        diary.txtsize = textsize;
        diary.type = type;
        diary.img = imgs;
        diary.status = cbGc.isChecked() ? "1" : "0";
        // The avatar URL is copied only when the user has an image file; otherwise headimg is left
        // unset.
        if (null != userbean.imgFile) {
            diary.headimg = userbean.imgFile.getUrl();
        }
        diary.nick_name = userbean.nick_name;
        diary.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    toast("添加成功");
                    finish();
                } else {
                    toast("添加失败");
                }
            }
        });

    }

    private void getTypes() {
        // Clearing first stops repeated onResume calls from adding duplicates. If the query fails,
        // the list stays empty.
        types.clear();
        BmobQuery<Type> bmobQuery = new BmobQuery<Type>();
        bmobQuery.addWhereEqualTo("account", userbean.account);
        bmobQuery.findObjects(new FindListener<Type>() {
            @Override
            public void done(List<Type> list, BmobException e) {
                if (list != null) {
                    types.addAll(list);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result (request 100) counts; a cancelled pick brings nothing.
        if (requestCode != 100 || resultCode != RESULT_OK) {
            return;
        }
        // Collects the local path of each picked file for Luban. With ignoreBy(100), files under
        // 100 KB are not compressed.
        ArrayList<String> strings = new ArrayList<>();
        List<MediaEntity> result = Phoenix.result(data);
        for (int i = 0; i < result.size(); i++) {
            strings.add(result.get(i).getLocalPath());
        }

        Luban.with(this)
                .load(strings)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(final File file) {
                        // 压缩成功后调用，上传压缩后的图片文件
                        final BmobFile bmobFile = new BmobFile(file);
                        bmobFile.uploadblock(new UploadFileListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    imageBeans.add(new ImageBean(bmobFile.getUrl()));
                                    simpleAdapter.notifyDataSetChanged();
                                } else {
                                    toast("上传失败");
                                }

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                    }
                }).launch();

    }
}
