/*
 * Constant binding-variable ids 0 to 14, in name order after _all. BindingIds reuses _all and
 * clickListener, so changing a value here changes those too.
 */
package com.torsavex.awesome.uc.ui.cylavik;

/**
 * Ids of the uc layouts' binding variables, as passed to notifyPropertyChanged; 0 is any property.
 */
public class BR {
    public static final int _all = 0;
    public static final int actionIcon = 1;
    public static final int backgroundDrawable = 2;
    public static final int buttonDrawable = 3;
    public static final int checked = 4;
    public static final int clickListener = 5;
    public static final int icon = 6;
    public static final int iconDrawable = 7;
    public static final int imageDrawable = 8;
    public static final int leftIcon = 9;
    public static final int priceText = 10;
    public static final int rightIcon = 11;
    public static final int subtitle = 12;
    public static final int title = 13;
    public static final int viewModel = 14;
}
