package tw.com.quariren.CHGH.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quariren.CHGH.R;

// 顯示一欄輸入的 dialog (例如：輸入電子郵件、身分證號)
// 點擊回傳 - 確定、取消
// 目前使用 customized dialog style (CornerDialog) 實作
public class MTNInputDialog implements MTNDialog {
    // 用來呼叫 dialog 的 context
    private Context context;
    private Dialog dialog;

    public MTNInputDialog(Context c) {
        this.context = c;
    }


    /**
     *
     * @param dialog_type
     * @param title
     * @param subtitle
     * @param defaultText
     * @param dialog_listener
     */
    public void show(int dialog_type, String title, String subtitle, String defaultText, final MTNDialogListener<String> dialog_listener) {
        // Uses plain text input. Use the other overload to ask for numbers or a phone number.
        this.show(dialog_type, title, subtitle, defaultText, InputType.TYPE_CLASS_TEXT, dialog_listener);
    }

    /**
     *
     * @param dialog_type DIALOG_TYPE_INFO | DIALOG_TYPE_ERROR (not done)
     * @param title 標題
     * @param subtitle 說明文字
     * @param defaultText 輸入欄位預設文字 (可 null)
     * @param inputType {@link InputType} 限制其他輸入格式 (`TYPE_CLASS_TEXT`, `TYPE_CLASS_NUMBER`, `TYPE_CLASS_PHONE`, ...)
     * @param dialog_listener 對話盒確認或取消按鈕事件
     */
    public void show(int dialog_type, String title, String subtitle, String defaultText, int inputType, final MTNDialogListener<String> dialog_listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mtn_input, null);

        // required
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_dialog);
        // button done and cancel are required too

        // not required
        TextView title_text = (TextView) view.findViewById(R.id.text_title);
        TextView subtitle_text = (TextView) view.findViewById(R.id.text_subtitle);
        final EditText field_edit = (EditText) view.findViewById(R.id.edit_field);
        Button cancel_btn = (Button) view.findViewById(R.id.button_cancel);
        Button done_btn = (Button) view.findViewById(R.id.button_done);

        // use custom style `CornerDialog`
        dialog = new Dialog(context, R.style.CornerDialog);

        // The content is attached before its width is set. The width is DEFAULT_WIDTH dp in
        // pixels, e.g. 300 dp at density 2.0 is 600 px, with fractions cut off by the int cast.
        dialog.setContentView(view);

        // 顯示固定寬度
        // 先將 dp 值轉為 px 值 (TypedValue)
        int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH, context.getResources().getDisplayMetrics());
        // 設置顯示模式寬高
        contentLayout.getLayoutParams().width = dips;

        // 空值檢查
        if (title == null) {
            // A null title hides the view; an empty string keeps it in the layout.
            title_text.setVisibility(View.GONE);
        } else {
            title_text.setText(title);
        }

        if (subtitle == null) {
            subtitle_text.setVisibility(View.GONE);
        } else {
            subtitle_text.setText(subtitle);
        }

        // 如果有預設文字
        if (defaultText != null) {
            // With a null default the field keeps whatever text the layout gives it.
            field_edit.setText(defaultText);
        }

        // 預設為 text
        field_edit.setInputType(inputType);

        // dialog_listener is called without a null check, so it must not be null. OK returns the
        // text as typed, which may be empty.
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_listener.onDialogButtonClicked(OK_BUTTON, field_edit.getText().toString());
                // The listener runs before dismiss, so the dialog is still showing during the
                // callback.
                dialog.dismiss();
            }

        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always returns null, never the typed text.
                dialog_listener.onDialogButtonClicked(CANCEL_BUTTON, null);
                // Cancel event, should hide dialog here
                dialog.dismiss();
            }

        });

        // Touching outside does nothing, but the back key still cancels without calling the
        // listener.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // especially for edit text, request focus here
        field_edit.requestFocus();
    }
}
