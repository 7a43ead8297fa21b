// Server stand-in: thrown by a handler to answer {"code":code,"msg":msg,"data":null}.
package stubserver;

public class Fail extends RuntimeException {
    public final int code;

    public Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
