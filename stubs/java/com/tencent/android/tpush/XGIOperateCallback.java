// Stand-in for Tencent XG's com.tencent.android.tpush.XGIOperateCallback (not served).
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
