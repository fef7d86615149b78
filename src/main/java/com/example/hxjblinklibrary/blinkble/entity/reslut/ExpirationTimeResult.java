/*
 * Carries a remaining-time long and a prompt-days int, and implements Android Parcelable so it can
 * travel inside a Parcel. writeToParcel writes the long and then the int, and the Parcel
 * constructor reads them back in that same order. The two sides must stay in step: adding or
 * reordering a field on one side only misaligns every later read. CREATOR rebuilds instances
 * through that constructor.
 */
package com.example.hxjblinklibrary.blinkble.entity.reslut;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpirationTimeResult implements Parcelable {
    /**
     * 锁年限
     */
    public long remainingTime;
    /**
     * 提前提示天数
     */
    public int promptDays;

    /**
     * The reads must match writeToParcel's order, readLong then readInt, or the values land in the
     * wrong fields.
     */
    public ExpirationTimeResult(Parcel in) {
        remainingTime = in.readLong();
        promptDays = in.readInt();
    }

    /**
     * 构造方法
     */
    public ExpirationTimeResult() {

    }

    @Override
    public String toString() {
        return "ExpirationTimeResult{" +
                "remainingTime=" + remainingTime +
                ", promptDays=" + promptDays +
                '}';
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int getPromptDays() {
        return promptDays;
    }

    public void setPromptDays(int promptDays) {
        this.promptDays = promptDays;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(remainingTime);
        dest.writeInt(promptDays);
    }

    public static final Creator<ExpirationTimeResult> CREATOR =
            new Creator<ExpirationTimeResult>() {
        @Override
        public ExpirationTimeResult createFromParcel(Parcel in) {
            return new ExpirationTimeResult(in);
        }

        @Override
        public ExpirationTimeResult[] newArray(int size) {
            return new ExpirationTimeResult[size];
        }
    };
}
