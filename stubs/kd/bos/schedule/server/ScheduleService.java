// Stand-in for the platform: the scheduler's message sender, which logs each message.
package kd.bos.schedule.server;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.MessageInfo;

public final class ScheduleService {
    private static final ScheduleService INSTANCE = new ScheduleService();
    private static final Log LOG = LogFactory.getLog(ScheduleService.class);
    private final ObjectFactory objectFactory = new ObjectFactory();

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    public static final class ObjectFactory {
        private final MessageSender sender = new MessageSender();

        public MessageSender getMessageSender() {
            return sender;
        }
    }

    public static final class MessageSender {
        /**
         * This stub only logs the message; the platform's sender delivers it to the scheduler.
         */
        public void send(MessageInfo message) {
            LOG.info("schedule message: {}", message);
        }
    }
}
