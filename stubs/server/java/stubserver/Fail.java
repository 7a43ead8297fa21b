package stubserver;

/** Stand-in server: thrown by a handler to answer {"code":code,"msg":msg,"data":null}. */
public class Fail extends RuntimeException {
    public final int code;

    public Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
