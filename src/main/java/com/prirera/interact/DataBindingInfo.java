/*
 * An empty class that only carries the BindingBuildInfo annotation.
 */
package com.prirera.interact;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {

}
