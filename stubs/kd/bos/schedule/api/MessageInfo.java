// Stand-in for the platform: a scheduler progress message.
package kd.bos.schedule.api;

public class MessageInfo {
    private final String taskId;
    private final int progress;
    private final String desc;

    public MessageInfo(String taskId, int progress, String desc) {
        this.taskId = taskId;
        this.progress = progress;
        this.desc = desc;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getProgress() {
        return progress;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "MessageInfo{taskId=" + taskId + ", progress=" + progress + ", desc=" + desc + "}";
    }
}
