// Stand-in for the platform: gives loggers that print "LEVEL Class - message" to stderr, filling {} in order.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new StderrLog(type.getSimpleName());
    }

    static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String msg) {
            print("INFO", msg);
        }

        @Override
        public void info(String msg, Object... args) {
            print("INFO", format(msg, args));
        }

        /**
         * Debug lines are always printed here, since this stub has no level threshold, unlike a
         * platform logger, which filters by its configured level.
         */
        @Override
        public void debug(String msg, Object... args) {
            print("DEBUG", format(msg, args));
        }

        @Override
        public void error(Throwable t) {
            print("ERROR", String.valueOf(t));
        }

        @Override
        public void error(String msg, Throwable t) {
            print("ERROR", msg + " " + t);
        }

        @Override
        public void error(String msg, Object... args) {
            print("ERROR", format(msg, args));
        }

        private void print(String level, String text) {
            System.err.println(level + " " + name + " - " + text);
        }

        static String format(String msg, Object... args) {
            if (args == null || args.length == 0) {
                return msg;
            }
            StringBuilder sb = new StringBuilder();
            int used = 0;
            int from = 0;
            int at = msg.indexOf("{}");
            while (at >= 0 && used < args.length) {
                sb.append(msg, from, at).append(args[used++]);
                from = at + 2;
                at = msg.indexOf("{}", from);
            }
            sb.append(msg.substring(from));
            if (used < args.length && args[args.length - 1] instanceof Throwable) {
                sb.append(' ').append(args[args.length - 1]);
            }
            return sb.toString();
        }
    }
}
