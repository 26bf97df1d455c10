package com.garmin.health.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.health.AppVariant;
import com.garmin.health.LicenseChecker;

import java.io.File;

/**
 * The SDK's settings, made with a Builder. They cross to the SDK's service in a parcel, without
 * their real-time checker: the SDK checks real-time data against the licence it verified.
 */
public class InitArgs implements Parcelable {
    private final String key;
    private final LicenseChecker realTimeOptions;
    private final File syncDirectory;
    private final boolean runningInService;
    private final boolean startsInForeground;
    private final String notificationTitle;
    private final String notificationMessage;
    private final int notificationIcon;
    private final String channelName;
    private final String channelDescription;

    private InitArgs(Builder builder) {
        key = builder.key;
        realTimeOptions = builder.realTimeOptions;
        syncDirectory = builder.syncDirectory;
        runningInService = builder.runningInService;
        startsInForeground = builder.startsInForeground;
        notificationTitle = builder.notificationTitle;
        notificationMessage = builder.notificationMessage;
        notificationIcon = builder.notificationIcon;
        channelName = builder.channelName;
        channelDescription = builder.channelDescription;
    }

    /**
     * The licence key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Tells which real-time data the licence covers.
     */
    public LicenseChecker getRealTimeOptions() {
        return realTimeOptions;
    }

    /**
     * The most bytes a USB sync downloads: no limit is set.
     */
    public long getTransferLimit() {
        return Long.MAX_VALUE;
    }

    /**
     * Where a USB sync keeps its files.
     */
    public File getSyncDirectory() {
        return syncDirectory;
    }

    /**
     * @return true for the settings of the SDK running in its service
     */
    public boolean isRunningInService() {
        return runningInService;
    }

    /**
     * @return true when the SDK's service runs in the foreground, with a notification
     */
    public boolean startsInForeground() {
        return startsInForeground;
    }

    public String notificationTitle() {
        return notificationTitle;
    }

    public String notificationMessage() {
        return notificationMessage;
    }

    /**
     * @return the notification's icon, or the given default when none was set
     */
    public int notificationIcon(int defaultIcon) {
        return notificationIcon != 0 ? notificationIcon : defaultIcon;
    }

    public String channelName() {
        return channelName;
    }

    public String channelDescription() {
        return channelDescription;
    }

    public AppVariant sdkVariant() {
        return AppVariant.STANDARD;
    }

    /**
     * @return a builder holding these settings
     */
    public Builder toBuilder() {
        Builder builder = new Builder().setKey(key).setRealTimeOptions(realTimeOptions).setSyncDirectory(syncDirectory)
                .setRunningInService(runningInService);
        if (startsInForeground) {
            builder.setForegroundNotification(notificationTitle, notificationMessage, notificationIcon, channelName, channelDescription);
        }
        return builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(syncDirectory == null ? null : syncDirectory.getPath());
        dest.writeInt(runningInService ? 1 : 0);
        dest.writeInt(startsInForeground ? 1 : 0);
        dest.writeString(notificationTitle);
        dest.writeString(notificationMessage);
        dest.writeInt(notificationIcon);
        dest.writeString(channelName);
        dest.writeString(channelDescription);
    }

    public static final Creator<InitArgs> CREATOR = new Creator<InitArgs>() {
        @Override
        public InitArgs createFromParcel(Parcel in) {
            Builder builder = new Builder().setKey(in.readString());
            String syncDirectory = in.readString();
            builder.setSyncDirectory(syncDirectory == null ? null : new File(syncDirectory)).setRunningInService(in.readInt() != 0);
            boolean foreground = in.readInt() != 0;
            String title = in.readString();
            String message = in.readString();
            int icon = in.readInt();
            String name = in.readString();
            String description = in.readString();
            if (foreground) {
                builder.setForegroundNotification(title, message, icon, name, description);
            }
            return builder.build();
        }

        @Override
        public InitArgs[] newArray(int size) {
            return new InitArgs[size];
        }
    };

    public static class Builder {
        private String key;
        private LicenseChecker realTimeOptions;
        private File syncDirectory;
        private boolean runningInService;
        private boolean startsInForeground;
        private String notificationTitle;
        private String notificationMessage;
        private int notificationIcon;
        private String channelName;
        private String channelDescription;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setRealTimeOptions(LicenseChecker realTimeOptions) {
            this.realTimeOptions = realTimeOptions;
            return this;
        }

        public Builder setSyncDirectory(File syncDirectory) {
            this.syncDirectory = syncDirectory;
            return this;
        }

        public Builder setRunningInService(boolean runningInService) {
            this.runningInService = runningInService;
            return this;
        }

        /**
         * Runs the SDK's service in the foreground, with this notification in this channel.
         *
         * @param icon 0 for the SDK's logo
         */
        public Builder setForegroundNotification(String title, String message, int icon, String channelName,
                                                 String channelDescription) {
            this.startsInForeground = true;
            this.notificationTitle = title;
            this.notificationMessage = message;
            this.notificationIcon = icon;
            this.channelName = channelName;
            this.channelDescription = channelDescription;
            return this;
        }

        public InitArgs build() {
            return new InitArgs(this);
        }
    }
}
