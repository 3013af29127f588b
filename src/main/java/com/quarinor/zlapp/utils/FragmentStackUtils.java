/*
 * Keeps a page stack inside one activity's support FragmentManager by pairing each added fragment
 * with a back-stack entry. The fragment's tag and the entry's name are both set to the fragment's
 * class name. getTopFragment relies on that pairing to match the last fragment against the last
 * entry, and getFragmentList supplies the null-free, ordered list that every navigation method
 * indexes into. Glide's request-manager fragment can sit in that list, so some lookups step over
 * it. The static lastActionTime is shared by every caller and debounces pushFragment.
 */
package com.quarinor.zlapp.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.fragments.StorageManageFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentStackUtils {
    private static final String TAG = "FragmentUtils";

    /**
     * Shared by all activities, so a push in one activity also debounces pushes in another for 250
     * ms.
     */
    private static long lastActionTime = 0L;

    public static void pushFragment(FragmentActivity activity, int layerId,
            Fragment oldFragment, Fragment newFragment, Bundle bundle) {
        if (activity != null) {
            long between = System.currentTimeMillis() - lastActionTime;
            // between <= 0 also lets the push through when the clock has moved backwards.
            if (between <= 0 || between > 250) {
                lastActionTime = System.currentTimeMillis();
                Fragment topFragment = FragmentStackUtils.getTopFragment(activity);
                // Pushing a page of the same class as the current top is ignored, except when the
                // top is a StorageManageFragment, which may be stacked on itself.
                if (!(topFragment instanceof StorageManageFragment) && topFragment != null &&
                        newFragment != null && topFragment.getClass() == newFragment.getClass()) {
                    return;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.tran_in_next, R.anim.tran_out_next);
                // Assertions are not enforced at runtime unless enabled, so newFragment must be
                // non-null here.
                assert newFragment != null;
                newFragment.setArguments(bundle);
                // The old page is only hidden, not removed, so it keeps its state and goBack can
                // show it again.
                ft.hide(oldFragment);
                ft.add(layerId, newFragment, newFragment.getClass().getName());
                // Naming the entry after the class is what getTopFragment compares against the top
                // fragment's tag.
                ft.addToBackStack(newFragment.getClass().getName());
                ft.commitAllowingStateLoss();
            }
        }

    }

    public static void popToRoot(FragmentActivity activity) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> fragments = getFragmentList(activity);
            // Does nothing when only the root fragment exists. Back-stack entries are popped
            // immediately, one per removed fragment, while more than one is left, so the root
            // keeps its own entry.
            if (fragments.size() > 1) {
                for (int i = fragments.size() - 1; i > 0; i--) {
                    ft.remove(fragments.get(i));
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        activity.getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                ft.show(fragments.get(0));
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Works like popToRoot, but it still shows and commits when the list holds only the root
     * fragment.
     */
    public static void popToRootWithContainer(FragmentActivity activity, int layerId) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> fragments = getFragmentList(activity);
            if (fragments.size() != 0) {
                for (int i = fragments.size() - 1; i >= 1; i--) {
                    ft.remove(fragments.get(i));
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        activity.getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                ft.show(fragments.get(0));
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 传递fragment -- 删除当前所有的fragment 后 ---  在当前container 放入改fragement
     */
    public static void resetToFragment(FragmentActivity activity, int layerId,
            Fragment newFragment, Bundle bundle) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> fragments = getFragmentList(activity);
            for (int i = fragments.size() - 1; i >= 0; i--) {
                ft.remove(fragments.get(i));
                if (activity.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                    activity.getSupportFragmentManager().popBackStackImmediate();
                }
            }
            ft.commitAllowingStateLoss();
            ft = fm.beginTransaction();
            newFragment.setArguments(bundle);
            ft.add(layerId, newFragment, newFragment.getClass().getName());
            ft.addToBackStack(newFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * level is how many pages to drop from the top. The method returns early if level is negative
     * or exceeds the fragment count or the back-stack size. Example: fragments [A, B, C, D] with
     * level 2 removes D and C, then targets B at index 4 - 2 - 1 = 1.
     */
    public static void popAndShowFragment(FragmentActivity activity, int layerId, int level,
            Fragment newFragment, Bundle bundle) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> fragments = getFragmentList(activity);
            int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
            if (level < 0 || level > fragments.size() || level > backStackEntryCount) {
                return;
            }
            FileLogger.verbose(TAG, "before getRealFragments: " + fragments + " ==== backStackEntryCount: " + backStackEntryCount);
            for (int i = fragments.size() - 1; i >= fragments.size() - level; i--) {
                // A Glide helper fragment met on the way down is removed too, and the index steps
                // past it, so it does not count as one of the levels.
                if (fragments.get(i).getTag() != null &&
                        fragments.get(i).getTag().equals("com.bumptech.glide.manager")) {
                    ft.remove(fragments.get(i));
                    i--;
                }
                if (i >= fragments.size() - level) {
                    ft.remove(fragments.get(i));
                    try {
                        // popBackStack is asynchronous and throws IllegalStateException after the
                        // activity's state is saved, so that case is caught and printed.
                        activity.getSupportFragmentManager().popBackStack();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With no new page, the page below the removed ones is shown and the method ends.
            if (newFragment == null) {
                ft.show(fragments.get(fragments.size() - level - 1));
                ft.commitAllowingStateLoss();
                return;
            }
            ft.commitAllowingStateLoss();
            FileLogger.verbose(TAG,
                    "after getRealFragments: " + getFragmentList(activity) + " ==== backStackEntryCount: " + activity.getSupportFragmentManager().getBackStackEntryCount());

            // Removals are already committed, so this second transaction hides the exposed page
            // and pushes newFragment with its own back-stack entry.
            ft = fm.beginTransaction();
            ft.hide(fragments.get(fragments.size() - level - 1));
            newFragment.setArguments(bundle);
            ft.add(layerId, newFragment, newFragment.getClass().getName());
            ft.addToBackStack(newFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Drops the top level fragments and pops one back-stack entry for each, then shows the one
     * below. There is no bounds check, so level must be from 0 to size - 1.
     */
    public static void popFragments(FragmentActivity activity, int layerId, int level) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> fragments = getFragmentList(activity);
            for (int i = fragments.size() - 1; i >= fragments.size() - level; i--) {
                ft.remove(fragments.get(i));
                activity.getSupportFragmentManager().popBackStack();
            }
            ft.show(fragments.get(fragments.size() - level - 1));
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Adds newFragment on top with a back-stack entry, without removing or hiding any existing
     * fragment.
     */
    public static void replaceFragment(FragmentActivity activity, int layerId,
            Fragment newFragment, Bundle bundle) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            newFragment.setArguments(bundle);
            ft.add(layerId, newFragment, newFragment.getClass().getName());
            ft.addToBackStack(newFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Swaps the top page: oldFragment and one back-stack entry are removed and committed first,
     * then newFragment is added with its own entry, so the stack depth is unchanged.
     */
    public static void replaceTopFragment(FragmentActivity activity, int layerId, Fragment oldFragment,
            Fragment newFragment, Bundle bundle) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(oldFragment);
            if (activity.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                try {
                    activity.getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            ft.commitAllowingStateLoss();
            ft = fm.beginTransaction();
            newFragment.setArguments(bundle);
            ft.add(layerId, newFragment, newFragment.getClass().getName());
            ft.addToBackStack(newFragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }
    }

    public static void goBack(FragmentActivity activity) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.tran_in_pre, R.anim.tran_out_pre);
            Fragment topFragment = FragmentStackUtils.getTopFragment(activity);
            Fragment preFragment = FragmentStackUtils.getPreviousFragment(activity);
            int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
            // Going back needs a top page, a page below it and at least two entries; otherwise the
            // activity is finished instead.
            if (topFragment != null && preFragment != null && backStackEntryCount > 1) {
                if (!topFragment.getTag().equals(activity.getSupportFragmentManager().getBackStackEntryAt(backStackEntryCount - 1).getName())) {
                    ft.remove(topFragment);
                }
                ft.remove(topFragment);
                activity.getSupportFragmentManager().popBackStack();
                ft.show(preFragment);
                ft.commitAllowingStateLoss();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Returns the first fragment in manager order, or null when there is none.
     */
    public static Fragment getRootFragment(FragmentActivity activity) {
        Fragment fragment = null;
        if (activity != null) {
            List<Fragment> fragments = getFragmentList(activity);
            if (fragments.size() > 0) {
                fragment = fragments.get(0);
            }
        }
        return fragment;
    }

    public static Fragment getTopFragment(FragmentActivity activity) {
        Fragment topFragment = null;
        if (activity != null) {
            List<Fragment> fragments = getFragmentList(activity);
            int size = fragments.size();
            int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
            // The last fragment is taken as the top only if its tag matches the newest back-stack
            // entry. Otherwise the one below is used, for example when Glide's helper fragment was
            // added after [Home, Detail]. Returns null when there are no fragments or no entries.
            if (size > 0 && backStackEntryCount > 0) {
                if (!fragments.get(size - 1).getTag().
                        equals(activity.getSupportFragmentManager().getBackStackEntryAt(backStackEntryCount - 1).getName())) {
                    topFragment = fragments.get(size - 2);
                } else {
                    topFragment = fragments.get(size - 1);
                }
            }
        }
        return topFragment;
    }

    /**
     * Returns the second fragment from the top, stepping over Glide's
     * SupportRequestManagerFragment in that slot. It returns null for fewer than two fragments, or
     * for exactly two when the lower one is Glide's.
     */
    public static Fragment getPreviousFragment(FragmentActivity activity) {
        Fragment preFragment = null;
        if (activity != null) {
            List<Fragment> fragments = getFragmentList(activity);
            int size = fragments.size();
            if (size > 1) {
                if (fragments.get(size - 2) instanceof SupportRequestManagerFragment) {
                    preFragment = size > 2 ? fragments.get(size - 3) : null;
                } else {
                    preFragment = fragments.get(size - 2);
                }
            }
        }
        return preFragment;
    }

    /**
     * The activity must be non-null here. The checks drop a null list and null slots, so callers
     * get a dense, possibly empty list in manager order.
     */
    public static List<Fragment> getFragmentList(FragmentActivity activity) {
        List<Fragment> fmFrags = activity.getSupportFragmentManager().getFragments();
        List<Fragment> frags = new ArrayList<>();
        if (fmFrags != null) {
            for (int i = 0; i < fmFrags.size(); i++) {
                if (fmFrags.get(i) != null) {
                    frags.add(fmFrags.get(i));
                }
            }
        }
        return frags;
    }

    public static void clearFragmentList(FragmentActivity activity) {
        if (activity != null) {
            // Clears the list returned by getFragments() directly, with no transaction and no
            // back-stack change.
            activity.getSupportFragmentManager().getFragments().clear();
        }
    }

}
