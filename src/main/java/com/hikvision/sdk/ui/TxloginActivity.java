/*
 * Shows a login form, checks that both fields are filled, then sends the name and password to a
 * SOAP CheckUsers call on a background AsyncTask. The reply is a comma-separated string. When its
 * first part is "ok", the credentials are saved according to the remember checkbox and
 * IndexActivity starts with the second part as the user id; otherwise the second part is shown as
 * the error. onCreate reads the saved preferences back to prefill the form, and the back key must
 * be pressed twice within two seconds to finish.
 */
package com.hikvision.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.sdk.demo.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TxloginActivity extends Activity {

    private EditText nameEditText;
    private EditText passwordEditText;
    private Button queryButton;
    private CheckBox cbIsRememberPass;
    private TextView resultView;
    /**
     * Last SOAP reply, written by getRemoteInfo on the background thread and also returned from
     * it.
     */
    private String result;
    private SharedPreferences sharedPreferences;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        //绑定控件id
        nameEditText = (EditText) this.findViewById(R.id.name);
        passwordEditText = (EditText) this.findViewById(R.id.password);
        resultView = (TextView) this.findViewById(R.id.result_text);
        queryButton = (Button) this.findViewById(R.id.query_btn);
        cbIsRememberPass = (CheckBox) this.findViewById(R.id.cbIsRememberPass);
        //修改输入框图标尺寸
        Drawable drawable = getResources().getDrawable(R.mipmap.user);
        // setCompoundDrawables draws the icon at its given bounds rather than its intrinsic size,
        // so each icon is fixed to a 30 by 30 pixel box.
        drawable.setBounds(0, 0, 30, 30);
        nameEditText.setCompoundDrawables(drawable, null, null, null);
        Drawable drawable2 = getResources().getDrawable(R.mipmap.login_password);
        drawable2.setBounds(0, 0, 30, 30);
        passwordEditText.setCompoundDrawables(drawable2, null, null, null);
        //加载SharedPreferences
        sharedPreferences = getSharedPreferences("remenberpass", MODE_PRIVATE);
        //判断是否记住密码
        boolean isRemenber = sharedPreferences.getBoolean("remenberpass", false);
        if (isRemenber) {
            //将账号和密码都携带出来
            String uname = sharedPreferences.getString("uname", "");
            String upass = sharedPreferences.getString("upass", "");
            nameEditText.setText(uname);
            passwordEditText.setText(upass);
            cbIsRememberPass.setChecked(true);
        }
        queryButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               String name = nameEditText.getText().toString().trim();
                                               String password = passwordEditText.getText().toString().trim();
                                               // Text that is empty after trimming counts as
                                               // missing. Both fields empty give one combined error
                                               // on the name field, and resultView is cleared so an
                                               // old reply does not linger.
                                               if (TextUtils.isEmpty(name) && TextUtils.isEmpty(password)) {
                                                   nameEditText.setError("用户名密码不能为空！");
                                                   nameEditText.requestFocus();
                                                   resultView.setText("");
                                               } else if (TextUtils.isEmpty(name)) {
                                                   nameEditText.setError("用户名不能为空！");
                                                   nameEditText.requestFocus();
                                                   resultView.setText("");
                                               } else if (TextUtils.isEmpty(password)) {
                                                   passwordEditText.setError("密码不能为空！");
                                                   passwordEditText.requestFocus();
                                                   resultView.setText("");
                                               } else {
                                                   // A new task is made on each click because an
                                                   // AsyncTask instance can be executed only once; the
                                                   // trimmed name and password become params[0] and
                                                   // params[1].
                                                   QueryAddressTask task = new QueryAddressTask();
                                                   task.execute(name, password);
                                               }
                                           }
                                       }
        );
    }

    //调用WebService校验用户名和密码
    public String getRemoteInfo(String name, String password) throws Exception {
        // WebService地址
        String url = System.getProperty("ws.url", "http://203.0.113.10/savedb/ycsavedb.asmx?WSDL");
        // 定义WebService命名空间
        String namespace = "http://tempuri.org/";
        // 调用的方法
        String method = "CheckUsers";
        // 创建SoapObject对象
        SoapObject soapObject = new SoapObject(namespace, method);
        // 添加要调用参数
        soapObject.addProperty("userName", name);
        soapObject.addProperty("userPassword", password);
        // 创建SoapSerializationEnvelope对象
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // 创建HttpTransportSE对象，构造函数传入WebService的网址
        HttpTransportSE transport = new HttpTransportSE(url);
        envelope.bodyOut = soapObject;
        // With dotNet set, ksoap2 serialises in the style that ASP.NET .asmx services expect.
        envelope.dotNet = true;
        // 调用WebService
        transport.call(null, envelope);
        // 获取返回数据
        SoapObject object = (SoapObject) envelope.bodyIn;
        // 获取返回结果
        result = object.getProperty(0).toString();
        // The first property of the response body is taken as a plain string, for example "ok,42",
        // which onPostExecute splits on commas.
        Log.d("debug", result);
        return result;
    }

    @Override//按两次返回键退出APP
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last hint shows the hint again and restarts the
            // window, while a press within it finishes. For example, presses at 10000 and 11500
            // finish; presses at 10000 and 12500 only show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Both branches consume the back event, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //异步任务的创建
    class QueryAddressTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on a worker thread. Any exception, from the network or from parsing,
                // becomes null so that onPostExecute can tell that the request failed.
                result = getRemoteInfo(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            //请求失败时没有返回结果
            if (result == null) {
                return;
            }
            // Runs on the UI thread. Part 0 is the status, and part 1 is either the user id on
            // success or the message shown on failure.
            String[] temp = result.split(",");
            resultView.setText(temp[0] + "and" + temp[1]);
            if (temp[0].equals("ok")) {
                Toast toast = Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
                toast.show();
                // The untrimmed field text is saved here, so stored values can keep spaces that
                // were trimmed before the request.
                String uname = nameEditText.getText().toString();
                String upass = passwordEditText.getText().toString();
                //将登录成功的用户名和密码存放在sharedPreferences中
                SharedPreferences.Editor editor = sharedPreferences.edit();
                //判断记住密码多选框的状态
                if (cbIsRememberPass.isChecked()) {
                    editor.putBoolean("remenberpass", true);
                    editor.putString("uname", uname);
                    editor.putString("upass", upass);

                } else {
                    // clear drops any previously saved password; only the name is kept, with the
                    // flag off, so the next launch prefills neither field.
                    editor.clear();
                    editor.putBoolean("remenberpass", false);
                    editor.putString("uname", uname);
                }
                //提交修改
                editor.commit();
                //跳转到IndexActivity
                Intent intent = new Intent();
                // NEW_TASK together with CLEAR_TASK removes this login screen from the back stack,
                // so pressing back from IndexActivity does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("usersId", temp[1]);
                intent.setClass(TxloginActivity.this, IndexActivity.class);
                startActivity(intent);
            } else {
                resultView.setText(temp[1]);
                Toast toast = Toast.makeText(getApplicationContext(), temp[1], Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
