/*
 * Declares an activity in the wxapi package that inherits all its behaviour from
 * WXCallbackActivity.
 */
package com.norberex.ly.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
