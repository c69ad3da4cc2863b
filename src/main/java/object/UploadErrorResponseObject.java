package object;

/**
 * Body of a failed API call: {"status": code, "msg": text}.
 */
public class UploadErrorResponseObject {
    private int status;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}
