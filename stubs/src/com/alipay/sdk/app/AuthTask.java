// Stand-in for the Alipay SDK's AuthTask: not the real SDK. authV2 answers a success result at once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /**
     * Fixed success, ignoring authInfo; the real call authorizes via Alipay.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=standin_auth_code&user_id=standin_user");
        result.put("memo", "授权成功");
        return result;
    }
}
