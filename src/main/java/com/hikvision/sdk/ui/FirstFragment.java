/*
 * Inflates a menu screen of three tappable layouts and makes each one open a different activity.
 * The usersId extra from the hosting activity's launch intent is passed along unchanged in every
 * intent, so the list, PM list and map screens all receive the same value, which is null when the
 * host intent lacks it.
 */
package com.hikvision.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hikvision.sdk.demo.R;

public class FirstFragment extends Fragment {
    private LinearLayout listLayout;
    private LinearLayout extraLayout;
    private LinearLayout mapLayout ;
    private LinearLayout pmListLayout ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_index, container, false);
        // This is read once each time the view is created, and the final local is captured by all
        // three click listeners below. A later change to the host intent is therefore not seen
        // until the view is rebuilt.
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

}
