/*
 * Shows one project's detail record fetched from a SOAP web service and keeps it current by
 * re-querying every 121 seconds or on a swipe-down. onCreate starts a QueryAddressTask at once and
 * schedules a one-second timer whose ticks, run on the UI thread, count the on-screen seconds down
 * and fire another query at zero. The task calls getRemoteInfo off the main thread, sending the
 * ProjectId and SN launch extras, and onPostExecute splits the comma-separated reply into sixteen
 * text fields and picks a status icon.
 */
package com.hikvision.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.sdk.demo.R;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListDetailActivity extends Activity {


    /**
     * Seconds left before the next automatic query. Each tick decrements before displaying, so the
     * first tick shows 120s. After the tick that reaches 0 the value goes back to 121, making each
     * cycle 121 ticks long.
     */
    private int recLen = 121;

    /**
     * Holds the last reply text, written on the worker thread by getRemoteInfo and doInBackground.
     * onPostExecute uses its own parameter instead.
     */
    private String result;

    private SwipeRefreshLayout swipeRefreshLayout;

    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Timer runs its tasks on its own background thread, so the view update is posted to
            // the UI thread, where views may be touched.
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {

                    TextView txtview = (TextView) findViewById(R.id.a8);
                    recLen--;
                    txtview.setText(recLen + "s");
                    if (recLen == 0) {

                        QueryAddressTask QueryTask = new QueryAddressTask();
                        QueryTask.execute();
                        recLen = 121;
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_main_detail);

        ImageView back = (ImageView) findViewById(R.id.re);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        QueryAddressTask QueryTask = new QueryAddressTask();
        QueryTask.execute();
        // The first tick comes one second after onCreate, then one per second until onDestroy
        // cancels the timer.
        timer.schedule(task, 1000, 1000);

        refresh();

    }
    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep touching views and starting
        // queries after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
    protected void refresh(){

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits two seconds on the main thread, then starts a fresh query, restarts the
                // countdown so the next automatic query is a full cycle away, and hides the
                // spinner. The toast appears when the query starts, not when its reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QueryAddressTask QueryTask = new QueryAddressTask();
                        QueryTask.execute();
                        recLen = 121;
                        swipeRefreshLayout.setRefreshing(false);
                        Toast toast = Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }, 2000);//延迟2秒后重新查询

            }
        });
    }

    public class QueryAddressTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Any exception from the network call or from reading the reply is caught here and
                // reported as null, which onPostExecute treats as no data.
                result = getRemoteInfo();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {


            TextView txtDetailA1 = (TextView) findViewById(R.id.a1);
            TextView txtDetailA2 = (TextView) findViewById(R.id.a2);
            TextView txtDetailA3 = (TextView) findViewById(R.id.a3);
            TextView txtDetailA4 = (TextView) findViewById(R.id.a4);
            TextView txtDetailA5 = (TextView) findViewById(R.id.a5);
            TextView txtDetailA6 = (TextView) findViewById(R.id.a6);
            TextView txtDetailA7 = (TextView) findViewById(R.id.a7);
            TextView txtDetailB1 = (TextView) findViewById(R.id.b1);
            TextView txtDetailB2 = (TextView) findViewById(R.id.b2);
            TextView txtDetailB3 = (TextView) findViewById(R.id.b3);
            TextView txtDetailB4 = (TextView) findViewById(R.id.b4);
            TextView txtDetailB5 = (TextView) findViewById(R.id.b5);
            TextView txtDetailB6 = (TextView) findViewById(R.id.b6);
            TextView txtDetailB7 = (TextView) findViewById(R.id.b7);
            TextView txtDetailB8 = (TextView) findViewById(R.id.b8);
            TextView txtDetailB9 = (TextView) findViewById(R.id.b9);
            //请求失败时没有数据
            if (result == null) {
                return;
            }
            // A limit of -1 keeps trailing empty fields, so a reply such as x,y,, yields four
            // entries rather than two. The reply must hold at least sixteen fields, and any fields
            // beyond the sixteenth are ignored.
            String[] temp = result.split(",", -1);
            txtDetailA1.setText(temp[0]);
            txtDetailA2.setText(temp[1]);
            txtDetailA3.setText(temp[2]);
            txtDetailA4.setText(temp[3]);
            txtDetailA5.setText(temp[4]);
            txtDetailA6.setText(temp[5]);
            txtDetailA7.setText(temp[6]);
            txtDetailB1.setText(temp[7]);
            txtDetailB2.setText(temp[8]);
            txtDetailB3.setText(temp[9]);
            txtDetailB4.setText(temp[10]);
            txtDetailB5.setText(temp[11]);
            txtDetailB6.setText(temp[12]);
            txtDetailB7.setText(temp[13]);
            txtDetailB8.setText(temp[14]);
            txtDetailB9.setText(temp[15]);
            // The status text is read back from the second field. Only an exact match with the
            // fixed label shows pc1; anything else, including an empty field, shows pc2.
            String sta = txtDetailA2.getText().toString();
            ImageView staimg = (ImageView) findViewById(R.id.a22);

            if (sta.equals("绑定在线")) {
                staimg.setImageResource(R.mipmap.pc1);
            } else {
                staimg.setImageResource(R.mipmap.pc2);
            }
        }
    }

    //连接远程属性
    public String getRemoteInfo() throws Exception {
        String nameSpace, url;
        String methodName;
        nameSpace = "http://tempuri.org/";
        // The endpoint can be overridden with the ws.detail.url system property; otherwise the
        // built-in address is used.
        url = System.getProperty("ws.detail.url", "http://203.0.113.20/savedb/ycsavedb.asmx?WSDL");
        methodName = "GetProjectDetatil";


        String ProjectId = getIntent().getStringExtra("ProjectId");
        String SN = getIntent().getStringExtra("SN");

        SoapObject rpc = new SoapObject(nameSpace, methodName);//nameSpace为WSDL文件里的命名空间，后面的methodname是要调用的方法名
        rpc.addProperty("uName", "demo_account");
        rpc.addProperty("password", "PASSWORD_PLACEHOLDER");
        rpc.addProperty("projectId", ProjectId);
        rpc.addProperty("SN", SN);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = rpc;
        // dotNet makes ksoap2 encode the request the way an ASMX service expects. The call below
        // is made with a null SOAP action.
        envelope.dotNet = true;
        HttpTransportSE ht = new HttpTransportSE(url);
        ht.call(null, envelope);
        SoapObject soapObject = (SoapObject) envelope.bodyIn;

        // Only the first property of the response body is used, and it is taken as the whole
        // comma-separated record that onPostExecute splits.
        result = soapObject.getProperty(0).toString();

        Log.d("debug", result);
        return result;

    }

}
