/*
 * Splash screen that decides where to go next. initData posts a form with id=2 to a version
 * endpoint, whose URL a system property can override. If the reply parses to a Version whose
 * data.open is 1, WebAct opens with data.link and the splash finishes. Every other outcome
 * (network failure, unparsable body, missing data, any other open value) goes to jumpMain, which
 * after two seconds routes by cached flags: to login, to a password dialog, or straight to
 * MainAct.
 */
package com.pelleren.tyzp.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.WebAct;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.Version;
import com.pelleren.tyzp.utils.ACache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WelcomAct extends BaseActivity{

    /**
     * Kept in a field so the dialog's own OK listener can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    public int intiLayout() {
        return R.layout.act_wel;
    }

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public void initData() {
        getVersion();

    }

    private void getVersion() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = new FormBody.Builder().add("id","2").build();
        Request request = new Request.Builder()
                .url(System.getProperty("tyzp.version.url", "http://203.0.113.10:8080/majia/version/getVersionByKey"))
                .post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            // Called on an OkHttp background thread; jumpMain only posts to the decor view, so its
            // UI work still runs on the main thread.
            @Override public void onFailure(Call call, IOException e) {

                jumpMain();

            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the background thread, before switching to the UI
                // thread.
                String res_json = response.body().string();
                Gson gson = new Gson();
                Version parsed = null;
                try {
                    parsed = gson.fromJson(res_json, Version.class);
                } catch (JsonSyntaxException e) {
                    // not a version answer: go on as with no version
                    e.printStackTrace();
                }
                // A final copy is needed because the Runnable below captures it.
                final Version version = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(version!=null&&version.data!=null){
                            // finish() after the jump takes the splash out of the back stack.
                            if(version.data.open==1){
                                Bundle bundle = new Bundle ();
                                bundle.putString("url",version.data.link);
                                jumpAct(WebAct.class,bundle);
                                finish();
                            }else {
                                jumpMain();

                            }

                        }else {
                            jumpMain();

                        }

                    }
                });

            }
        });
    }
    private void jumpMain() {
        // Every route waits 2000 ms, so the splash stays up at least two seconds after the version
        // check ends.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no "islogin" entry the user goes to LoginActivity.
                String islogin = ACache.get(WelcomAct.this).getAsString("islogin");
                if(TextUtils.isEmpty(islogin)){
                    Intent intent = new Intent(WelcomAct.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    final String pwd = ACache.get(WelcomAct.this).getAsString("pwd");
                    String isPwd = ACache.get(WelcomAct.this).getAsString("isPwd");
                    // Only an "isPwd" value of exactly "1" asks for the password; an absent or any
                    // other value goes straight to MainAct.
                    if(!TextUtils.isEmpty(isPwd)) {
                        if("1".equals(isPwd)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomAct.this);
                            View inflate = View.inflate(WelcomAct.this, R.layout.dialog_pwd, null);
                            final EditText et_content = inflate.findViewById(R.id.et_content);
                            TextView tv_ok = inflate.findViewById(R.id.tv_ok);
                            tv_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String input = et_content.getText().toString();
                                    if(TextUtils.isEmpty(input)){
                                        toast("请输入");
                                    }else {
                                        // The input must equal the cached "pwd" exactly; a wrong
                                        // entry shows a toast and leaves the dialog open for
                                        // another try.
                                        if (input.equals(pwd)) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(WelcomAct.this, MainAct.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            toast("密码不正确重新输入");

                                        }
                                    }

                                }
                            });
                            builder.setView(inflate);
                            dialog = builder.create();
                            dialog.show();
                        }
                        else {
                            Intent intent = new Intent(WelcomAct.this, MainAct.class);
                            startActivity(intent);
                            finish();
                        }
                    }else {
                        Intent intent = new Intent(WelcomAct.this, MainAct.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, 2000);
    }
}
