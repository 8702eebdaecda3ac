package com.lorvetro.module.other;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.elmemex.base.baseclass.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * A fragment with a presenter that shows its answers in it; the fragment's @Subscribe methods are
 * registered with EventBus while it is attached.
 */
public abstract class WeatherMvpFragment<P extends WeatherBasePresenter> extends BaseFragment {

    protected P presenter;
    protected Activity mContext;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
        presenter = createPresenter();
        presenter.attachView(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public void invisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
