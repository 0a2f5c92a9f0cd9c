/*
 * Base for presenters, holding the view they drive in mView.
 */
package com.cylavik.paysdk.presenter;

public abstract class BasePresenter<V> {
    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }
}
