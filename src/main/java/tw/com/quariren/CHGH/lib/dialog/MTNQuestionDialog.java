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

// 顯示一般單一問題的 dialog (例如：是否訂閱事件、是否緊急呼叫)
// 點擊回傳 - 確定、取消
// 目前使用 customized dialog style (CornerDialog) 實作
public class MTNQuestionDialog implements MTNDialog {
    // 用來呼叫 dialog 的 context
    private Context context;

    private Dialog dialog;

    public MTNQuestionDialog(Context c) {
        this.context = c;
    }

    /**
     *
     * @param dialog_type
     * @param title 標題
     * @param content 內容
     * @param dialog_listener 確定 | 取消 檢查
     */
    public void show(int dialog_type, String title, String content, final MTNDialogListener dialog_listener) {
        // get view from an `xml` file
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mtn_question, null);

        // required
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_dialog);
        // button done and cancel are required too

        // not required
        TextView title_text = (TextView) view.findViewById(R.id.text_title);
        TextView content_text = (TextView) view.findViewById(R.id.text_content);
        Button cancel_btn = (Button) view.findViewById(R.id.button_cancel);
        Button done_btn = (Button) view.findViewById(R.id.button_done);


        // use custom style `CornerDialog`
        dialog = new Dialog(context, R.style.CornerDialog);

        // Attached before the width is set. 300 dp at density 2.0 gives 600 px.
        dialog.setContentView(view);

        // 顯示固定寬度
        // 先將 dp 值轉為 px 值 (TypedValue)
        int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH, context.getResources().getDisplayMetrics());
        // 設置顯示模式寬高
        contentLayout.getLayoutParams().width = dips;


        // 空值檢查
        if (title == null) {
            // Title and content may each be null; a null value hides that view.
            title_text.setVisibility(View.GONE);
        } else {
            title_text.setText(title);
        }

        if (content == null) {
            content_text.setVisibility(View.GONE);
        } else {
            content_text.setText(content);
        }


        // Both buttons send null data, so only the button code tells them apart. A null listener
        // is allowed here.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_listener != null)
                    dialog_listener.onDialogButtonClicked(CANCEL_BUTTON, null);

                // Cancel event, should hide dialog here
                dialog.dismiss();
            }

        });

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_listener != null)
                    dialog_listener.onDialogButtonClicked(OK_BUTTON, null);
                // The listener runs before dismiss, while the dialog is still showing.
                dialog.dismiss();
            }

        });

        // Outside touches are ignored, but the back key closes the dialog without calling the
        // listener.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
