/*
 * Stateless singleton click handler for the about screen's version row; each click calls
 * gr.e.a(true), and the single instance is created in the static block.
 */
package com.evtelix.huangli.setting;

import android.view.View;

import com.umeng.umzid.pro.gr;
import com.umeng.umzid.pro.wr;

final class VersionClickListener implements wr {

  public static final VersionClickListener INSTANCE;

  @Override
  public final void onClick(View view) {
    gr.e.a(true);
  }

  static {
    VersionClickListener versionClickListener = new VersionClickListener();
    INSTANCE = versionClickListener;
  }
}
