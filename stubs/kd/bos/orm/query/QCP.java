// Stand-in for the platform: the comparison operators a QFilter takes.
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String like = "like";
}
