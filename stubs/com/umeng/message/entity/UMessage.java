// Stand-in for the Umeng push SDK (com.umeng.message), which is not served on Maven Central.
// One push message as the SDK hands it to the app's message handler: its kind ("notification" or
// "custom"), title, text, custom payload and extras.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String display_type = "notification";
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
