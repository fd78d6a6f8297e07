/*
 * Carries an app's name, package name, version name and a signature string as a Parcelable value
 * between Android components, with getters and setters and no JSON handling.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppHostInfo implements Parcelable {
    private String versionName;
    private String packageName;
    private String name;
    private String signatureStr;

    public AppHostInfo() {
    }

    /**
     * Reads name, packageName, versionName and signatureStr in that order. This differs from the
     * declaration order but matches writeToParcel, so both must change together.
     */
    private AppHostInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        signatureStr = in.readString();
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignatureStr() {
        return signatureStr;
    }

    public void setSignatureStr(String signatureStr) {
        this.signatureStr = signatureStr;
    }
    // 实现Parcelable接口
    public static final Parcelable.Creator<AppHostInfo> CREATOR = new Creator<AppHostInfo>() {
        @Override
        public AppHostInfo createFromParcel(Parcel source) {
            return new AppHostInfo(source);
        }

        @Override
        public AppHostInfo[] newArray(int size) {
            return new AppHostInfo[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the private constructor reads; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeString(signatureStr);
    }
}
