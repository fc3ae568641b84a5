/*
 * Shows a CornerDialog with three text fields for the old, new and repeated new password. Done
 * collects the three field texts into a map under the three key constants and passes it to the
 * listener with OK_BUTTON; Cancel passes CANCEL_BUTTON and null. Each button dismisses after the
 * listener returns. Nothing is compared or checked here, so handling mismatched or empty fields is
 * left to the listener.
 */
package tw.com.quariren.CHGH.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import tw.com.quariren.CHGH.R;

// 顯示重設密碼 dialog (欄位：舊密碼、新密碼、重複新密碼)
// 點擊回傳 - 確定、取消
// 目前使用 customized dialog style (CornerDialog) 實作
public class MTNResetPasswordDialog implements MTNDialog {

    /**
     * Map keys for the listener's result; the three values are distinct, so each map holds three
     * entries.
     */
    public static final String OLD_PASSWORD_TEXT                    = "OLD_PW_TEXT";

    public static final String NEW_PASSWORD_TEXT                    = "NEW_PW_TEXT";

    public static final String NEW_PASSWORD_CONFIRM_TEXT            = "OLD_PW_CONFIRM_TEXT";

    // 用來呼叫 dialog 的 context
    private Context context;
    /**
     * Replaced on each show; the click handlers dismiss whatever dialog this field holds when
     * clicked.
     */
    private Dialog dialog;

    public MTNResetPasswordDialog(Context c) {
        this.context = c;
    }


    /**
     * dialog_listener must be non-null: both buttons call it directly.
     */
    public void show(int dialog_type, String title, String subtitle, final MTNDialogListener<Map<String, String>> dialog_listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mtn_reset_password, null);

        // required
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_dialog);
        // button done and cancel are required too

        // not required
        TextView title_text = (TextView) view.findViewById(R.id.text_title);
        TextView subtitle_text = (TextView) view.findViewById(R.id.text_subtitle);
        final EditText oldpw_edit = (EditText) view.findViewById(R.id.edit_oldpw);
        final EditText newpw_edit = (EditText) view.findViewById(R.id.edit_newpw);
        final EditText checkpw_edit = (EditText) view.findViewById(R.id.edit_checkpw);
        Button cancel_btn = (Button) view.findViewById(R.id.button_cancel);
        Button done_btn = (Button) view.findViewById(R.id.button_done);

        // use custom style `CornerDialog`
        dialog = new Dialog(context, R.style.CornerDialog);

        dialog.setContentView(view);

        // 顯示固定寬度
        // 先將 dp 值轉為 px 值 (TypedValue)
        int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH, context.getResources().getDisplayMetrics());
        // 設置顯示模式寬高
        contentLayout.getLayoutParams().width = dips;

        // 空值檢查
        if (title == null) {
            title_text.setVisibility(View.GONE);
        } else {
            title_text.setText(title);
        }

        if (subtitle == null) {
            subtitle_text.setVisibility(View.GONE);
        } else {
            subtitle_text.setText(subtitle);
        }



        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new map per click, built from the fields' current text; untouched fields give
                // empty strings.
                Map<String, String> map = new HashMap<>();
                map.put(OLD_PASSWORD_TEXT, oldpw_edit.getText().toString());
                map.put(NEW_PASSWORD_TEXT, newpw_edit.getText().toString());
                map.put(NEW_PASSWORD_CONFIRM_TEXT, checkpw_edit.getText().toString());

                // The listener runs before dismiss, while the dialog is still showing.
                dialog_listener.onDialogButtonClicked(OK_BUTTON, map);

                dialog.dismiss();
            }

        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel passes null rather than the typed text.
                dialog_listener.onDialogButtonClicked(CANCEL_BUTTON, null);
                // Cancel event, should hide dialog here
                dialog.dismiss();
            }

        });

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

}
