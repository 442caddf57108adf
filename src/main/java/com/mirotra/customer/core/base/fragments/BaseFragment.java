package com.mirotra.customer.core.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.base.activities.BaseActivity2;

/**
 * The base of the app's screens: it inflates the layout passed in the {@code "layoutIdArg"}
 * argument and binds the views in {@link #bindViews(View)} before the subclass's
 * {@code onViewCreated} body runs.
 */
public class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt("layoutIdArg"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /** Looks up the views of the inflated layout. */
    protected void bindViews(View view) {
    }

    /** The screen's name in logs and analytics. */
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) requireView().findViewById(id);
    }

    /** True while the fragment is added and its view exists, so views may be touched. */
    public boolean isFragmentReady() {
        return isAdded() && getView() != null;
    }

    public BaseActivity2 getBaseActivity() {
        return (BaseActivity2) getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
