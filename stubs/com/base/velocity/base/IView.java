// Stand-in for the private base framework's IView (com.base.velocity, not to be had): the screen
// contract that BaseFragment implements.
package com.base.velocity.base;

import android.os.Bundle;

public interface IView {
    int getLayoutId();

    int getOptionsMenuId();

    void initData(Bundle savedInstanceState);
}
