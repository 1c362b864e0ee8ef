// Stand-in for the platform: the time service handed to permission filters.
package kd.bos.service;

public class TimeService {
}
