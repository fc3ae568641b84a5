package tw.com.quariren.CHGH.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quariren.CHGH.R;

// 顯示訊息的 dialog (例如：設定完成)
// 僅有回傳 - 確定
// 目前使用 customized dialog style (CornerDialog) 實作
public class MTNMessageDialog implements MTNDialog {
    // 用來呼叫 dialog 的 context
    private Context context;
    private Dialog dialog;

    public MTNMessageDialog(Context c) {
        this.context = c;
    }

    /**
     *
     * @param dialog_type
     * @param title
     * @param content
     * @param dialog_listener
     */
    public void show(int dialog_type, String title, String content, final MTNDialogListener dialog_listener) {
        // Shows a message with one done button. The listener is optional and gets OK with null
        // data.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mtn_message, null);

        // required
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_dialog);
        // button done is required too

        // not required
        TextView title_text = (TextView) view.findViewById(R.id.text_title);
        TextView content_text = (TextView) view.findViewById(R.id.text_content);
        Button done_btn = (Button) view.findViewById(R.id.button_done);

        // use custom style `CornerDialog`
        dialog = new Dialog(context, R.style.CornerDialog);

        // Attached before the width is set. 300 dp at density 3.0 gives 900 px.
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

        if (content == null) {
            // A null content hides the view.
            content_text.setVisibility(View.GONE);
        } else {
            content_text.setText(content);
        }

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes.
                if (dialog_listener != null)
                    dialog_listener.onDialogButtonClicked(OK_BUTTON, null);

                // should hide dialog here
                dialog.dismiss();
            }

        });

        // The back key closes it without a callback.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
