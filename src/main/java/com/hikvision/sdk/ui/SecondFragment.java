/*
 * Builds a fragment view whose button opens a fixed APK download address through an ACTION_VIEW
 * intent, leaving the system to choose the app that handles it.
 */
package com.hikvision.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hikvision.sdk.demo.R;

public class SecondFragment extends Fragment{
    private Button sv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.second_index,container,false);
        sv=(Button) view.findViewById(R.id.version);
        sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://203.0.113.10/File/Mobile/扬尘在线监控.apk"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
        return view;
    }
}
