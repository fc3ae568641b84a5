package tw.com.quariren.CHGH.lib.dialog;

// 自訂 listener
public abstract class MTNDialogListener<T> {
    /**
     * 按鈕事件 (確定、取消)
     * @param button_type
     * @param e
     */
    public abstract void onDialogButtonClicked(int button_type, T e);

}
