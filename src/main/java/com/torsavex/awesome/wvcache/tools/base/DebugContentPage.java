package com.torsavex.awesome.wvcache.tools.base;

import androidx.fragment.app.Fragment;

/**
 * A page that BaseActivity.showContent can show.
 */
public abstract class DebugContentPage extends Fragment {
}
