/*
 * Edits an existing diary entry passed in the launching intent's extras under "bean". initView
 * copies its time, category, text size, public flag, content and image list into fields and views,
 * user actions then change those fields, and the confirm button writes them back onto the same
 * Diary object and updates it on the Bmob backend. Images live in imageBeans, which is shared by
 * the grid adapter, the delete buttons, the three-image limit and the upload callback, so the list
 * shown is the list saved. Category choices come from types, reloaded in every onResume. initView
 * must run before any click, because upRecord writes into bean.
 */
package com.pelleren.tyzp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import cn.bmob.v3.listener.UpdateListener;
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

import org.json.JSONArray;
import org.json.JSONException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Screen for changing one saved Diary; it never creates a new record.
 */
public class ModifyAct   extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.recycler_img)
    RecyclerView recyclerImg;
    @BindView(R.id.cb_gc)
    CheckBox cbGc;
    /**
     * Rebuilt on every tap of the category bar, so each popup lists types as it stands at that
     * moment.
     */
    private EasyPopup mCirclePop;
    /**
     * Emptied and refilled asynchronously by getTypes; the popup adapter is built over this same
     * list, so item positions index it directly.
     */
    private List<Type> types = new ArrayList<>();
    private List<ImageBean> imageBeans = new ArrayList<>();
    /**
     * Edited values held until upRecord copies them onto bean; textsize is a decimal string in sp
     * and imgs is the JSON text of the image list.
     */
    private String time, type, content, textsize, imgs;
    private SimpleAdapter<ImageBean> simpleAdapter;
    private AlertDialog dialog;
    private Bundle bundle;
    /**
     * The record being edited; upRecord mutates and updates this same object, so its existing
     * object id decides which backend row changes.
     */
    private Diary bean;



    @Override
    public int intiLayout() {
        return R.layout.act_pub;
    }

    @Override
    public void initView() {
        // A launch without extras, or without a Diary under "bean", fails at the first field read
        // below.
        bundle = getIntent().getExtras();
        bean = (Diary) bundle.getSerializable("bean");
        // Gives the picker a Glide-backed loader for its thumbnails; it is set here, before iv_img
        // can start the picker.
        Phoenix.config().imageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context context, ImageView imageView, String imagePath, int type) {
                Glide.with(context).load(imagePath).into(imageView);
            }
        });
        tv_time.setText(bean.time);
        time = bean.time;
        type = bean.type;
        textsize = bean.txtsize;
        // The stored size is parsed, run through DisplayUtil.sp2px, halved and passed to
        // setTextSize; parseFloat throws if txtsize is empty or not numeric.
        etContent.setTextSize(DisplayUtil.sp2px(this, Float.parseFloat(bean.txtsize)) / 2);
        // Only the value "0" leaves the public box unchecked; any other status checks it.
        if (bean.status.equals("0")) {
            cbGc.setChecked(false);
        } else {
            cbGc.setChecked(true);
        }
        etContent.setText(bean.content);
        tvTitle.setText(bean.type);
        // img is a JSON array of objects keyed by "url", e.g. [{"url":"a"},{"url":"b"}] gives two
        // ImageBeans; if an element fails to parse, the ones before it are kept.
        if (!TextUtils.isEmpty(bean.img)) {
            try {
                JSONArray jsonArray = new JSONArray(bean.img);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.getJSONObject(i).optString("url");
                    imageBeans.add(new ImageBean(url));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Three columns, matching the three-image cap enforced in iv_img.
        recyclerImg.setLayoutManager(new GridLayoutManager(this, 3));
        simpleAdapter = new SimpleAdapter<ImageBean>(R.layout.item_img, imageBeans, new SimpleAdapter.ConVert<ImageBean>() {
            @Override
            public void convert(BaseViewHolder helper, final ImageBean imageBean) {
                ImageView view = helper.getView(R.id.iv);
                Glide.with(ModifyAct.this).load(imageBean.url).into(view);
                helper.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing an image lowers the count that iv_img checks, so another can be
                        // picked; the removal only reaches the backend when the entry is saved.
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
            // Runs on every return to the screen, so categories added in MangerTypeAct are
            // available when the user comes back.
            getTypes();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @OnClick({R.id.iv_back, R.id.ll_down, R.id.iv_img, R.id.iv_ok, R.id.iv_size, R.id.iv_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_down:
                // The popup drops down from the title and dims the rest of the screen.
                mCirclePop = new EasyPopup(this)
                        .setWidth(200)
                        .setContentView(R.layout.layout_popu_type)
                        .setBackgroundDimEnable(true)
                        //弹窗地方不模糊的话，可以设置透明度 0.0 - 1.0 ，0.0为完全透明
                        .setDimValue(0.2f)
                        .setDimColor(Color.BLACK)
                        //是否允许点击PopupWindow之外的地方消失
                        .setFocusAndOutsideEnable(true)
                        .apply();
                SimpleAdapter<Type> typeSimpleAdapter = new SimpleAdapter<>(R.layout.item_type, types, new SimpleAdapter.ConVert<Type>() {
                    @Override
                    public void convert(BaseViewHolder helper, Type item) {
                        helper.setText(R.id.tv, item.name);
                    }
                });
                RecyclerView recycler_type = mCirclePop.findViewById(R.id.recycler_type);
                TextView tv_add = mCirclePop.findViewById(R.id.tv_add);
                TextView tv_all = mCirclePop.findViewById(R.id.tv_all);
                TextView tv_notype = mCirclePop.findViewById(R.id.tv_notype);
                tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpAct(MangerTypeAct.class);
                        mCirclePop.dismiss();
                    }
                });
                // Hidden here: only add, uncategorized and the listed categories are offered.
                tv_all.setVisibility(View.GONE);
                tv_notype.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same literal that iv_ok falls back to when no category is set.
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
                        // position indexes types because the popup adapter was built over that
                        // list.
                        type = types.get(position).name;
                        tvTitle.setText(type);
                        mCirclePop.dismiss();
                    }
                });
                // Anchored under the title, centred horizontally and offset 40 pixels down.
                mCirclePop.showAsDropDown(tvTitle, 0, 40, Gravity.CENTER_HORIZONTAL);
                break;

            case R.id.iv_ok:
                // Content is the only required field; empty text shows a toast and nothing is
                // saved.
                content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    toast("请输入内容");
                } else {
                    // These fallbacks apply only to values that are still empty: size "14", the
                    // current time in the same "yyyy-MM-dd HH:mm" pattern as the time picker, and
                    // the uncategorized label.
                    if (TextUtils.isEmpty(textsize)) {
                        textsize = "14";
                    }

                    if (TextUtils.isEmpty(time)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        time = simpleDateFormat.format(new Date());
                    }
                    if (TextUtils.isEmpty(type)) {
                        type = "未分类";
                    }
                    // imgs holds the remaining images as JSON. If every image was removed it is "",
                    // which upRecord writes into bean.img so the stored images go too (a null
                    // field would be left out of the update).
                    if (imageBeans.size() > 0) {
                        // Gson writes the ImageBean list; initView reads the result back by each
                        // object's "url" key.
                        imgs = new Gson().toJson(imageBeans);
                    } else {
                        imgs = "";
                    }
                    // Uploads still in progress are not included, because imgs is built from
                    // imageBeans at this moment.
                    upRecord();
                }
                break;
            case R.id.iv_size:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View inflate = View.inflate(this, R.layout.layout_size, null);
                SignSeekBar seekBar = inflate.findViewById(R.id.seek_bar);
                // The range 8 to 24 sp is split into 8 sections, so marks fall every 2 sp: 8, 10,
                // ..., 24.
                seekBar.getConfigBuilder()
                        .min(8)                                                //最小值
                        .max(24)                                              //最大值
                        .progress(2)                                            //当前进度值
                        .sectionCount(8)                                        //总分成多少份
                        .trackColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))                   //轨道颜色
                        .secondTrackColor(ContextCompat.getColor(this, R.color.color_gray_4))           //第二轨道颜色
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
                                                             String top_desc = String.format(Locale.CHINA, "onFinally int:%d, float:%.1f", progress, progressFloat);
                                                             Log.e("sas", top_desc);

                                                             // Only the final thumb position is applied; a float
                                                             // such as 16.0 is stored as "16.0", which initView's
                                                             // parseFloat reads back on the next edit.
                                                             textsize = progressFloat + "";
                                                             // Same sp2px-then-halve conversion as in initView,
                                                             // so the preview matches what is reloaded later.
                                                             etContent.setTextSize(DisplayUtil.sp2px(ModifyAct.this, progressFloat) / 2);
                                                         }
                                                     }
                );
                builder.setView(inflate);
                // The dialog has no buttons; the size takes effect as soon as the thumb is
                // released.
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.iv_img:
                // The cap counts images already kept; the picker is then limited to the remainder,
                // e.g. one kept image allows two more picks.
                if (imageBeans.size() == 3) {
                    toast("最多选3张哦");
                } else {
                    // Results arrive in onActivityResult under request code 100, the value passed
                    // to start below.
                    Phoenix.with()
                            .theme(PhoenixOption.THEME_DEFAULT)//主题
                            .fileType(MimeType.ofImage())//显示的文件类型
                            .maxPickNumber(3 - imageBeans.size())//最大选择数量
                            .minPickNumber(0)//最小选择数量
                            .spanCount(4)//每行显示个数
                            .enablePreview(true)//是否开启预览
                            .enableCamera(true)//是否开启拍照
                            .enableAnimation(true)//选择界面图片点击效果
                            .enableCompress(true)//是否开启压缩
                            .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                            .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                            .thumbnailHeight(160)
                            .thumbnailWidth(160)
                            .enableClickSound(false)//是否开启点击声音
                            .mediaFilterSize(10000)
                            .start(ModifyAct.this, 1, 100);//拍照或者选择回调标志
                }
                break;
            case R.id.iv_time:
                // The picker opens at the current time, not at the entry's time; the chosen date
                // replaces both the label and time.
                TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String format = simpleDateFormat.format(date);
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
     * Copies every edited field onto bean, refreshes the author's avatar URL and nickname from the
     * logged-in userbean, maps the checkbox to status "1" or "0", then updates the record. The
     * outcome is only shown as a toast, and the screen stays open either way.
     */
    private void upRecord() {
        bean.time = time;
        bean.content = content;
        bean.txtsize = textsize;
        bean.type = type;
        bean.img = imgs;
        // Avatar and nickname are overwritten only when the current user has them; otherwise bean
        // keeps its earlier values.
        if (userbean.imgFile != null) {
            bean.headimg = userbean.imgFile.getUrl();
        }
        if (!TextUtils.isEmpty(userbean.nick_name)) {
            bean.nick_name = userbean.nick_name;
        }
        bean.status = cbGc.isChecked() ? "1" : "0";
        bean.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                toast(e == null ? "修改成功" : "修改失败");
            }
        });



    }

    /**
     * Clears types at once and refills it in the callback with the current user's categories; a
     * failed query (null list) leaves it empty.
     */
    private void getTypes() {
        types.clear();
        BmobQuery<Type> bmobQuery = new BmobQuery<>();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result (request 100) counts; a cancelled pick brings nothing. Picked
        // local paths go through Luban, and files at or under 100 KB are left uncompressed.
        if (requestCode != 100 || resultCode != RESULT_OK) {
            return;
        }
        final ArrayList<String> strings = new ArrayList<>();
        // Each picked item contributes its local path; Luban then calls onSuccess once for each
        // output file.
        List<MediaEntity> result = Phoenix.result(data);
        for (int i = 0; i < result.size(); i++) {
            strings.add(result.get(i).getLocalPath());
        }
        Luban.with(this)
                .load(strings)                     //传入要压缩的图片列表
                .ignoreBy(100)                                  //忽略不压缩图片的大小
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final File file) {
                        // Each compressed file is uploaded on its own, and its URL is appended
                        // when that upload finishes; uploads can finish in any order, so the grid
                        // order may differ from the pick order.
                        final BmobFile bmobFile = new BmobFile(file);
                        bmobFile.uploadblock(new UploadFileListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    imageBeans.add(new ImageBean(bmobFile.getUrl()));
                                    simpleAdapter.notifyDataSetChanged();
                                } else {
                                    // A failed upload only shows a toast; that image is not added.
                                    toast("上传失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();    //启动压缩
    }
}
