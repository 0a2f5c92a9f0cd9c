/*
 * Hosts debug pages as fragments in the window's content view. showContent creates the page class
 * by reflection, gives it the optional arguments and replaces whatever page is shown.
 */
package com.torsavex.awesome.wvcache.tools.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the debug screens: shows debug pages full screen, each later page on the back stack.
 */
public class BaseActivity extends AppCompatActivity {

    public void showContent(Class<? extends DebugContentPage> clazz) {
        showContent(clazz, null);
    }

    public void showContent(Class<? extends DebugContentPage> clazz, Bundle args) {
        Fragment page;
        try {
            // newInstance needs a public no-argument constructor; any failure becomes an
            // IllegalArgumentException naming the class.
            page = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create page " + clazz, e);
        }
        page.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, page, clazz.getName());
        // The first page is not put on the back stack, so back on it leaves the activity instead
        // of showing an empty screen.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            transaction.addToBackStack(clazz.getName());
        }
        transaction.commit();
    }
}
