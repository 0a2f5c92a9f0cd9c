package app.login.presenter;

/**
 * Marker for the login screens' presenters; BaseView takes one through setPresenter.
 */
public interface BasePresenter {
}
