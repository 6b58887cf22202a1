// Stand-in for the private base framework's BaseVActivity (com.base.velocity, not to be had): an
// RxAppCompatActivity that inflates getLayoutId(), hands the view to setBaseView, then runs
// initToolbar and initData.
package com.base.velocity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public abstract class BaseVActivity extends RxAppCompatActivity {

    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (getLayoutId() > 0) {
            setBaseView(LayoutInflater.from(this).inflate(getLayoutId(), null));
        }
        initToolbar();
        initData(savedInstanceState);
    }

    protected void setBaseView(View view) {
        setContentView(view);
    }

    protected void initToolbar() {
    }

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);
}
