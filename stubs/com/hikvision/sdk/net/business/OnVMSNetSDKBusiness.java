// Stand-in for the video SDK's callback class (the SDK can't be had here): callers override what they need.
package com.hikvision.sdk.net.business;

public class OnVMSNetSDKBusiness {

    public void onSuccess(Object o) {
    }

    public void onFailure() {
    }

    public void onStatusCallback(int status) {
    }
}
