/*
 * Saves and reads the user type as an int under "user_type" in the private "login_shared"
 * preferences. Both methods do nothing with a null context, and getUserType returns 0 for a null
 * context or an unsaved value.
 */
package com.melmenia.ycb.car.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmenia.ycb.db.BaseSharedUtil;

public class SharedUtil extends BaseSharedUtil {

    /**
     * 保存用户类型
     */
    public static void saveUserType(Context context, int type) {
        if (context != null) {
            SharedPreferences shared = context.getSharedPreferences("login_shared", Context.MODE_PRIVATE);
            // apply() writes to disk in the background, but the in-memory preferences update at
            // once, so a following getUserType sees the new type.
            shared.edit().putInt("user_type", type).apply();
        }
    }

    /**
     * 获取用户类型
     */
    public static int getUserType(Context context) {
        if (context != null) {
            SharedPreferences shared = context.getSharedPreferences("login_shared", Context.MODE_PRIVATE);
            return shared.getInt("user_type", 0);
        }
        return 0;
    }

}
