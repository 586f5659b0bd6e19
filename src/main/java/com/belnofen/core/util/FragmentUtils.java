/*
 * Swaps fragments into a container view through FragmentManager transactions. Each fragment is
 * tagged with its class's full name, and when a back-stack entry is requested it gets that same
 * name. The tab variants first pop every back-stack entry, then delegate to the matching
 * startFragment. Class-based variants create the fragment by reflection, while the others use the
 * instance passed in. The finish methods pop the top entry, either queued or at once. Exceptions
 * inside the try blocks are printed and swallowed, and in that case nothing is committed.
 */
package com.belnofen.core.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {
    public static void startTabFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragment, int viewId, Bundle bundle, boolean isBackStack, int mode) {
        if (fragment == null || fragmentManager == null) return;

        // popBackStack only enqueues the pop, so the entries stay listed while this loop runs, and
        // count and getBackStackEntryAt keep pointing at the original stack. Popping entry 0
        // inclusively already takes every entry above it as well.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
            fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        startFragment(fragmentManager, fragment, viewId, bundle, isBackStack, mode);
    }

    /**
     * Same clearing as the class-based tab variant, but the caller's instance is shown instead of
     * a new one.
     */
    public static void startTabFragment(FragmentManager fragmentManager, Fragment fragment, int viewId, Bundle bundle, boolean isBackStack, int mode) {
        if (fragment == null || fragmentManager == null) return;

        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
            fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        startFragment(fragmentManager, fragment, viewId, bundle, isBackStack, mode);
    }

    public static void startFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragment, int viewId, Bundle bundle, boolean isBackStack, int mode) {
        if (fragment == null || fragmentManager == null) return;

        // The lookup uses the class-name tag. In mode 1, the stack is popped up to and including
        // the entry named by that tag, which here equals the class name.
        Fragment findFragmentByTag = fragmentManager.findFragmentByTag(fragment.getName());
        if (mode == 1 && findFragmentByTag != null)
            fragmentManager.popBackStack(findFragmentByTag.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        try {
            // newInstance needs an accessible no-argument constructor. If it throws, the exception
            // is printed and no transaction is made.
            Fragment newInstance = fragment.newInstance();
            if (bundle != null)
                newInstance.setArguments(bundle);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragments sit in viewId and adds the new one under the
            // class-name tag, so later findFragmentByTag calls can find it.
            fragmentTransaction.replace(viewId, newInstance, fragment.getName());

            // The entry name matches the tag, which the popBackStack(name, ...) calls in this
            // class depend on.
            if (isBackStack)
                fragmentTransaction.addToBackStack(fragment.getName());

            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragment, int viewId, Bundle bundle, boolean isBackStack) {
        if (fragment == null || fragmentManager == null) return;

        Fragment findFragmentByTag = fragmentManager.findFragmentByTag(fragment.getName());
        // A class already present under its tag is not recreated. Instead, the stack is popped
        // down to the entry with that name, and flag 0 keeps that entry itself.
        if (findFragmentByTag == null) {
            try {
                Fragment newInstance = fragment.newInstance();
                if (bundle != null)
                    newInstance.setArguments(bundle);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(viewId, newInstance, fragment.getName());

                if (isBackStack)
                    fragmentTransaction.addToBackStack(fragment.getName());

                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fragmentManager.popBackStack(findFragmentByTag.getTag(), 0);
        }
    }

    /**
     * Delegates with no arguments Bundle, so a fragment already present under its tag is returned
     * to rather than recreated.
     */
    public static void startFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragment, int viewId, boolean isBackStack) {
        startFragment(fragmentManager, fragment, viewId, null, isBackStack);
    }

    /**
     * In mode 1, entries up to and including the one named after the fragment's class are popped
     * first, as the entries are named.
     */
    public static void startFragment(FragmentManager fragmentManager, Fragment fragment, int viewId, Bundle bundle, boolean isBackStack, int mode) {
        if (fragment == null || fragmentManager == null) return;

        if (mode == 1)
            fragmentManager.popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        try {
            // The given instance is changed in place. An exception from setArguments or the
            // transaction is printed, and nothing is committed.
            if (bundle != null)
                fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(viewId, fragment, fragment.getClass().getName());

            if (isBackStack)
                fragmentTransaction.addToBackStack(fragment.getClass().getName());

            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFragment(FragmentManager fragmentManager, Fragment fragment, int viewId, Bundle bundle, boolean isBackStack) {
        // Unlike the mode variant, a null fragment is not checked before the try. It throws
        // NullPointerException at setArguments or getClass, and that exception is caught and
        // printed.
        if (fragmentManager == null) return;

        try {
            if (bundle != null)
                fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(viewId, fragment, fragment.getClass().getName());

            if (isBackStack)
                fragmentTransaction.addToBackStack(fragment.getClass().getName());

            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFragment(FragmentManager fragmentManager, Fragment fragment, int viewId, boolean isBackStack) {
        // A null fragment ends the same way: the NullPointerException from getClass is caught and
        // printed.
        if (fragmentManager == null) return;

        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(viewId, fragment, fragment.getClass().getName());

            if (isBackStack)
                fragmentTransaction.addToBackStack(fragment.getClass().getName());

            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFragmentAllowStateLoss(FragmentManager fragmentManager, Fragment fragment, int viewId, boolean isBackStack) {
        if (fragmentManager == null) return;

        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(viewId, fragment, fragment.getClass().getName());

            if (isBackStack)
                fragmentTransaction.addToBackStack(fragment.getClass().getName());

            // commitAllowingStateLoss lets the transaction run even after the host's state is
            // saved, where commit would throw IllegalStateException. The change can then be lost
            // when that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void finish(FragmentManager fragmentManager) {
        finish(fragmentManager, false);
    }

    public static void finish(FragmentManager fragmentManager, boolean now) {
        if (fragmentManager == null)
            return;
        // popBackStackImmediate pops synchronously, and its boolean result is ignored.
        // popBackStack only enqueues the pop for the next pass of the main loop.
        if (now) {
            fragmentManager.popBackStackImmediate();
        } else {
            fragmentManager.popBackStack();
        }
    }
}
