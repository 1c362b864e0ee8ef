// Stand-in for the platform: the request languages.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
