// Stand-in for the niftynotification library (com.gitonway.lee.niftynotification), which is not
// served on Maven Central. The look and timing of a notification.
package com.gitonway.lee.niftynotification.lib;

import android.graphics.Color;
import android.view.Gravity;

public class Configuration {
    final long animDuration;
    final long displayDuration;
    final int backgroundColor;
    final int textColor;
    final int iconBackgroundColor;
    final int textPadding;
    final int viewHeight;
    final int textLines;
    final int textGravity;

    private Configuration(Builder b) {
        animDuration = b.animDuration;
        displayDuration = b.displayDuration;
        backgroundColor = b.backgroundColor;
        textColor = b.textColor;
        iconBackgroundColor = b.iconBackgroundColor;
        textPadding = b.textPadding;
        viewHeight = b.viewHeight;
        textLines = b.textLines;
        textGravity = b.textGravity;
    }

    public static class Builder {
        private long animDuration = 700;
        private long displayDuration = 1500;
        private int backgroundColor = Color.parseColor("#FFBDC3C7");
        private int textColor = Color.parseColor("#FF000000");
        private int iconBackgroundColor = Color.parseColor("#FFFFFFFF");
        private int textPadding = 5;
        private int viewHeight = 48;
        private int textLines = 2;
        private int textGravity = Gravity.CENTER;

        public Builder setAnimDuration(long ms) {
            animDuration = ms;
            return this;
        }

        /** How long the notification stays, in ms (the spelling is the library's). */
        public Builder setDispalyDuration(long ms) {
            displayDuration = ms;
            return this;
        }

        public Builder setBackgroundColor(String color) {
            backgroundColor = Color.parseColor(color);
            return this;
        }

        public Builder setTextColor(String color) {
            textColor = Color.parseColor(color);
            return this;
        }

        public Builder setIconBackgroundColor(String color) {
            iconBackgroundColor = Color.parseColor(color);
            return this;
        }

        /** Padding around the text, in dp. */
        public Builder setTextPadding(int dp) {
            textPadding = dp;
            return this;
        }

        /** Height of the notification, in dp. */
        public Builder setViewHeight(int dp) {
            viewHeight = dp;
            return this;
        }

        public Builder setTextLines(int lines) {
            textLines = lines;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
