/*
 * A base fragment that inflates its layout from an argument and then binds its views. In
 * onDestroyView it releases what it tracked: subscriptions, plain dialogs, dialog fragments and
 * one popup menu. Subclasses must put "layoutIdArg" in their arguments, or requireArguments
 * throws. The view, keyboard and error helpers go through requireView or requireContext, so they
 * throw unless the view or the context exists.
 */
package com.mirotra.customer.core.base.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.base.activities.BaseNavigationActivity;
import com.mirotra.customer.core.common.network.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The base of the app's screens: it inflates the layout passed in the {@code "layoutIdArg"}
 * argument and binds the views in {@link #bindViews(View)} before the subclass's
 * {@code onViewCreated} body runs. Subscriptions and dialogs it tracks end with the view.
 */
public class BaseFragment extends Fragment {

    /**
     * Cleared, not unsubscribed, when the view is destroyed, so the same composite can take new
     * subscriptions after the view is recreated.
     */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();
    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<DialogFragment> dialogFragments = new ArrayList<>();
    /**
     * The one popup shown now; registerPopupMenu replaces it and onDestroyView dismisses it.
     */
    private PopupMenu popupMenu;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // If the argument is missing, getInt returns its default of 0, which is not a layout id;
        // if there are no arguments at all, requireArguments throws IllegalStateException.
        return inflater.inflate(requireArguments().getInt("layoutIdArg"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first and bindViews second, so a subclass that calls super before its own
        // body finds its views already bound.
        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        // Runs before super, while the view and the lists can still be used; each list is emptied
        // so that a recreated view starts fresh.
        subscriptions.clear();
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
        for (DialogFragment dialog : dialogFragments) {
            // Only dialog fragments that are still added get dismissed. dismissAllowingStateLoss
            // avoids the exception that a dismiss after state saving would throw.
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        }
        dialogFragments.clear();
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        super.onDestroyView();
    }

    /** Whether the screen puts its own items on the activity's toolbar; screens inside another one don't. */
    public void setHasToolbar(boolean hasToolbar) {
        // Calls only setHasOptionsMenu, which decides whether this fragment's onCreateOptionsMenu
        // gets called.
        setHasOptionsMenu(hasToolbar);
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
        // An unchecked cast: T is inferred from the assignment, and a wrong type fails with
        // ClassCastException where the value is used.
        return (T) requireView().findViewById(id);
    }

    public void setClickListener(int id, View.OnClickListener listener) {
        // Throws NullPointerException when the layout has no view with this id.
        requireView().findViewById(id).setOnClickListener(listener);
    }

    /** Keeps the subscription until the view is destroyed. */
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** Shows the dialog and dismisses it with the view. */
    public void showDialog(Dialog dialog) {
        // Tracked before show, so it is dismissed with the view even if it is still open then.
        dialogs.add(dialog);
        dialog.show();
    }

    /** Dismisses the shown dialog fragment with the view. */
    public void registerDialog(DialogFragment dialog) {
        // Only tracks the dialog fragment; the caller must show it.
        dialogFragments.add(dialog);
    }

    /** Tells the user what went wrong. */
    public void showError(ErrorMessages.ErrorMessage message) {
        Toast.makeText(requireContext(), message.getMessage(), Toast.LENGTH_LONG).show();
    }

    /** Dismisses the popup shown before and remembers this one, so one popup shows at a time. */
    public void registerPopupMenu(PopupMenu menu) {
        // Registering the same menu again does not dismiss it.
        if (popupMenu != null && popupMenu != menu) {
            popupMenu.dismiss();
        }
        popupMenu = menu;
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        ((InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        View view = getView();
        // Without a view there is no window token, so the call is skipped.
        if (view != null) {
            ((InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True while the fragment is added and its view exists, so views may be touched. */
    public boolean isFragmentReady() {
        return isAdded() && getView() != null;
    }

    public BaseNavigationActivity getBaseActivity() {
        // The cast assumes the host extends BaseNavigationActivity; the result is null before
        // attach and after detach.
        return (BaseNavigationActivity) getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
