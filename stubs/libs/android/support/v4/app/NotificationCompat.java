// Stand-in for the Android support library's NotificationCompat (not served by any registry): builds a real Notification through Notification.Builder, on the given channel.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder mBuilder;
        private Style mStyle;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, String channelId) {
            // Uses the two-argument Notification.Builder, which exists only from API 26, whereas
            // the support library builder also runs on older versions. A null channelId, as the
            // one-argument constructor passes, is accepted.
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setColor(int argb) {
            mBuilder.setColor(argb);
            return this;
        }

        public Builder setStyle(Style style) {
            mStyle = style;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            mBuilder.setTicker(tickerText);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Notification build() {
            mBuilder.setStyle(mStyle == null ? null : mStyle.toFramework());
            return mBuilder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style toFramework();
    }

    public static class BigPictureStyle extends Style {

        private Bitmap mPicture;
        private CharSequence mSummaryText;

        public BigPictureStyle bigPicture(Bitmap b) {
            mPicture = b;
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence cs) {
            mSummaryText = cs;
            return this;
        }

        @Override
        Notification.Style toFramework() {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(mPicture);
            if (mSummaryText != null) {
                style.setSummaryText(mSummaryText);
            }
            return style;
        }
    }
}
