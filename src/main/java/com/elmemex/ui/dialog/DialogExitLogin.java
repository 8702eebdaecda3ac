/*
 * Confirmation dialog for logging out, shown as a DialogFragment that cannot be cancelled. Both
 * buttons only call the listener passed to setLoginListener, which must be set before the dialog
 * is shown. The dialog never dismisses itself, so the listener's yes and no handlers are
 * responsible for closing it and acting on the answer.
 */
package com.elmemex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.elmemex.measure.R;

public class DialogExitLogin extends DialogFragment {

    private Context mContext;
    private DialogExitLoginListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onCreateView, which runs after attach, can inflate the layout from it.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Leaves yes and no as the only ways out of the dialog.
        setCancelable(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit_login, container, false);

        View tvYes = view.findViewById(R.id.tv_dialog_exit_login_yes);
        View tvNo = view.findViewById(R.id.tv_dialog_exit_login_no);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.yes();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.no();
            }
        });


        return view;
    }

    /**
     * Stores the callback invoked by both buttons.
     */
    public void setLoginListener(DialogExitLoginListener listener) {
        this.listener = listener;
    }

    /**
     * 确认退出登录以后的操作
     */
    public interface DialogExitLoginListener {
        void yes();

        void no();
    }

}
