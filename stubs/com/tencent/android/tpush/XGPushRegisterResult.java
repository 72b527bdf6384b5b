// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: marks a "registered" FEEDBACK
// broadcast; the app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    XGPushRegisterResult() {
    }
}
