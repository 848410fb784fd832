/*
 * Base fragment that inflates the subclass's layout without attaching it, binds views with
 * ButterKnife once the view exists, then calls initView as the subclass hook. Its error-dialog
 * helpers show the dialog on the host activity's fragment manager. The two listener variants
 * finish the host activity when the button is pressed, and the no-listener variant only shows the
 * message.
 */
package com.ia.cinepolisklic.view.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;

public abstract class BaseFragment extends Fragment {

    protected abstract @LayoutRes int getFragmentLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayout(),container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, after the view exists, so initView always receives a view whose
        // fields are already bound.
        bindViews(view);
        initView(view,savedInstanceState);
    }

    private void bindViews(View rootView){
        ButterKnife.bind(this,rootView);
    }

    public void initView(View view, Bundle savedInstanceState){

    }

    /**
     * Goes through getActivity(), so it is only usable while the fragment is attached; dialogs
     * shown here belong to the host activity, not to this fragment.
     */
    public FragmentManager getActivitySupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    public void setDialogMessageError(int message) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(message);
        errorDialogFragment.setErrorListener(new ErrorDialogFragment.ErrorListener() {
            @Override
            public void onClickButtonError() {
                getActivity().finish();
            }
        });
        errorDialogFragment.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());

    }

    /**
     * Same as the int version but takes the message text directly instead of a resource id.
     */
    public void setDialogMessageError(String message) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(message);
        errorDialogFragment.setErrorListener(new ErrorDialogFragment.ErrorListener() {
            @Override
            public void onClickButtonError() {
                getActivity().finish();
            }
        });
        errorDialogFragment.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
    }

    /**
     * No listener is set, so pressing the button does not finish the activity.
     */
    public void setDialogMessageErrorNoListener(int message){
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(message);
        errorDialogFragment.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
    }
}
