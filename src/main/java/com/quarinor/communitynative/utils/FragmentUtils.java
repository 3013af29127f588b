/*
 * Static helpers that navigate between pages held in a FragmentActivity's support FragmentManager.
 * They treat the list of non-null fragments from getRealFragments as a stack, with the last
 * element as the page on top. Entering adds the new fragment to a container and hides the current
 * one. It uses the fragment's class name both as the tag and as the back-stack entry name, so
 * getLastFragment and exitF can later compare the two. Exiting queues removals in one transaction
 * while popping back-stack entries, then shows whichever fragment is left on top. replaceF,
 * exitToNewRootF and exitToLastCountFandEnterNewF commit the removal transaction first and the add
 * transaction second.
 */
package com.quarinor.communitynative.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quarinor.communitynative.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentUtils {

    /**
     * 进入新页面
     */
    public static void enterNewF(FragmentActivity activity, int layout, Fragment from, Fragment to, Bundle bundle) {
        // A null activity makes the call do nothing; every navigation method here has the same
        // guard.
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 设置动画
            transaction.setCustomAnimations(R.anim.tran_in_next, R.anim.tran_out_next);
            // 设置传参
            to.setArguments(bundle);
            // 将fragment加入FragmentTransaction和挂载到Activity
            transaction.hide(from);
            // The class name serves as both tag and back-stack name so later methods can match the
            // top fragment to the top entry.
            transaction.add(layout, to, to.getClass().getName());
            transaction.addToBackStack(to.getClass().getName());
            // 提交事务
            transaction.commit();
        }
    }

    /**
     * 返回到R
     *
     * @param activity
     */
    public static void exitToRootF(FragmentActivity activity) {
        if (activity != null) {
            // 获取FragmentManager和FragmentTransaction
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 获取现有的Fragment个数
            List<Fragment> list = getRealFragments(activity);
            // A root exit needs at least two fragments; with one or none there is nothing to
            // remove.
            if (list.size() <= 1) { // 只有一个fragment，不处理
                return;
            }
            // Walks from the top down to index 1, so only the fragment at index 0 survives. The
            // back stack is popped only while more than one entry remains, so the root's entry is
            // kept. For example, 3 fragments with 3 entries give two removals and two pops, which
            // leaves 1 entry. popBackStack is asynchronous and runs after this method returns.
            for (int i = list.size() - 1; i > 0; i--) {
                transaction.remove(list.get(i));
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
            transaction.show(list.get(0));
            // 提交更新
            transaction.commit();
        }
    }

    /**
     * 返回到R
     *
     * @param activity
     */
    public static void exitToRootF(FragmentActivity activity, int layout) {
        if (activity != null) {
            // 获取FragmentManager和FragmentTransaction
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 获取现有的Fragment个数
            List<Fragment> list = getRealFragments(activity);

            // Unlike the single-argument overload, this returns only when there are no fragments.
            // With exactly one fragment the loop is skipped and that fragment is simply shown.
            if (list.size() == 0) {
                return;
            }
            for (int i = list.size() - 1; i >= 1; i--) {
                transaction.remove(list.get(i));
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
            transaction.show(list.get(0));
            // 提交更新
            transaction.commit();
        }
    }

    public static void exitToNewRootF(FragmentActivity activity, int layout, Fragment fragment) {
        if (activity != null) {
            // 获取FragmentManager和FragmentTransaction
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 获取现有的Fragment个数
            List<Fragment> list = getRealFragments(activity);
            // 移除所有Fragment
            for (int i = list.size() - 1; i >= 0; i--) {
                // Every fragment, the root included, is removed. The back stack is popped while it
                // still has any entry, so the old pages leave no entries behind the new root.
                transaction.remove(list.get(i));
                if (activity.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
            // 提交更新
            transaction.commit();

            // A second transaction, begun after the removal commit, adds the new root with its own
            // back-stack entry named by its class.
            FragmentManager addManager = activity.getSupportFragmentManager();
            FragmentTransaction addTransaction = addManager.beginTransaction();
            // 将fragment加入FragmentTransaction和挂载到Activity
            addTransaction.add(layout, fragment, fragment.getClass().getName());
            addTransaction.addToBackStack(fragment.getClass().getName());
            // 提交事务
            addTransaction.commit();
        }
    }

    /**
     * Removes the top number fragments, popping one entry immediately for each, then shows the
     * fragment just below them. For example, 5 fragments and number 2 remove indices 4 and 3 and
     * show index 2.
     */
    public static void exitToLastCountF(FragmentActivity activity, int layout, int number) {
        if (activity != null) {
            // 获取FragmentManager和FragmentTransaction
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 获取现有的Fragment个数
            List<Fragment> list = getRealFragments(activity);
            // 移除最上方的number个Fragment
            for (int i = list.size() - 1; i >= list.size() - number; i--) {
                // getRealFragments returns a fresh list, so the pops do not shrink it and the loop
                // bound list.size() - number stays fixed.
                transaction.remove(list.get(i));
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            transaction.show(list.get(list.size() - number - 1));
            // 提交更新
            transaction.commit();
        }

    }

    public static void exitToLastCountFandEnterNewF(FragmentActivity activity, int layout, int number, Fragment fragment, Bundle bundle) {

        if (activity != null) {
            // 获取FragmentManager和FragmentTransaction
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 获取现有的Fragment个数
            List<Fragment> list = getRealFragments(activity);
            // 移除最上方的number个Fragment
            for (int i = list.size() - 1; i >= list.size() - number; i--) {
                transaction.remove(list.get(i));
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            // The pops showed the page below again, so it is hidden once more.
            int below = list.size() - number - 1;
            // below is negative when number equals the fragment count (for example, 3 fragments
            // and number 3 give -1); then nothing is hidden.
            if (below >= 0) {
                transaction.hide(list.get(below));
            }
            // Arguments are set before the add transaction below commits, so the new fragment has
            // them from creation.
            fragment.setArguments(bundle);
            // 提交更新
            transaction.commit();

            FragmentManager addManager = activity.getSupportFragmentManager();
            FragmentTransaction addTransaction = addManager.beginTransaction();
            // 将fragment加入FragmentTransaction和挂载到Activity
            addTransaction.add(layout, fragment, fragment.getClass().getName());
            addTransaction.addToBackStack(fragment.getClass().getName());
            // 提交事务
            addTransaction.commit();
        }

    }

    /**
     * 设置初始页面
     */
    public static void setRootF(FragmentActivity activity, int layout, Fragment to, Bundle bundle) {
        if (activity != null) {
            // Unlike enterNewF, this hides nothing and sets no animation; it only adds the
            // fragment with a back-stack entry named by its class.
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 设置传参
            to.setArguments(bundle);
            // 将fragment加入FragmentTransaction和挂载到Activity
            transaction.add(layout, to, to.getClass().getName());
            transaction.addToBackStack(to.getClass().getName());
            // 提交事务
            transaction.commit();
        }

    }

    /**
     * 替换页面
     */
    public static void replaceF(FragmentActivity activity, int layout, Fragment from, Fragment to, Bundle bundle) {

        if (activity != null) {
            // 获取FragmentManager和FragmentTransaction
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // from is removed and the top entry popped immediately, if there is one, before this
            // commit. The second transaction then adds to in its place. For example, entries [A,
            // B] with B replaced by C end as [A, C].
            transaction.remove(from);
            if (activity.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            transaction.commit();

            FragmentManager addManager = activity.getSupportFragmentManager();
            FragmentTransaction addTransaction = addManager.beginTransaction();
            // 设置传参
            to.setArguments(bundle);
            // 将fragment加入FragmentTransaction和挂载到Activity
            addTransaction.add(layout, to, to.getClass().getName());
            addTransaction.addToBackStack(to.getClass().getName());
            // 提交事务
            addTransaction.commit();
        }

    }

    /**
     * 返回上一级
     *
     * @param activity
     */
    public static void exitF(FragmentActivity activity) {

        if (activity != null) {
            // 获取FragmentManager和FragmentTransaction
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 设置过渡动画
            transaction.setCustomAnimations(R.anim.tran_in_pre, R.anim.tran_out_pre);
            // 移除最上方的Fragment，显示提至第二的Fragment

            Fragment lastF = getLastFragment(activity);
            // lastF comes from the tag/back-stack match in getLastFragment; preF is simply the
            // second-to-last fragment in list order.
            Fragment preF = getPreviousFragment(activity);
            int stack = activity.getSupportFragmentManager().getBackStackEntryCount();
            // Backing out needs a top fragment, a fragment below it and more than one back-stack
            // entry; otherwise the activity itself finishes.
            if (lastF != null && preF != null && stack > 1) {

                // 最上方Fragment与回退栈栈顶记录不一致时，多移除一次
                if (!lastF.getTag().equals(activity.getSupportFragmentManager().getBackStackEntryAt(stack - 1).getName())) {
                    transaction.remove(lastF);
                }
                transaction.remove(lastF);
                // The immediate pop runs before this transaction commits; the commit then applies
                // the removal and shows preF with the backward animation.
                activity.getSupportFragmentManager().popBackStackImmediate();
                transaction.show(preF);
                // 提交更新
                transaction.commit();
            } else {
                // Reached from the root page or when the stack is too short, so pressing back
                // there closes the activity.
                activity.finish();
            }

        }

    }

    /**
     * 获取最下方Fragment
     *
     * @param fa
     * @return
     */
    public static Fragment getFirstFragment(FragmentActivity fa) {
        // Returns null for a null activity or an empty list; otherwise the bottom fragment in list
        // order.
        Fragment first = null;
        if (fa != null) {
            // 获取Fragment列表
            List<Fragment> list = getRealFragments(fa);
            if (list.size() > 0) {
                first = list.get(0);
            }
        }
        return first;
    }

    /**
     * 获取最上方Fragment
     *
     * @param fa
     * @return
     */
    public static Fragment getLastFragment(FragmentActivity fa) {
        Fragment last = null;
        if (fa != null) {
            // 获取Fragment列表
            List<Fragment> list = getRealFragments(fa);
            // 获取Fragment个数
            int n = list.size();
            // 获取FragmentManager列表backstack的值
            int stack = fa.getSupportFragmentManager().getBackStackEntryCount();
            // Needs both a fragment and a back-stack entry; otherwise the result stays null.
            if (n > 0 && stack > 0) {

                // If the last fragment's tag matches the name of the top entry, that fragment is
                // returned. Otherwise the one below it is returned: for list [A, B, X] where X's
                // tag differs from the top entry's name, the result is B. An untagged last
                // fragment is returned as is.
                if (list.get(n - 1).getTag() != null) {
                    if (list.get(n - 1).getTag().equals(fa.getSupportFragmentManager().getBackStackEntryAt(stack - 1).getName())) {
                        last = list.get(n - 1);
                    } else {
                        last = list.get(n - 2);
                    }
                } else {
                    last = list.get(n - 1);
                }
            }
        }
        return last;
    }

    /**
     * 获取上一级Fragment
     *
     * @param fa
     * @return
     */
    public static Fragment getPreviousFragment(FragmentActivity fa) {
        Fragment previous = null;
        if (fa != null) {
            // 获取Fragment列表
            List<Fragment> list = getRealFragments(fa);
            // 获取Fragment个数
            int n = list.size();
            // Second from the top by list order; null when there are fewer than two fragments.
            if (n > 1) {
                previous = list.get(n - 2);
            }
        }
        return previous;
    }

    /**
     * 获取FragmentManager的Fragment列表，过滤null
     *
     * @param fa
     * @return
     */
    public static List<Fragment> getRealFragments(FragmentActivity fa) {
        // Both a null list and null slots are skipped, so callers always get a non-null, indexable
        // list that later transactions do not change.
        List<Fragment> fragments = fa.getSupportFragmentManager().getFragments();
        List<Fragment> realFragments = new ArrayList<>();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    realFragments.add(fragment);
                }
            }
        }
        return realFragments;
    }


    /**
     * 清空缓存，重置所有页面
     *
     * @param fa
     */
    public static void clearFragments(FragmentActivity fa) {
        if (fa != null) {
            FragmentManager fm = fa.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Removes every fragment in one transaction. Popping with a null name and
            // POP_BACK_STACK_INCLUSIVE then clears every back-stack entry, asynchronously.
            for (Fragment f : getRealFragments(fa)) {
                ft.remove(f);
            }
            ft.commit();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
