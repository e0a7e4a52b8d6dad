/*
 * A Glide app module with no overrides, so Glide's defaults apply.
 */
package com.prirera.interact.config;

import com.bumptech.glide.module.AppGlideModule;

public class InteractGlideModule extends AppGlideModule {
}
