/*
 * Butter Knife view binding for BLSlocationActivity. The constructor finds each of six views by id
 * in the source view, casts it to its field's type and stores it in the activity. unbind() drops
 * those references again. Both run on the UI thread, and unbind() may be called only once per
 * binding.
 */
package com.miletra.citybaobase.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;

public class BLSlocationActivity_ViewBinding implements Unbinder {
  private BLSlocationActivity target;

  @UiThread
  public BLSlocationActivity_ViewBinding(BLSlocationActivity target) {
    // Without a given source, the activity's decor view is searched, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BLSlocationActivity_ViewBinding(BLSlocationActivity target, View source) {
    this.target = target;

    // A missing or wrongly typed view throws, with the field named in the message.
    target.mSearchPoi = Utils.findRequiredViewAsType(source, R.id.etMLCityPoi, "field 'mSearchPoi'", EditText.class);
    target.mRadioButton = Utils.findRequiredViewAsType(source, R.id.radiobutton, "field 'mRadioButton'", RadioButton.class);
    target.mAroundPoiListView = Utils.findRequiredViewAsType(source, R.id.lvMLCityPoi, "field 'mAroundPoiListView'", ListView.class);
    target.lvSearchPoi = Utils.findRequiredViewAsType(source, R.id.lvPoiList, "field 'lvSearchPoi'", ListView.class);
    target.mTittle = Utils.findRequiredViewAsType(source, com.yongchun.library.R.id.title, "field 'mTittle'", TextView.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'mBack'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BLSlocationActivity target = this.target;
    // A second unbind() throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchPoi = null;
    target.mRadioButton = null;
    target.mAroundPoiListView = null;
    target.lvSearchPoi = null;
    target.mTittle = null;
    target.mBack = null;
  }
}
