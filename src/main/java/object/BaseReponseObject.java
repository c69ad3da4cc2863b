/*
 * Shared response fields: getErrorMessage and getErrorCode read message and status, while code and
 * msg have getters but no setters and, being public, are assigned directly.
 */
package object;

public class BaseReponseObject {
    public String message;
    public int status;
    public int code;
    public String msg;

    public String getErrorMessage() {
        return message;
    }

    public int getErrorCode() {
        return status;
    }

    public void setErrorCode(int errorCode) {
        this.status = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.message = errorMessage;
    }

    public  int getCode() {
        return code;
    }

    public  String getMsg() {
        return msg;
    }

}
