/*
 * Lists the user's projects ordered by PM10 reading, highest first. On start and after each
 * pull-to-refresh, a QueryAddressTask runs getRemoteInfo on a worker thread to fetch the project
 * JSON over SOAP into the shared result field. showProjects then parses it on the UI thread, sorts
 * the rows and binds them to the list. Tapping a row opens ListDetailVideoActivity with that row's
 * project id, device number and address.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hikvision.sdk.demo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PMListMainActivity extends Activity {

    private ListView Lv = null;
    private SearchView mSearchView;
    private SimpleAdapter adapter;
    /**
     * Last fetched JSON text, shared by the task and showProjects, and null after a failed
     * request.
     */
    private String result;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmlist_main);
        ImageView re = (ImageView) findViewById(R.id.re);//标题栏返回按钮
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PMListMainActivity.this.finish();
            }
        });

        // The first fetch starts before the pull-to-refresh listener is set, so the list fills as
        // soon as the task returns.
        QueryAddressTask queryAddressTask = new QueryAddressTask();
        queryAddressTask.execute();
        refresh();
    }

    protected  void refresh(){
        swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Of the two setColorScheme calls, the later one sets the colors the indicator shows.
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_red_light);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh() {
                // Runs on the UI thread 2 seconds after the pull. The new task is only started
                // here, so the indicator is cleared and the toast shown before its data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QueryAddressTask queryAddressTask = new QueryAddressTask();
                        queryAddressTask.execute();
                        swipeRefreshLayout.setRefreshing(false);//刷新完成后，就将刷新的圈小时
                        Toast toast = Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }, 2000);
            }
        });
    }

    public void showProjects(){
        List<HashMap> list = JSON.parseArray(result,HashMap.class);
        // A null list, such as after a failed request, leaves the current rows in place.
        if (list == null) {
            return;
        }
        List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
        for( int i=0; i<list.size(); i++ ){
            String name=list.get(i).get("ProName").toString();
            String id=list.get(i).get("ProjectId").toString();
            // The row number is taken before sorting, so it shows the project's position in the
            // server array, not its place in the sorted list.
            String num= String.valueOf(i);
            String state=list.get(i).get("States").toString();
            String sn=list.get(i).get("SN").toString();
            // PM10 is kept as text here and parsed to a number only when sorting.
            String pm10 = list.get(i).get("PM10").toString();
            Object ipAdressValue=list.get(i).get("IPAdress");
            String IPAdress;
            // A missing IPAdress becomes the text "null", which the detail screen then receives.
            if (ipAdressValue==null){
                IPAdress="null";
            }else {
                IPAdress=list.get(i).get("IPAdress").toString();
            }
            Map<String, String> data = new HashMap<String, String>();
            data.put("name", "项目： " + name);
            data.put("id", id);
            data.put("num", num);
            data.put("state", state);
            data.put("sn", sn);
            data.put("sn2", "设备编号： " + sn);
            data.put("pm10", pm10);
            data.put("ipadress", IPAdress);

            resList.add(data);
        }
        // 按PM10从高到低排序
        Collections.sort(resList, new Comparator<Map<String, String>>() {
            // The comparison is reversed to sort in descending order. For example, pm10 values
            // 35.5, 80 and 60 end up as 80, 60, 35.5. Equal readings return 0 and, since
            // Collections.sort is stable, keep their server order.
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                // Every pm10 value must parse as a float, and readings are compared at float
                // precision.
                float s1 = Float.parseFloat(o1.get("pm10"));
                float s2 = Float.parseFloat(o2.get("pm10"));
                if (s1 < s2){
                    return 1;
                } else if (s1 > s2){
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        Lv = (ListView) findViewById(R.id.Lv);
        // The from keys and to view ids pair by position, with pm10 bound to R.id.pm10 and id
        // bound to R.id.iv. A new key needs its view id at the same index.
        adapter = new SimpleAdapter(
                this,
                resList, // list
                R.layout.pmlist_main_item,
                new String[] { "name","num", "id", "state","sn","sn2" ,"pm10", "ipadress"}, // map
                new int[] { R.id.tv_name,R.id.num,  R.id.iv, R.id.state,R.id.sn ,R.id.sn2, R.id.pm10, R.id.ipadress }
        );

        Lv.setAdapter(adapter);

        Lv.setTextFilterEnabled(true);

        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当前的视图就是ArrayListView每一行生成的View
                String ProjectId = (String)((TextView)view.findViewById(R.id.iv)).getText();
                // Values come from the tapped row's bound views, so they belong to that row in the
                // sorted order.
                String SN = (String)((TextView)view.findViewById(R.id.sn)).getText();
                String ipadress=(String)((TextView)view.findViewById(R.id.ipadress)).getText();
                System.out.println(ProjectId);
                Intent intent = new Intent();
                intent.putExtra("ProjectId", ProjectId);
                intent.putExtra("SN",SN);
                intent.putExtra("ipadress",ipadress);
                intent.setClass(PMListMainActivity.this, ListDetailVideoActivity.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Blocking SOAP 1.2 call in .NET style for GetProjectList, run from QueryAddressTask's worker
     * thread. It returns the first property of the response body, the JSON array text, and stores
     * it in result.
     */
    public String getRemoteInfo() throws Exception{
        //命名空间
        String nameSpace = "http://tempuri.org/";
        //请求的url地址
        String url = System.getProperty("ws.url", "http://203.0.113.10/savedb/ycsavedb.asmx?WSDL");

        //请求方法名
        String methodName = "GetProjectList";
        // The usersId extra of the launching intent selects whose projects are returned.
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
        // With a null SOAP action, the method is named by the body element alone.
        ht.call(null, envelope);
        SoapObject object = (SoapObject) envelope.bodyIn;//解析返回的数据
        result = object.getProperty(0).toString();
        Log.d("debug",result);
        return result;
    }

    /**
     * One task per fetch: an AsyncTask instance runs only once, so each refresh creates a new one.
     */
    public class QueryAddressTask extends AsyncTask<String ,Integer,String> {

        //后台执行具体的下载逻辑
        @Override
        protected String doInBackground(String... params) {
            try {
                result=getRemoteInfo();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure leaves result null, so showProjects keeps the old list.
                result = null;
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. showProjects reads the result field rather than this
            // parameter, which holds the same value.
            showProjects();
        }
    }

    /**
     * Pairs an id with a display value. toString returns Value, so widgets that show objects
     * through toString display Value.
     */
    public class CItem
    {
        private String ID="";
        private String Value="";
        public CItem(){
            ID="";
            Value="";}
        public CItem(String _ID,String _Value){
            ID=_ID;
            Value=_Value;
        }
        public String toString(){ return Value; }
        public String GetID(){ return ID; }
        public String GetValue(){ return Value; }
    }
}
