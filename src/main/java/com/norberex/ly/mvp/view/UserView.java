/*
 * View contract for login. It extends the framework IView with a way to pre-fill the last used
 * phone number.
 */
package com.norberex.ly.mvp.view;

import com.dalvanix.framework.mvp.IView;

public interface UserView extends IView {

    void setLastLoginPhone(String lastLoginPhone);
}
