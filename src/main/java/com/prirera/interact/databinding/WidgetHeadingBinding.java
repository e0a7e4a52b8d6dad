/*
 * The base binding type for the widget_heading layout; its constructor passes the component, root
 * view and observed field count to ViewDataBinding.
 */
package com.prirera.interact.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class WidgetHeadingBinding extends ViewDataBinding {
  protected WidgetHeadingBinding(Object _bindingComponent, View _root, int _localFieldCount
      , TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
