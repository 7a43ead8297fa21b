/*
 * Inherits all Meizu push handling from UmengMeizuPushReceiver without overriding anything.
 */
package com.zenlanor.zhiyoucloudservice;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeizuPushReceiver extends UmengMeizuPushReceiver {
}
