// Stand-in for the Tencent XG push SDK's XGPushShowedResult: marks a "notification shown" FEEDBACK
// broadcast; the app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    XGPushShowedResult() {
    }
}
