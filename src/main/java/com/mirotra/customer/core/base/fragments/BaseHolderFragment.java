/*
 * A fragment that manages child screens inside its fragmentHolder container through the child
 * fragment manager. Some helpers stack children with add, and others swap them with replace or
 * hide and show them. Some commit at once with commitNow and the others commit asynchronously;
 * back can undo only the changes put on the back stack.
 */
package com.mirotra.customer.core.base.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * A {@link BaseFragment} that hosts child screens in its {@code fragmentHolder} container, in its
 * child fragment manager.
 */
public class BaseHolderFragment extends BaseFragment {

    /** The child screen shown in the container. */
    public Fragment getCurrentFragment() {
        // Returns what findFragmentById gives for the container, which is the fragment added most
        // recently there; null when the container is empty.
        return getChildFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    public Fragment findFragmentByTag(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Adds a child screen over the container's current one. */
    public void addFragment(Fragment fragment, String tag) {
        // commitNow applies the change before returning and cannot be combined with the back
        // stack, so back does not undo this add.
        getChildFragmentManager().beginTransaction().add(R.id.fragmentHolder, fragment, tag).commitNow();
    }

    /** Adds a child screen over the container's current one; back closes it. */
    public void pushFragment(Fragment fragment, String tag) {
        // Asynchronous, as addToBackStack requires; the child is not present yet when this method
        // returns.
        getChildFragmentManager().beginTransaction().add(R.id.fragmentHolder, fragment, tag).addToBackStack(tag).commit();
    }

    /** Shows the sheet over the screen. */
    public void showSheet(androidx.fragment.app.DialogFragment sheet) {
        // Tagged with the class's simple name, so findFragmentByTag with that name finds the
        // sheet.
        sheet.show(getChildFragmentManager(), sheet.getClass().getSimpleName());
    }

    /** Replaces the container's child screen; back returns to the one before. */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentHolder, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /** Adds a child screen to the container and hides the container's others. */
    public void showFragment(Fragment fragment, String tag) {
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // Only children in the container are hidden; sheets and other fragments shown
            // elsewhere stay as they are.
            if (child.getId() == R.id.fragmentHolder) {
                transaction.hide(child);
            }
        }
        // The new child is added after the hides, so it is the only visible one; it does not go on
        // the back stack.
        transaction.add(R.id.fragmentHolder, fragment, tag).commitNow();
    }

    /** Closes what is open over the screen's content: the soft keyboard. */
    protected void hideDetails() {
        hideKeyboard();
    }

    /** Puts a child screen into the container, over the ones there, with the given animations. */
    public void replaceFragment(Fragment fragment, int containerId, int enterAnimation, int exitAnimation) {
        // The same animations serve both the forward and the pop direction, so back plays them
        // too.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnimation, exitAnimation, enterAnimation, exitAnimation)
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .setPrimaryNavigationFragment(fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    public void removeFragmentByTag(String tag) {
        Fragment fragment = findFragmentByTag(tag);
        if (fragment != null) {
            // commitNow, so the fragment is gone when this method returns; an unknown tag does
            // nothing.
            getChildFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
    }

    /** Shows the tagged child and hides the container's others. */
    public void showFragmentByTag(String tag) {
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child.getId() == R.id.fragmentHolder) {
                // Calls tag.equals, so a null tag throws; children without a tag are hidden.
                if (tag.equals(child.getTag())) {
                    transaction.show(child);
                } else {
                    transaction.hide(child);
                }
            }
        }
        transaction.commitNow();
    }

    /** Empties the child back stack. */
    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is asynchronous.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
