// Stand-in for wenld's wenldbanner Holder: builds and fills the view of one banner page.
package com.wenld.wenldbanner.helper;

import android.content.Context;
import android.view.ViewGroup;

public interface Holder<T> {

    int getViewType(int position);

    ViewHolder createView(Context context, ViewGroup parent, int position, int viewType);

    void UpdateUI(Context context, ViewHolder holder, int position, T data);
}
