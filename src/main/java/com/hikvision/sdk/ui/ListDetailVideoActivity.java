/*
 * Plays a live RTSP stream for one device above the same project detail panel that
 * ListDetailActivity shows, with the same 121-second auto-refresh, swipe refresh and SOAP query.
 * The stream address is built from the ipadress launch extra. Playback starts in a post to the
 * surface view after initView has looked up the views and wired the buttons. The capture, record
 * and sound buttons all route through onClick, which drives RealPlayManagerEx on window
 * PLAY_WINDOW_ONE and tracks recording and audio state in two flags. Playback stops when the
 * surface is destroyed, and the countdown timer is cancelled in onDestroy.
 */
package com.hikvision.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.sdk.RealPlayManagerEx;
import com.hikvision.sdk.demo.R;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.FileUtils;
import com.hikvision.sdk.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListDetailVideoActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * 预览View
     */
    protected SurfaceView surfaceView;

    /**
     * 截图按钮
     */
    protected Button captureView;

    /**
     * 录像按钮
     */
    protected Button recordView;

    /**
     * 声音按钮
     */
    protected Button soundView;

    /**
     * True only after startRecord has returned the success code. It decides whether the record
     * button starts or stops recording.
     */
    private boolean mIsRecord;

    /**
     * True only after openAudio has returned true. It decides whether the sound button opens audio
     * or turns it off.
     */
    private boolean mIsAudioOpen;
    /**
     * Countdown in seconds shared by the timer tick and the swipe handler. It is reset to 121
     * after each query the tick triggers and after every swipe refresh.
     */
    private int recLen = 121;
    private String result;

    private SwipeRefreshLayout swipeRefreshLayout;

    Timer timer = new Timer();
    /**
     * Window index passed to every RealPlayManagerEx call, so capture, record, audio and stop all
     * act on the stream started in onCreate.
     */
    private int PLAY_WINDOW_ONE = 1;

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {

                    TextView txtview = (TextView) findViewById(R.id.a8);
                    recLen--;
                    txtview.setText(recLen + "s");
                    // When the count reaches zero only the detail panel is re-queried and the
                    // count restarts; the video stream is left running untouched.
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
        super.setContentView(R.layout.list_main_detail_video);
        Intent intent = getIntent();
        String ipaddr = intent.getStringExtra("ipadress");
        // Only the ipadress extra varies in this address; the host, port and query parameters are
        // fixed.
        String playUrl = "rtsp://203.0.113.10:556/realplay://" + ipaddr + ":0:SUB:TCP?cnid=1&pnid=0&token=&auth=100&redirect=0&transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2";


        //初始化控件
        initView();

        // Starting playback is posted to the surface view's queue so it runs after the view is
        // attached and laid out. It also relies on initView having already set surfaceView.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                RealPlayManagerEx.getInstance().startRealPlay(PLAY_WINDOW_ONE, playUrl, surfaceView, new OnVMSNetSDKBusiness( ) {

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        // A failed start only shows a toast; the detail panel and the countdown
                        // keep working without video.
                        Toast.makeText(ListDetailVideoActivity.this, "未接入视频设备！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStatusCallback(int status) {
                        super.onStatusCallback(status);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        Toast.makeText(ListDetailVideoActivity.this, "播放视频成功！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        ImageView back = (ImageView) findViewById(R.id.re);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The detail query and countdown start independently of playback, so the text fields can
        // fill even when the stream fails.
        QueryAddressTask QueryTask = new QueryAddressTask();
        QueryTask.execute();
        timer.schedule(task, 1000, 1000);

        refresh();

    }
    @Override
    public void onClick(View v) {
        // Each button is matched by id. A click from any other view falls through every branch and
        // does nothing.
        if (v.getId() == R.id.capture_view)
        {
            // The file name embeds the current time in milliseconds, so captures taken in
            // different milliseconds land in distinct files in the picture directory.
            int opt = RealPlayManagerEx.getInstance().capture(PLAY_WINDOW_ONE, FileUtils.getPictureDirPath()
                    .getAbsolutePath(), "Picture" + System.currentTimeMillis() + ".jpg");
            // Each listed return code maps to one toast; any other code is ignored without a
            // message.
            switch (opt)
            {
                case 1004:
                    UIUtils.showToast(this, R.string.sd_card_fail);
                    break;
                case 1005:
                    UIUtils.showToast(this, R.string.sd_card_not_enough);
                    break;
                case 1006:
                    UIUtils.showToast(this, R.string.capture_fail);
                    break;
                case 1007:
                    UIUtils.showToast(this, R.string.capture_success);
                    break;
                default:
                    break;
            }

        }
        else if (v.getId() == R.id.record_view)
        {

            // mIsRecord picks the action. When it is false a new recording is started; when it is
            // true the current recording is stopped.
            if (!mIsRecord)
            {
                int opt = RealPlayManagerEx.getInstance().startRecord(PLAY_WINDOW_ONE, FileUtils.getVideoDirPath()
                                .getAbsolutePath(),
                        "Video" + System.currentTimeMillis() + ".mp4");
                // Only code 1009 sets mIsRecord and relabels the button. Codes 1004, 1005 and 1008
                // show a toast and leave the flag false, and any other code changes nothing.
                switch (opt)
                {
                    case 1004:
                        UIUtils.showToast(this, R.string.sd_card_fail);
                        break;
                    case 1005:
                        UIUtils.showToast(this, R.string.sd_card_not_enough);
                        break;
                    case 1008:
                        //开启录像失败
                        mIsRecord = false;
                        UIUtils.showToast(this, R.string.start_record_fail);
                        break;
                    case 1009:
                        //开启录像成功
                        mIsRecord = true;
                        UIUtils.showToast(this, R.string.start_record_success);
                        recordView.setText(R.string.stop_record);
                        break;
                }
            }
            else
            {
                // The flag and button label are reset right after stopRecord, without looking at
                // its outcome, so the next click starts a new recording.
                RealPlayManagerEx.getInstance().stopRecord(PLAY_WINDOW_ONE);
                mIsRecord = false;
                UIUtils.showToast(this, R.string.stop_record_success);
                recordView.setText(R.string.start_record);
            }
        }
        else if (v.getId() == R.id.sound_view)
        {
            if (mIsAudioOpen)
            {
                // If turnoffAudio returns false, the flag stays true, no toast is shown and the
                // next click tries to turn audio off again.
                boolean opt = RealPlayManagerEx.getInstance().turnoffAudio(PLAY_WINDOW_ONE);
                if (opt)
                {
                    mIsAudioOpen = false;
                    UIUtils.showToast(this, R.string.stop_Audio);
                    soundView.setText(R.string.start_Audio);
                }
            }
            else
            {
                // This local shadows the result field and only holds the openAudio outcome.
                boolean result = RealPlayManagerEx.getInstance().openAudio(PLAY_WINDOW_ONE);
                if (!result)
                {
                    mIsAudioOpen = false;
                    UIUtils.showToast(this, R.string.start_Audio_fail);
                    soundView.setText(R.string.start_Audio);
                }
                else
                {
                    mIsAudioOpen = true;
                    UIUtils.showToast(this, R.string.start_Audio_success);
                    soundView.setText(R.string.stop_Audio);
                }
            }
        }
    }
    /**
     * 初始化
     */
    private void initView()
    {
        // All four views must be found here before onCreate posts playback, because the posted
        // runnable and onClick read these fields.
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        captureView = (Button) findViewById(R.id.capture_view);
        captureView.setOnClickListener(this);

        recordView = (Button) findViewById(R.id.record_view);
        recordView.setOnClickListener(this);

        soundView = (Button) findViewById(R.id.sound_view);
        soundView.setOnClickListener(this);

        // Registers this activity for surface lifecycle callbacks. Of the three callbacks, only
        // surfaceDestroyed acts.
        surfaceView.getHolder().addCallback(this);
    }


    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
    }
    /**
     * surface改变
     */

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }


    /**
     * 停止播放
     */

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Ties playback to the surface's life: once the surface is gone, playback on window
        // PLAY_WINDOW_ONE is stopped. The toast appears only when the stop returns true.
        boolean r = RealPlayManagerEx.getInstance().stopRealPlay(PLAY_WINDOW_ONE);
        if (r)
        {
            UIUtils.showToast(this, R.string.live_stop_success);
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the countdown timer so no tick posts UI work after destruction. Playback is
        // stopped separately, through surfaceDestroyed.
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
                // After a two-second delay the query is restarted and the countdown is reset to a
                // full 121, so a swipe postpones the next automatic query. The toast shows as soon
                // as the query is launched.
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
                }, 2000);//这里设置加载的时间为2秒

            }
        });
    }

    public class QueryAddressTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Runs on a worker thread. The shared result field is overwritten here, so an
                // exception leaves it null rather than holding the previous reply.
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
            // Splitting with limit -1 keeps empty trailing fields, so indices 0 to 15 stay on
            // fixed positions. For example, a,b, gives three entries (a, b and an empty one)
            // instead of two.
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
            // The status label is taken from the second field, temp[1]. An exact match with the
            // fixed text picks icon pc1, and any other text picks pc2.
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
        // When the ws.detail.url system property is set, it replaces the default service address.
        url = System.getProperty("ws.detail.url", "http://203.0.113.20/savedb/ycsavedb.asmx?WSDL");
        methodName = "GetProjectDetatil";


        // Both extras come from the intent that opened this screen and are null when absent.
        String ProjectId = getIntent().getStringExtra("ProjectId");
        String SN = getIntent().getStringExtra("SN");

        SoapObject rpc = new SoapObject(nameSpace, methodName);//nameSpace为WSDL文件里的命名空间，后面的methodname是要调用的方法名
        rpc.addProperty("uName", "demo_account");
        rpc.addProperty("password", "PASSWORD_PLACEHOLDER");
        rpc.addProperty("projectId", ProjectId);
        rpc.addProperty("SN", SN);
        // Uses a SOAP 1.2 envelope with dotNet on, matching an ASMX service; the call below passes
        // a null SOAP action.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        HttpTransportSE ht = new HttpTransportSE(url);
        ht.call(null, envelope);
        // bodyIn is cast to SoapObject, so a reply body of any other type makes the cast throw.
        // doInBackground then turns that into null.
        SoapObject soapObject = (SoapObject) envelope.bodyIn;

        // The first response property is taken as the whole record. It is also stored in the
        // shared result field and written to the debug log.
        result = soapObject.getProperty(0).toString();

        Log.d("debug", result);
        return result;

    }

}
