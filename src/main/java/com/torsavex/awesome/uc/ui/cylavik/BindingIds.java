package com.torsavex.awesome.uc.ui.cylavik;

/**
 * The same ids as BR under the names some bindings use.
 */
public class BindingIds {
    public static final int all = BR._all;
    public static final int clickListener = BR.clickListener;
}
