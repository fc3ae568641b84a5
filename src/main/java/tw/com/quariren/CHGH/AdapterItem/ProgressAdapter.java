/*
 * Shows one row per distinct subject name taken from a list of ProgressItem entries, sorted in
 * Taiwan-locale collation order. The constructor builds its own list, so the caller's list keeps
 * its order and contents. getItem returns the first item seen for each subject. Each row shows
 * only the subject name in the row_progress layout, and views are recycled through a ViewHolder in
 * the tag.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import tw.com.quariren.CHGH.R;

@SuppressLint("InflateParams")
public class ProgressAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProgressItem> subjectItems;

    private LayoutInflater layoutInflater;

    public ProgressAdapter(Context cxt, ArrayList<ProgressItem> items){
        this.context = cxt;

        this.subjectItems = new ArrayList<>();
        // Keeps the first item for each subject name by checking it against every item kept so
        // far, so the cost grows with the square of the input size; for names A, B, A the result
        // is A, B. Each subject name must be non-null, since equals is called on it.
        for (ProgressItem item : items) {
            boolean isExisted = false;
            for(ProgressItem subjectItem : this.subjectItems) {
                if (item.getSubjectName().equals(subjectItem.getSubjectName())) {
                    isExisted =  true;
                }
            }

            if (!isExisted) {
                this.subjectItems.add(item);
            }
        }

        // The collator compares names by locale rules instead of raw char values, and the sort is
        // stable.
        final Collator twCollator = Collator.getInstance(Locale.TAIWAN);
        Collections.sort(subjectItems, new Comparator<ProgressItem>() {
            @Override
            public int compare(ProgressItem item1, ProgressItem item2) {
                String subject1 = item1.getSubjectName();
                String subject2 = item2.getSubjectName();
                return twCollator.compare(subject1, subject2);
            }
        });


        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.subjectItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.subjectItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            // Inflating with a null parent and attachToRoot set to false returns the row view
            // itself; the lint warning about the null parent is suppressed on the class.
            view = this.layoutInflater.inflate(R.layout.row_progress, null, false);

            viewHolder = new ViewHolder();
            viewHolder.textviewName = (TextView)view.findViewById(R.id.textviewName);
            viewHolder.buttonShowDetail = (ImageView) view.findViewById(R.id.buttonShowDetail);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.textviewName.setText(this.subjectItems.get(position).getSubjectName());

        return view;
    }


    static class ViewHolder {
        TextView textviewName;
        ImageView buttonShowDetail;
    }
}
