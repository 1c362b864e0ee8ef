// Stand-in for the platform: app metadata by app number, read from the apps section of the loaded data files.
package kd.bos.entity;

import kd.bos.standin.EntityStore;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        return EntityStore.app(appNumber);
    }
}
