package tw.com.quariren.CHGH.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tw.com.quariren.CHGH.R;

// 顯示聲明的 dialog (例如:服務條款,隱私權聲明)
// 僅有回傳 - 確定、取消
// 目前使用 customized dialog style (CornerDialog) 實作
public class MTNStatementDialog implements MTNDialog {
    // 用來呼叫 dialog 的 activity as context
    private Activity context;
    private Dialog dialog;

    /**
     * Requires an Activity because its window manager is read to size the scroll area.
     */
    public MTNStatementDialog(Activity activity) {
        this.context = activity;
    }

    /**
     *
     * @param dialog_type
     * @param title
     * @param content
     * @param dialog_listener
     */
    public void show(int dialog_type, String title, String content, final MTNDialogListener dialog_listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mtn_statement, null);

        // required
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_dialog);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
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

        // 根據螢幕解析度調整高度
        DisplayMetrics dm = new DisplayMetrics();
        // The scroll area height is 70% of the screen height in pixels, e.g. 1920 px gives 1344
        // px, with fractions cut off.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int scrollviewHeight = (int) (screenHeight * 0.7);
        scrollView.getLayoutParams().height = scrollviewHeight;

        // 空值檢查
        if (title == null) {
            title_text.setVisibility(View.GONE);
        } else {
            title_text.setText(title);
        }

        // Content is parsed as HTML, so plain newlines become spaces; use <br> tags for line
        // breaks.
        if (content == null) {
            content_text.setVisibility(View.GONE);
        } else {
            // use Html parser, as the content is in rich text style
            content_text.setText(Html.fromHtml(content));
        }

        // The listener is optional. Both buttons send null data, so only the button code differs.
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

                // should hide dialog here
                dialog.dismiss();
            }

        });

        // Outside touches are ignored, but the back key closes the dialog without a callback.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
