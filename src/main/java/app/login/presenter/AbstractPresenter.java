/*
 * Base for presenters that hold their view through a WeakReference and register themselves with it
 * on construction; isViewActive is false once the view is collected or reports itself inactive.
 */
package app.login.presenter;

import java.lang.ref.WeakReference;

import app.login.contract.BaseView;

public abstract class AbstractPresenter<V extends BaseView> implements BasePresenter{
    public WeakReference<V> view;

    public AbstractPresenter(V view) {
        this.view = new WeakReference<>(view);
        view.setPresenter(this);
    }
    protected boolean isViewActive(){
        if(view == null || view.get() == null || !view.get().isActive()){
            return false;
        }
        return true;
    }
}
