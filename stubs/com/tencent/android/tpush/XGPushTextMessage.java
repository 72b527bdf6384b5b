// Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pushed message as the stand-in
// XGPushBaseReceiver reads it from a PUSH_MESSAGE broadcast (title, content, custom content).
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
