/*
 * Shared int constants for the dialog classes: button codes reported to listeners, a default width
 * in dp, and dialog type codes.
 */
package tw.com.quariren.CHGH.lib.dialog;

// 自定義的 interface
public interface MTNDialog {
    // 點擊回傳 - 確定、取消、取消基礎功能以外的
    final int OK_BUTTON                 = 100;
    final int CANCEL_BUTTON             = 200;
    final int FB_SHARE_BUTTON           = 300;

    // 顯示默認寬度
    final int DEFAULT_WIDTH             = 300;

    // dialog type
    final int DIALOG_TYPE_INFO          = 20;
    final int DIALOG_TYPE_ERROR         = 30;
    final int DIALOG_TYPE_WARNING       = 40;
}
