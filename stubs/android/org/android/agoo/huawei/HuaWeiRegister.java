// Stand-in for Umeng push (org.android.agoo.huawei.HuaWeiRegister): the Huawei push channel; no service here.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
