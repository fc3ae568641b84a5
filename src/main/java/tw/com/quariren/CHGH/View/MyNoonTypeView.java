/*
 * Shows two texts side by side in a layout inflated from my_noon_type_view: a session value that
 * starts as "--" and a label that starts as "診". setNoonString replaces both together.
 */
package tw.com.quariren.CHGH.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.quariren.CHGH.R;

public class MyNoonTypeView extends RelativeLayout {
	private TextView textviewNoon;
	private TextView textviewNoonStr;
	
	private View view;
	private Context context;

	public MyNoonTypeView(Context context) {
		super(context);
	}

	public MyNoonTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.my_noon_type_view, this);
		this.setWillNotDraw(false);
		
		initUI();
	}
	
	private void initUI() {
		textviewNoon = (TextView)view.findViewById(R.id.textviewNoon);
		textviewNoon.setText("--");
		textviewNoonStr = (TextView)view.findViewById(R.id.textviewNoonStr);
		textviewNoonStr.setText("診");
	}

	/**
	 * Overwrites both texts at once. The text views are looked up only in the AttributeSet
	 * constructor, so this relies on the view having been built from XML.
	 */
	public void setNoonString(String noon, String noonStr) {
		textviewNoon.setText(noon);
		textviewNoonStr.setText(noonStr);
	}
	
}
