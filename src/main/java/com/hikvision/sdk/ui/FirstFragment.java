package com.hikvision.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.app.DemoApp;
import com.hikvision.sdk.app.TempDatas;
import com.hikvision.sdk.demo.R;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;
import com.hikvision.sdk.utils.StringUtils;
import com.hikvision.sdk.utils.UIUtils;

public class FirstFragment extends Fragment {
    private LinearLayout listLayout;
    private LinearLayout extraLayout;
    private LinearLayout mapLayout ;
    private LinearLayout pmListLayout ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_index, container, false);
        final String usersId = getActivity().getIntent().getStringExtra("usersId");

        listLayout = view.findViewById(R.id.aa);
        mapLayout = view.findViewById(R.id.cc);
        pmListLayout = view.findViewById(R.id.dd);
        listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("usersId", usersId);
                intent.setClass(getActivity(), ListMainActivity.class);
                startActivity(intent);
            }
        });

        pmListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("usersId", usersId);
                intent.setClass(getActivity(), PMListMainActivity.class);
                startActivity(intent);
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("usersId",usersId);
                intent.setClass(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    private void loginOpt() {
        //初始化数据
        String ip = "203.0.113.10";
        String userName = "demo_user";
        String pwd = "PASSWORD_PLACEHOLDER";
        String mac = DemoApp.getIns().getMacAddress();
        if (StringUtils.isStrEmpty(ip) || StringUtils.isStrEmpty(userName) || StringUtils.isStrEmpty(pwd)
                || StringUtils.isStrEmpty(mac)) {
            UIUtils.showToast(this.getContext(), R.string.empty_tip);
            return;
        }

        //将IP地址拼装成https地址
        String address = "https://" + ip;

        //显示加载对话框
        UIUtils.showLoadingProgressDialog(this.getActivity(), R.string.loading_process_tip, false);
        //进行实际的登录操作
        VMSNetSDK.getInstance().Login(address, userName, pwd, mac, new OnVMSNetSDKBusiness( ) {

            @Override
            public void onSuccess(Object o) {

                //保存登录信息
                if (o instanceof LoginData) {
                    TempDatas.getIns().setLoginData((LoginData) o);
                    TempDatas.getIns().setLoginAddr("203.0.113.10");

                    String version = ((LoginData) o).getVersion();
                    SDKUtil.analystVersionInfo(version);
                    //登录成功后进入到资源列表页，需要查询根节点
                    Intent intent = new Intent(getActivity(), ResourceListActivity.class);
                    intent.putExtra("getRootNode", true);

                    System.out.println("aa:getRootNode");
                    startActivity(intent);
                }
            }
        });

    }

}
