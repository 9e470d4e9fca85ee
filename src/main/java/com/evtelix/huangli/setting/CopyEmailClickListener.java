/*
 * Stateless singleton click handler that passes the R.string.email text to mr.a and then shows the
 * copy_success toast.
 */
package com.evtelix.huangli.setting;

import android.view.View;

import com.evtelix.calendar.R;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.wr;
import app.util2.ToastUtils;

final class CopyEmailClickListener implements wr {

  /**
   * Created once in the static block below.
   */
  public static final CopyEmailClickListener INSTANCE;

  @Override
  public final void onClick(View view) {
    mr.a(jg.c().getString(R.string.email));
    ToastUtils.show(R.string.copy_success);
  }

  static {
    CopyEmailClickListener copyEmailClickListener = new CopyEmailClickListener();
    INSTANCE = copyEmailClickListener;
  }
}
