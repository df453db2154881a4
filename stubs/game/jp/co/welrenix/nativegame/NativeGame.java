/*
 * Stand-in for the native game library ("native-lib"), which is the game itself and is not here;
 * it is not the game. robolectric.properties instruments jp.co.welrenix.battlecats, so that
 * System.loadLibrary does nothing, and names the shadows beside this class, which take the place
 * of the `native` methods: each records its call with its arguments, in order, and answers as the
 * game would. A run or a test reads what the game was told from here.
 */
package jp.co.welrenix.nativegame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeGame {
    /**
     * One native call: the method's name and its arguments as they were passed.
     */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                text.append(i > 0 ? ", " : "");
                if (arg instanceof ByteBuffer) {
                    text.append(((ByteBuffer) arg).capacity()).append(" bytes");
                } else if (arg instanceof Object[]) {
                    text.append(Arrays.deepToString((Object[]) arg));
                } else if (arg instanceof int[]) {
                    text.append(Arrays.toString((int[]) arg));
                } else if (arg instanceof String) {
                    text.append('"').append(arg).append('"');
                } else {
                    text.append(arg);
                }
            }
            return text.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private NativeGame() {
    }

    static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /**
     * Every call since the last clear, in the order the game received them.
     */
    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /**
     * The calls of one native method, in order.
     */
    public static synchronized List<Call> calls(String name) {
        List<Call> named = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                named.add(call);
            }
        }
        return named;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
