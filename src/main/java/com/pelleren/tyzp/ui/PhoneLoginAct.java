/*
 * Logs a user in with a phone number and an SMS code through Bmob. Tapping the get-code label
 * first checks that a User with that phone exists. Only then does it start the shared 10-second
 * countdown and ask Bmob to send a code. Tapping login verifies the code with Bmob, looks the User
 * up by phone, stores it in ACache with an "islogin" flag and opens MainActivity. The countdown is
 * started from verifyPhone and cancelled in onDestroy.
 */
package com.pelleren.tyzp.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.pelleren.tyzp.MainActivity;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.utils.ACache;

import java.util.List;

public class PhoneLoginAct extends BaseActivity {


    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;


    /**
     * Ticks every second for 10 s. Each tick keeps the label disabled and shows the whole seconds
     * left using integer division, so 9500 ms left shows 9. The label cannot be tapped again until
     * onFinish re-enables it.
     */
    CountDownTimer timer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetcode.setEnabled(false);
            tvGetcode.setText("已发送(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            tvGetcode.setEnabled(true);
            tvGetcode.setText("获取验证码");
        }
    };

    @Override
    public int intiLayout() {
        return R.layout.act_login_phone;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        // the countdown would otherwise keep running on this screen's views
        timer.cancel();
        super.onDestroy();
    }


    @OnClick({R.id.iv_back, R.id.bt_Login, R.id.tv_getcode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_Login:
                // Both fields must be non-empty after trimming. Otherwise a toast appears and no
                // request is sent.
                final String phone = etPhone.getText().toString().trim();//手机号
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Verification is asynchronous, and login runs only when Bmob reports no error.
                // The user lookup therefore never happens for a rejected code.
                BmobSMS.verifySmsCode(phone, code, new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e == null) { //短信验证码已验证成功
                            login(phone);
                        } else {
                            toast("验证码错误");
                        }
                    }
                });

                break;
            case R.id.tv_getcode:

                String phone2 = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone2)) {
                    Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyPhone(phone2);
                break;
        }
    }

    /**
     * Queries User rows whose phone equals the number and uses the first match. A null or empty
     * result, which includes a failed query, only shows the failure toast. On a match the User and
     * the "islogin" flag are cached, MainActivity starts, and this screen finishes so Back does
     * not return to it.
     */
    private void login(final String phone) {
        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        bmobQuery.addWhereEqualTo("phone", phone);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                if (list != null && list.size() != 0) {
                    User user = list.get(0);
                    Toast.makeText(PhoneLoginAct.this, "登录成功", Toast.LENGTH_SHORT).show();
                    ACache.get(PhoneLoginAct.this).put("userbean", user);
                    ACache.get(PhoneLoginAct.this).put("islogin", "true");
                    startActivity(new Intent(PhoneLoginAct.this, MainActivity.class));
                    finish();

                } else {
                    toast("登录失败");
                }
            }
        });
    }

    /**
     * A code is requested only for a number that already belongs to a User. An empty result shows
     * a toast and leaves the timer idle.
     */
    private void verifyPhone(final String phone) {

        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        bmobQuery.addWhereEqualTo("phone", phone);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                // the query failed, no result list
                if (list == null) {
                    return;
                }
                if (list.size() == 0) {
                    Toast.makeText(PhoneLoginAct.this, "手机号不存在", Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the SMS request answers, so the label stays
                    // locked for 10 s even if sending fails.
                    timer.start();
                    BmobSMS.requestSMSCode(phone, "宜记", new QueryListener<Integer>() {
                        @Override
                        public void done(Integer integer, BmobException e) {
                            // Runs whether or not e is null and toasts whatever Integer the
                            // request returned.
                            toast("短信码" + integer);
                        }
                    });
                }
            }
        });
    }

}
