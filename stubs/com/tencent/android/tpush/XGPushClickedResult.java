// Stand-in for the Tencent XG push SDK's XGPushClickedResult: a clicked notification as the stand-in
// XGPushBaseReceiver reads it from a FEEDBACK broadcast (its custom content).
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
