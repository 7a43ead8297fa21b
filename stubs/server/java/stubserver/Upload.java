// Server stand-in: one file part of a multipart request.
package stubserver;

public class Upload {
    public final String filename;
    public final String contentType;
    public final byte[] bytes;

    Upload(String filename, String contentType, byte[] bytes) {
        this.filename = filename;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
