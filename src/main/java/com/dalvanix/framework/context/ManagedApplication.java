/*
 * Keeps a LinkedList of open activities that ManagedActivity adds to in onCreate and removes from
 * in onDestroy, and offers ways to finish activities by instance or by exact class. Each finish
 * method removes the activity from the list before calling finish on it. Loops that walk backwards
 * need no index fix after a removal, while forward loops step their index back so the next item,
 * shifted left, is not skipped.
 */
package com.dalvanix.framework.context;

import android.app.Activity;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import java.util.LinkedList;
import java.util.List;

public class ManagedApplication extends MultiDexApplication {
    /**
     * Insertion order: index 0 is the oldest tracked activity and the last is the newest.
     */
    private final LinkedList<Activity> activityStack = new LinkedList<>();


    /**
     * 当一个Actvity创建的时候调用这个方法，把activity添加到队列里面
     *
     * @param aty Actvity对象
     */
    public void addActivity(Activity aty) {
        activityStack.add(aty);
    }

    /**
     * 获取Activity堆栈
     *
     * @return 返回Activity堆栈
     */
    public List<Activity> getActivityStack() {
        // Returns the live list, so outside changes alter what the finish methods see.
        return activityStack;
    }

    /**
     * 查询AcitivyStack中是否存在此Activity
     *
     * @param clasz
     * @return
     */
    public boolean containActivity(Class clasz) {
        for (Activity act : activityStack) {
            // Matches the exact runtime class only; an instance of a subclass does not count.
            if (act.getClass().equals(clasz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出应用
     *
     * @param killProcess 是否结束进程
     */
    public void exit(boolean killProcess) {
        // Walks from newest to oldest so that each remove(i) leaves the lower indexes valid.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.remove(i).finish();
        }
        if (killProcess) {
            // The kill is posted 1000 ms later, after the finish calls above; new Handler() needs
            // a Looper on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000);
        }
    }

    /**
     * 移除最后一个Activity
     */
    public void finishActivity() {
        // removeLast throws NoSuchElementException when the list is empty.
        activityStack.removeLast().finish();
    }

    /**
     * 当一个Activity销毁的时候调用这个方法, 把activity从队列里面移除
     *
     * @param aty Activity对象
     */
    public void finishActivity(Activity aty) {
        // The activity is finished even if it was not in the list.
        activityStack.remove(aty);
        aty.finish();
    }

    /**
     * 结束指定activity
     *
     * @param clasz
     */
    public void finishActivity(Class<? extends Activity> clasz) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (clasz.equals(activity.getClass())) {
                activityStack.remove(i).finish();
            }
        }
    }

    /**
     * 结束除指定类之外的所有Activity
     *
     * @param clazz
     */
    public void finishToActivity(Class clazz) {
        // Keeps every instance of clazz, e.g. [A, B, A, C] with A leaves [A, A].
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!clazz.equals(activity.getClass())) {
                activityStack.remove(i).finish();
            }
        }
    }

    /**
     * 结束所有 指定类的Activity 从开始
     *
     * @param clazz
     * @param finishAll 是否结束所有
     */
    public void finishActivityFromStart(Class clazz, boolean finishAll) {
        for (int i = 0, j = activityStack.size(); i < j; i++) {
            Activity activity = activityStack.get(i);
            if (clazz.equals(activity.getClass())) {
                activityStack.remove(i).finish();
                // Removal shifts later items left, so i and the bound j step back to recheck the
                // same index; e.g. [A, A, B] with A and finishAll checks index 0 twice and
                // finishes both.
                --i;
                --j;
                if (!finishAll) {
                    break;
                }
            }
        }
    }

    /**
     * 结束所有 指定类的Activity 从尾部
     *
     * @param clazz
     * @param finishAll 是否结束所有
     */
    public void finishActivityFromEnd(Class clazz, boolean finishAll) {
        // Without finishAll, only the newest matching activity is finished.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (clazz.equals(activity.getClass())) {
                activityStack.remove(i).finish();
                if (!finishAll) {
                    break;
                }
            }
        }
    }

    /**
     * 结束所有 指定示例的Activity 从开始
     *
     * @param aty
     * @param finishAll 是否结束所有
     */
    public void finishActivityFromStart(Activity aty, boolean finishAll) {
        for (int i = 0, j = activityStack.size(); i < j; i++) {
            Activity activity = activityStack.get(i);
            // Compares by reference, so only this exact instance matches.
            if (activity == aty) {
                activityStack.remove(i).finish();
                --i;
                --j;
                if (!finishAll) {
                    break;
                }
            }
        }
    }

    /**
     * 结束所有 指定示例的Activity 从尾部
     *
     * @param aty
     * @param finishAll 是否结束所有
     */
    public void finishActivityFromEnd(Activity aty, boolean finishAll) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity == aty) {
                activityStack.remove(i).finish();
                if (!finishAll) {
                    break;
                }
            }
        }
    }

    /**
     * 结束Activity 从 栈底 to activity
     *
     * @param aty
     * @param include
     */
    public void finishToActivityFromStart(Activity aty, boolean include) {
        // j counts the activities left; the loop stops at a match or when none remain.
        for (int i = 0, j = activityStack.size(); j > 0; i++) {
            Activity activity = activityStack.get(i);
            // Everything older than aty is finished; e.g. [A, B, C] with aty B finishes A, then B
            // too if include is set, and keeps C. If aty is absent, every activity is finished.
            if (activity == aty) {
                if (include) {
                    activityStack.remove(i).finish();
                }
                break;
            } else {
                activityStack.remove(i).finish();
                --i;
                --j;
            }
        }
    }

    /**
     * 结束Activity 从 栈顶 to activity
     *
     * @param aty
     * @param include
     */
    public void finishToActivityFromEnd(Activity aty, boolean include) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // Mirror of the above from the top: [A, B, C] with aty B finishes C, then B if include
            // is set, and keeps A; with no match, every activity is finished.
            if (activity == aty) {
                if (include) {
                    activityStack.remove(i).finish();
                }
                break;
            } else {
                activityStack.remove(i).finish();
            }
        }
    }

    public void finishToActivityFromStart(Class aty, boolean include) {
        // Same stopping rule as the instance version: it ends at a matching class or when none remain.
        for (int i = 0, j = activityStack.size(); j > 0; i++) {
            Activity activity = activityStack.get(i);
            // Stops at the oldest instance of the class, so newer instances of it stay.
            if (activity.getClass().equals(aty)) {
                if (include) {
                    activityStack.remove(i).finish();
                }
                break;
            } else {
                activityStack.remove(i).finish();
                --i;
                --j;
            }
        }
    }

    public void finishToActivityFromEnd(Class aty, boolean include) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // Stops at the newest instance of the class, so older ones below it are kept.
            if (activity.getClass().equals(aty)) {
                if (include) {
                    activityStack.remove(i).finish();
                }
                break;
            } else {
                activityStack.remove(i).finish();
            }
        }
    }


}
