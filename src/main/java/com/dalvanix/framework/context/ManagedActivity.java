/*
 * Activity base that records its lifecycle state in a field and registers itself in the
 * ManagedApplication activity list on creation, removing itself on destruction. Each lifecycle
 * callback sets the state after calling super, and the query methods read it. The RESULT_*
 * constants are result codes for onActivityResult.
 */
package com.dalvanix.framework.context;

import android.os.Bundle;

import com.zhy.autolayout.AutoLayoutActivity;

public class ManagedActivity extends AutoLayoutActivity {
    public enum ActivityStatus {
        Created, Started, Running, Paused, Stopped, Destroyed
    }

    private ActivityStatus activityStatus = ActivityStatus.Created;


    /**
     * 数据添加完成 @see onActivityResult
     */
    public static final int RESULT_ADD = 0x02;
    /**
     * 数据删除完成 @see  onActivityResult
     */
    public static final int RESULT_DELETE = 0x03;
    /**
     * 数据修改完成 @see  onActivityResult
     */
    public static final int RESULT_MODIFY = 0x04;
    /**
     * 操作出错 @see  onActivityResult
     */
    public static final int RESULT_ERROR = 0x05;
    /**
     * 操作清空 @see  onActivityResult
     */
    public static final int RESULT_CLEAR = 0x06;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast below throws ClassCastException unless the app's Application class extends
        // ManagedApplication.
        super.onCreate(savedInstanceState);

        ((ManagedApplication) getApplication()).addActivity(this);
        activityStatus = ActivityStatus.Created;
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStatus = ActivityStatus.Started;

    }

    @Override
    protected void onResume() {
        super.onResume();
        activityStatus = ActivityStatus.Running;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityStatus = ActivityStatus.Paused;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStatus = ActivityStatus.Stopped;
    }

    @Override
    protected void onDestroy() {
        // Removes this instance from the application list so the finish helpers no longer see it.
        super.onDestroy();
        ((ManagedApplication) getApplication()).finishActivity(this);
        activityStatus = ActivityStatus.Destroyed;
    }

    public boolean isActivityRunning() {
        // True in every state but Destroyed, including Paused and Stopped; isActivityForeground
        // checks for Running alone.
        return (activityStatus == ActivityStatus.Created ||
                activityStatus == ActivityStatus.Started ||
                activityStatus == ActivityStatus.Running ||
                activityStatus == ActivityStatus.Paused ||
                activityStatus == ActivityStatus.Stopped);
    }

    public boolean isActivityDestroyed() {
        return activityStatus == ActivityStatus.Destroyed;
    }

    public boolean isActivityForeground() {
        return activityStatus == ActivityStatus.Running;
    }

    public ActivityStatus getActivityStatus() {
        return activityStatus;
    }


}
