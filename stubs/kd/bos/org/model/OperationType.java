// Stand-in for the platform: the org operations.
package kd.bos.org.model;

public enum OperationType {
    addDuty, deleteDuty, disableDuty, enableDuty, freeze, unfreeze, update
}
