// Stand-in for the platform: builds scheduler progress messages.
package kd.bos.schedule.message;

import kd.bos.schedule.api.MessageInfo;

public final class MessageCreator {
    private MessageCreator() {
    }

    public static MessageInfo createProgressMessage(String taskId, int progress, String desc, Object extra) {
        return new MessageInfo(taskId, progress, desc);
    }
}
