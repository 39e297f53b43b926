// Stand-in for Bmob's SDK: the error handed to listeners when a call fails.
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    private static final long serialVersionUID = 1L;

    public BmobException(String message) {
        super(message);
    }
}
