// Stand-in for wenld's wenldbanner ViewHolder: wraps the view of one banner page.
package com.wenld.wenldbanner.helper;

import android.content.Context;
import android.view.View;

public class ViewHolder {

    private final View convertView;

    public ViewHolder(Context context, View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) convertView.findViewById(id);
    }

    public View getConvertView() {
        return convertView;
    }
}
