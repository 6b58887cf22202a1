/*
 * A progress dialog with an optional message that fills the window and is centered. Every
 * constructor chains to the theme-and-layout constructor, which sets the window parameters and
 * stores the layout id. onCreate inflates that layout later. A message given before creation is
 * kept and applied in onCreate; one given after creation goes straight to the text view.
 */
package com.rennemex.hangzhou.cooperative.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennemex.hangzhou.cooperative.R;

public class LoadProgressDialog extends Dialog {

  private static final String TAG = "LoadProgressDialog";
  TextView messageTV;
  private String mMessage;
  private int mLayoutId;
  private Context mContext;

  public LoadProgressDialog(Context context) {
    this(context, R.style.easy_dialog_style, R.layout.dialog_load_progress);
  }

  public LoadProgressDialog(Context context, String message) {
    this(context, R.style.easy_dialog_style, R.layout.dialog_load_progress);
    setMessage(message);
  }


  /**
   * Uses the default easy_dialog_style with a caller-supplied layout. That layout must contain
   * easy_progress_dialog_message, or a non-empty message will fail in onCreate.
   */
  public LoadProgressDialog(Context context, int layoutId, String message) {
    this(context, R.style.easy_dialog_style, layoutId);
    setMessage(message);
  }

  public LoadProgressDialog(Context context, int theme, int layoutId) {
    super(context, theme);
    this.mContext = context;
    WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
    p.width = WindowManager.LayoutParams.MATCH_PARENT;
    p.height = WindowManager.LayoutParams.MATCH_PARENT;
    p.gravity = Gravity.CENTER;
    getWindow().setAttributes(p);
    mLayoutId = layoutId;
  }

  /**
   * Before onCreate, messageTV is null, so the message is only stored. After creation it is shown
   * at once, and that includes an empty string, which onCreate would not show.
   */
  public void setMessage(String message) {
    mMessage = message;
    if (messageTV != null) {
      messageTV.setVisibility(View.VISIBLE);
      messageTV.setText(mMessage);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(mLayoutId);
    messageTV = findViewById(R.id.easy_progress_dialog_message);
    if (!TextUtils.isEmpty(mMessage)) {
      messageTV.setVisibility(View.VISIBLE);
      messageTV.setText(mMessage);
    }
  }
}
