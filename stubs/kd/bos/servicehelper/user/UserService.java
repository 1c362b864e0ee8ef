// Stand-in for the platform: the user service handed to permission filters.
package kd.bos.servicehelper.user;

public class UserService {
}
