/*
 * Shows the user's projects as markers on an AMap map. onCreate starts a QueryAddressTask that
 * fetches the project JSON over SOAP on a worker thread into the result field. On the UI thread,
 * showProjects adds one colored marker per project and moves the camera to each in turn.
 * WindowAdapter draws a custom info window from the marker's title and snippet, and a tap on that
 * window opens ListDetailVideoActivity for the project. The activity forwards its lifecycle calls
 * to the MapView, so the map is created, paused, resumed, saved and released along with it.
 */
package com.hikvision.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hikvision.sdk.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MapActivity extends Activity {
    private MapView mapView;
    private AMap aMap;
    private MarkerOptions markerOption;
    private String result;
    private Button basicmap;
    private Button rsmap;
    /**
     * Holds only the most recently added marker, since each loop pass overwrites it.
     */
    private Marker marker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_main);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is used. The lifecycle
        // overrides below keep the map's calls in step with the activity's.
        mapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        aMap = mapView.getMap();
        ImageView re = (ImageView) findViewById(R.id.re);//标题栏返回按钮
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });
        QueryAddressTask queryAddressTask = new QueryAddressTask();
        queryAddressTask.execute();
        // The map type buttons switch between normal and satellite tiles and work even before the
        // data arrives.
        initMapTypeButtons();
    }
    public void initMapTypeButtons(){
        basicmap=findViewById(R.id.basicmap);
        basicmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
        });
        rsmap=findViewById(R.id.rsmap);
        rsmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        });
    }
    /**
     * Moves without animation, so the view jumps straight to each project as its marker is added.
     */
    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its own state in the bundle that onCreate later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
    public void showProjects(){
        List<HashMap> list = JSON.parseArray(result,HashMap.class);
        // A null result or an empty array adds no markers and installs no window adapters.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
        for( int i=0; i<list.size(); i++ ){
            String name=list.get(i).get("ProName").toString();
            String id=list.get(i).get("ProjectId").toString();
            String num= String.valueOf(i);
            String state=list.get(i).get("States").toString();
            String sn=list.get(i).get("SN").toString();
            Object ipAdressValue=list.get(i).get("IPAdress");
            String IPAdress;
            if (ipAdressValue==null){
                IPAdress="null";
            }else {
                IPAdress=list.get(i).get("IPAdress").toString();
            }
            // Longitude and Latitude arrive as text and are parsed with Double.parseDouble. LatLng
            // takes latitude first.
            String Longitude=list.get(i).get("Longitude").toString();
            String Latitude=list.get(i).get("Latitude").toString();
            Double lon=Double.parseDouble(Longitude);
            Double lat=Double.parseDouble(Latitude);
            LatLng latLng;
            CameraPosition cameraPosition;
            CameraUpdate update;
            latLng=new LatLng(lat,lon);
            // Zoom 15, tilt 30 degrees, bearing 0. Because the camera moves for every project, the
            // last one in the array ends up centred.
            cameraPosition = new CameraPosition(latLng, 15, 30, 0);//设置当前地图显示为当前经纬度，设置X度可视
            update = CameraUpdateFactory.newCameraPosition(cameraPosition);
            changeCamera(update);
            Float hue;
            // Projects whose state is exactly 绑定在线 get a blue pin, and all others get a red one.
            if(state.equals("绑定在线"))
                hue=BitmapDescriptorFactory.HUE_BLUE;
            else
                hue=BitmapDescriptorFactory.HUE_RED;
            // The title packs id, sn and address joined by commas. For example, id 12, sn A1 and a
            // missing address give "12,A1,null". getInfoWindow splits the title back by comma, so
            // none of these values may contain one.
            markerOption = new MarkerOptions().position(latLng)
                    .title(id+","+sn+","+IPAdress)
                    .snippet(name+"\n设备编号："+sn+"\n设备状态："+state+"\n经度："+lon+"\n纬度："+lat)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(hue));
            marker=aMap.addMarker(markerOption);
            System.out.println(latLng);
        }
        // Three separate WindowAdapter instances act as window renderer, window-click listener and
        // marker-click listener. They share nothing but the context they are given.
        aMap.setInfoWindowAdapter(new WindowAdapter(this));
        aMap.setOnInfoWindowClickListener(new WindowAdapter(this));
        aMap.setOnMarkerClickListener(new WindowAdapter(this));
    }
    /**
     * Renders and handles the marker info window. getInfoWindow returns a full view, which
     * replaces the default bubble.
     */
    public class WindowAdapter implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener{
        private static final String TAG = "WindowAdapter";

        private Context context;

        public WindowAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker)
        {
            //加载自定义气泡样式
            View view = LayoutInflater.from(context).inflate(R.layout.map_item, null);

            //标题
            TextView title = (TextView) view.findViewById(R.id.info_title);
            //位置
            TextView address = (TextView) view.findViewById(R.id.info_address);
            TextView projectid = (TextView) view.findViewById(R.id.projectid);
            TextView sn = (TextView) view.findViewById(R.id.sn);
            TextView ipadress=(TextView)view.findViewById(R.id.ipadress);
            title.setText(marker.getTitle());
            address.setText(marker.getSnippet());
            // A limit of -1 keeps trailing empty fields, so a title ending in a comma still yields
            // three parts. For example, "12,A1," gives 12, A1 and an empty address.
            String[] temp=marker.getTitle().split(",",-1);
            projectid.setText(temp[0]);
            sn.setText(temp[1]);
           ipadress.setText(temp[2]);
            // Logs the full title and snippet plus the first two split parts for each window that
            // is drawn.
            Log.e("WindowAdapter", "getInfoWindow1: " + marker.getTitle());
            Log.e("WindowAdapter", "getInfoWindow: " + marker.getSnippet());
            Log.e("WindowAdapter", "getInfoWindow1: " + temp[0]);
            Log.e("WindowAdapter", "getInfoWindow: " + temp[1]);
            return view;
        }

        //在显示的时候，会调用getInfoContents，getInfoWindow
        @Override
        public View getInfoContents(Marker marker)
        {
            // Null means no separate content view, since the whole window already comes from
            // getInfoWindow.
            return null;
        }
        //如果getInfoWindow返回了非null的View，就显示，否则调用getInfoContents
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            Log.e("WindowAdapter", "Marker被点击了");
            // Returning false lets the map run its default marker click, which shows the info
            // window.
            return false;
        }
        //点击了气泡的时候会调用
        @Override
        public void onInfoWindowClick(Marker marker)
        {
            //重新启动其他的Activity
            TextView projectidView = (TextView)findViewById(R.id.projectid);
            String projectid=projectidView.getText().toString();
            TextView snView=(TextView)findViewById(R.id.sn);
            String sn=snView.getText().toString();
            TextView ipadressView=(TextView)findViewById(R.id.ipadress);
            String ipadress=ipadressView.getText().toString();
            Log.e(TAG, projectid);
            // The extras use the same keys, ProjectId, SN and ipadress, that the list screens send
            // to ListDetailVideoActivity.
            Intent intent = new Intent();
            intent.putExtra("ProjectId", projectid);
            intent.putExtra("SN",sn);
            intent.putExtra("ipadress",ipadress);
            intent.setClass(MapActivity.this, ListDetailVideoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Blocking SOAP 1.2 call in .NET style for GetProjectList, run only from QueryAddressTask's
     * worker thread. It returns the first property of the response body, the JSON array text, and
     * also stores it in result.
     */
    public String getRemoteInfo() throws Exception{
        //命名空间
        String nameSpace = "http://tempuri.org/";
        //请求的url地址
        String url = System.getProperty("ws.url", "http://203.0.113.10/savedb/ycsavedb.asmx?WSDL");

        //请求方法名
        String methodName = "GetProjectList";
        // The usersId extra of the launching intent picks whose projects are returned.
        String usersId=getIntent().getStringExtra("usersId");
        //创建SoapObject对象
        SoapObject soapObject = new SoapObject(nameSpace, methodName);
        //SoapObject对象传入参数,uName是之前的参数名称）
        soapObject.addProperty("uName", "YOUR_USER_NAME");//账号
        soapObject.addProperty("password", "YOUR_PASSWORD");//密码
        soapObject.addProperty("usersId", usersId);
        //获取SoapSerializationEnvelope对象,并传入版本号的数字表示,Soap协议的版本号
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        //设置是否为.Net的WebService
        envelope.bodyOut = soapObject;
        envelope.dotNet = true;
        HttpTransportSE ht = new HttpTransportSE(url);
        // With a null SOAP action, the method is identified by the body element.
        ht.call(null, envelope);
        SoapObject object = (SoapObject) envelope.bodyIn;//解析返回的数据
        result = object.getProperty(0).toString();
        Log.d("debug",result);
        return result;
    }
    public class QueryAddressTask extends AsyncTask<String ,Integer,String> {

        //后台执行具体的下载逻辑
        @Override
        protected String doInBackground(String... params) {
            try {
                result=getRemoteInfo();
            } catch (Exception e) {
                e.printStackTrace();
                // Failure at any step leaves result null, so showProjects returns without adding
                // markers.
                result = null;
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // The activity may already be destroyed when the fetch ends. Skipping showProjects
            // then avoids adding markers to a map whose view has already been released.
            if (isDestroyed()) {
                return;
            }
            showProjects();
        }
    }
}
