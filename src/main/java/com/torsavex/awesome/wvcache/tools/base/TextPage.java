/*
 * Fills a shared text layout for simple debug pages. Subclasses supply a title and body text, and
 * onViewCreated puts them into the title bar and text view once the view exists. Back always calls
 * finish, which pops to the previous page or closes the screen.
 */
package com.torsavex.awesome.wvcache.tools.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torsavex.awesome.wvcache.tools.R;
import com.torsavex.awesome.wvcache.tools.TitleBar;

/**
 * A debug page that shows a title and a block of text.
 */
public abstract class TextPage extends BaseFragment {

    protected abstract String getTitle();

    protected abstract String buildContent();

    @Override
    protected int getLayoutId() {
        return R.layout.wvcache_debug_fragment_text_page;
    }

    /**
     * Returning true marks the back as handled, so nothing further acts on it.
     */
    @Override
    protected boolean onBackPressed() {
        finish();
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) findView(R.id.debugPageHeaderLayout);
        titleBar.setTitle(getTitle());
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onBackClick() {
                // Goes through onBackPressed so that a subclass override also governs the title
                // bar's back button.
                onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });
        ((TextView) findView(R.id.debugPageContentTv)).setText(buildContent());
    }
}
