/*
 * Shows and edits the signed-in user's profile. initView registers a Glide-based image loader for
 * the Phoenix picker, fills the sex spinner and starts a Bmob query for the record whose account
 * matches userbean.account; the first match becomes user and fills the views. Tapping the head
 * opens the picker, and onActivityResult previews the chosen image and compresses it into the
 * cache directory, setting compressPath. Submitting copies age, nickname and sex into user and
 * updates it, first uploading the compressed picture as a BmobFile when there is one; each
 * successful update caches user under "userbean".
 */
package com.pelleren.tyzp.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.bumptech.glide.Glide;
import com.guoxiaoxing.phoenix.compress.picture.internal.PictureCompressor;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.gyf.immersionbar.ImmersionBar;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.utils.ACache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * 个人信息
 */
public class UserInfoAct extends BaseActivity {

    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_nick)
    EditText tvNick;
    @BindView(R.id.tv_age)
    EditText tvAge;
    @BindView(R.id.tv_sex)
    Spinner spinner;
    /**
     * Spinner entries: position 0 is "nan" and position 1 is "女", and getuserinfo maps the stored
     * sex onto these positions.
     */
    private List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Set only by the spinner's selection listener, to the selected entry's text; submit needs it
     * non-empty.
     */
    private String sex;
    /**
     * Stays null until the query returns at least one match; submit refuses to run while it is
     * null.
     */
    private User user;
    /**
     * Null or empty means no new picture was picked, so submit updates the text fields without
     * uploading.
     */
    private String compressPath;//压缩裁剪文件回调路径
    private String age;
    private String nick_name;

    @Override
    public int intiLayout() {
        return R.layout.act_user_info;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.0f).init();
        // Registered before the picker can open, so the picker draws its images through Glide.
        Phoenix.config().imageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context mContext, ImageView imageView, String imagePath, int type) {
                //这里使用Glide或是其它图片加载库
                Glide.with(mContext)
                        .load(imagePath)
                        .into(imageView);
            }
        });

        titles.add("nan");
        titles.add("女");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sex = adapter.getItem(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getuserinfo();
    }

    @Override
    public void initData() {

    }

    /**
     * Asynchronous: the fields are filled later, in the callback, so a submit before it answers
     * finds user still null.
     */
    private void getuserinfo() {
        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        bmobQuery.addWhereEqualTo("account", userbean.account);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                // A failed query leaves the fields empty and user null.
                if (list == null) {
                    return;
                }
                Log.e("COUNT", list.size() + "---");
                if (list.size() > 0) {
                    user = list.get(0);
                    tvAccount.append(user.account);
                    // A null age or nickname becomes empty text rather than the word null.
                    tvAge.append(user.age == null ? "" : user.age);
                    tvNick.append(user.nick_name == null ? "" : user.nick_name);
                    tvPhone.append(user.phone + "");
                    // Any value other than "nan", including null, selects position 1.
                    if ("nan".equals(user.sex)) {
                        spinner.setSelection(0);
                    } else {
                        spinner.setSelection(1);
                    }
                    // With no stored picture the head keeps whatever the layout shows.
                    if (user.imgFile != null) {

                        Glide.with(UserInfoAct.this).load(user.imgFile.getUrl()).into(ivHead);

                    }
                }
            }
        });
    }



    @OnClick({R.id.iv_back, R.id.iv_head,R.id.tv_up})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head:
                // Up to one image, with camera and compression on; the pick comes back through
                // onActivityResult, which does not check the request code.
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)//主题
                        .fileType(MimeType.ofImage())//显示的文件类型：图片
                        .maxPickNumber(1)//最大选择数量
                        .minPickNumber(0)//最小选择数量
                        .spanCount(4)//每行显示个数
                        .enablePreview(true)//是否开启预览
                        .enableCamera(true)//是否开启相机
                        .enableAnimation(true)//选择框动画
                        .enableCompress(true)//是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                        .thumbnailHeight(160)//缩略图高度
                        .thumbnailWidth(160)//缩略图宽度
                        .enableClickSound(false)//是否开启声音
                        .mediaFilterSize(10000)//几kb以下不显示
                        .start(UserInfoAct.this, 1, 100);
                break;
                case R.id.tv_up:
                    age = tvAge.getText().toString();
                    nick_name = tvNick.getText().toString();
                    if (user == null) {
                        // the user query has not answered, failed or found no one
                        toast("用户信息未加载");
                        break;
                    }
                    // All three values must be non-empty; sex stays empty only if the spinner
                    // listener never fired.
                    if(!TextUtils.isEmpty(age)&&!TextUtils.isEmpty(sex)&&!TextUtils.isEmpty(nick_name)){
                        if(TextUtils.isEmpty(compressPath)){
                            user.age=age;
                            user.nick_name=nick_name;
                            user.sex=sex;
                            user.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        toast("更新成功");
                                        ACache.get(UserInfoAct.this).put("userbean", user);
                                    } else {
                                        toast("更新失败");
                                    }
                                }
                            });
                        }else{

                            // Upload first; user is changed only after the upload succeeds, so a
                            // failed upload leaves it untouched.
                            BmobFile bmobFile = new BmobFile(new File(compressPath));
                            bmobFile.uploadblock(new UploadFileListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e != null) {
                                        toast("上传失败");
                                        return;
                                    }
                                    String url = bmobFile.getUrl();
                                    Log.e("url",url);
                                    user.age=age;
                                    user.nick_name=nick_name;
                                    user.sex=sex;
                                    // The saved record then points at the newly uploaded file, so
                                    // its URL is what getuserinfo loads next time.
                                    user.imgFile=bmobFile;
                                    user.update(new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                toast("更新成功");
                                                ACache.get(UserInfoAct.this).put("userbean", user);
                                            } else {
                                                toast("更新失败");
                                            }
                                        }
                                    });
                                }
                            });
                        }

                    }else{
                        toast("请输入");
                    }
                    break;
        }
    }

    /**
     * Runs after the picker closes; a cancelled pick leaves compressPath and the preview as they
     * were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消选择时没有结果
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        //获取 文件回调路径
        List<MediaEntity> mediaEntityList = Phoenix.result(data);
        // The picker allows at most one image, so the first entity is the pick.
        MediaEntity mediaEntity = mediaEntityList.get(0);
        //获取单个 回调路径
        String localPath = mediaEntity.getLocalPath();
        File head = new File(localPath);
        //将头像显示到我们的控件上
        Glide.with(this).load(localPath).into(ivHead);
        try {
            // Compression runs synchronously through get() and writes into the app cache
            // directory.
            File compressFile = PictureCompressor.with(UserInfoAct.this)
                    .savePath(getCacheDir().getAbsolutePath())
                    .load(head).get();
            if (compressFile != null) {
                // A null result, like an IOException, keeps the earlier compressPath, so submit
                // uploads the previous pick or none.
                compressPath = compressFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            toast("图片处理失败");
        }

    }
}
