package com.lorvetro.module.other;

/** A presenter: its module (M) asks, its view (V) shows the answers. */
public abstract class WeatherBasePresenter<M, V> {

    protected M module;
    protected V view;

    public WeatherBasePresenter() {
        module = createModule();
    }

    public abstract M createModule();

    public void attachView(V view) {
        this.view = view;
    }
}
