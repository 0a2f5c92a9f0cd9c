package app.login.contract;

import app.login.presenter.BasePresenter;

/**
 * Base interface for an application screen.
 */
public interface BaseView<P extends BasePresenter> {

    /**
     * Sets the presenter.
     *
     * @param presenter The presenter.
     */
    void setPresenter(P presenter);

    /**
     * Returns true when the view is active.
     */
    boolean isActive();
}
