/*
 * Home screen: both tab buttons share one click handler, which puts a new fragment for the tapped
 * tab into the content container and disables that tab, and onCreate calls it once to show the
 * first tab.
 */
package com.hikvision.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.hikvision.sdk.demo.R;

//首页：底部两个标签切换FirstFragment和SecondFragment
public class IndexActivity extends FragmentActivity implements View.OnClickListener {

    private Button tabFirst;
    private Button tabSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        tabFirst = (Button) findViewById(R.id.tab_first);
        tabSecond = (Button) findViewById(R.id.tab_second);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        // Must come after both buttons are found, because onClick reads both fields.
        onClick(tabFirst);
    }

    @Override
    public void onClick(View v) {
        boolean first = v == tabFirst;
        Fragment fragment = first ? new FirstFragment() : new SecondFragment();
        // commit is asynchronous, so the new fragment is attached only when the main looper runs
        // the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        //当前标签不可再点
        tabFirst.setEnabled(!first);
        tabSecond.setEnabled(first);
    }
}
