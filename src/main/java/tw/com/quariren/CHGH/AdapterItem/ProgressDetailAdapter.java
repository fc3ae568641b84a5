/*
 * Feeds a list view with the progress rows of one subject and lets the user add, view or cancel a
 * reminder for each row. The constructor keeps only the items of the chosen subject and loads the
 * stored notifications once. getView uses those notifications to pick each row's alarm icon and
 * sets a click that opens the popup built by getNotifyPopup. That popup's OK and delete buttons
 * build a GET URL for requestNotify and also insert or delete the matching database row. The
 * fields advNumber and msgNotify carry state between the popup's buttons, the request thread and
 * its UI callback.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tw.com.quariren.CHGH.Activity.ProgressDetailActivity;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;

/**
 * An adapter to get item from list view of progress detail activity.
 */
public class ProgressDetailAdapter extends BaseAdapter {
	/**
	 * Used as context and for runOnUiThread, and its setTransparency, setNoTransparency and
	 * requestUpdateFromServer bracket each reminder popup.
	 */
	private ProgressDetailActivity progressDetailActivity;
	private LayoutInflater layoutInflater;
	/**
	 * Rows shown: only the items whose subject name equals the one given to the constructor, kept
	 * in their input order.
	 */
	private List<ProgressItem> subjectProgressItems;
	/**
	 * Read once in the constructor and not reloaded here, so getView picks the alarm icon from
	 * this snapshot.
	 */
	private List<NotifyItem> notifies;

	/**
	 * Advance count chosen in the open popup, one of "10", "15", "20" or "25". Each getNotifyPopup
	 * call resets it to "10", and the OK handler reads it.
	 */
	private String advNumber = "";
	/**
	 * Reused across requests: a new dialog is created only when none exists yet or the last one is
	 * no longer showing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Written by the request thread and read on the UI thread, which then clears it. Empty means
	 * no STATUS was parsed, and a generic error toast follows.
	 */
	private String msgNotify = "";

	/**
	 * Create a progress detail adapter.
	 * 
	 * @param progressDetailActivity Progress detail activity.
	 * @param allProgressItems List of progress items of all subjects.
	 * @param subjectName Name of subject by which the latest progress of the subject is shown on screen.
	 */
	public ProgressDetailAdapter(ProgressDetailActivity progressDetailActivity, List<ProgressItem> allProgressItems, String subjectName) {
		this.progressDetailActivity = progressDetailActivity;

		DBHelper dbHelper = DBHelper.getInstance(this.progressDetailActivity);
		notifies = dbHelper.getNotifications();

		subjectProgressItems = new ArrayList<ProgressItem>();
		// equals is called on each item's subject name, so every item needs a non-null subject
		// name. If no item matches, the list is empty and getCount returns 0.
		for (ProgressItem item : allProgressItems)
			if (item.getSubjectName().equals(subjectName))
				subjectProgressItems.add(item);

		layoutInflater = LayoutInflater.from(this.progressDetailActivity);
	}	// End of public ProgressDetailAdapter(ProgressDetailActivity progressDetailActivity, List<ProgressItem> allProgressItems, String subjectName)

	@Override
	public int getCount() {
		return subjectProgressItems.size();
	}	// End of public int getCount()

	@Override
	public Object getItem(int position) {
		return subjectProgressItems.get(position);
	}	// End of public Object getItem(int position)

	@Override
	public long getItemId(int position) {
		return position;
	}	// End of public long getItemId(int position)

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflates and looks up the child views only for a new row. A recycled row gets its cached
		// holder back from the tag.
		if (convertView == null) { 
			// Passing parent with attachToRoot false lets the row's layout params resolve while
			// leaving the adding of the row to the list view.
			convertView = layoutInflater.inflate(R.layout.row_progress_detail, parent, false);
			// create new viewHolder
			viewHolder = new ViewHolder();

			viewHolder.imageSetNotify = (ImageView) convertView.findViewById(R.id.imageSetNotify);
			viewHolder.textviewRoomId = (TextView) convertView.findViewById(R.id.textviewRoomId);
			viewHolder.textviewDoctorName = (TextView) convertView.findViewById(R.id.textviewDoctorName);
			viewHolder.textviewCurrentNumber = (TextView) convertView.findViewById(R.id.textviewCurrentNumber);

			convertView.setTag(viewHolder);
		} else { 
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Values are read on every bind because a recycled view may last have shown another
		// position.
		final String roomId = subjectProgressItems.get(position).getSubjectId();
		final String doctorName = subjectProgressItems.get(position).getDoctorName();
		final String currentNumber = subjectProgressItems.get(position).getCurrentNumber();

		// Reset to off first, since a recycled view may still show alarm_on from another row.
		viewHolder.imageSetNotify.setImageResource(R.drawable.alarm_off);
		ProgressItem progressItem = subjectProgressItems.get(position);
		int sizeNotifies = notifies.size();
		for (int i = 0; i < sizeNotifies; i++) {
			NotifyItem notifyItem = notifies.get(i);
			// A match needs both the item id equal to the notification session and the room id
			// equal to its room number. The same session in another room stays off.
			if (progressItem.getId().equals(notifyItem.getSession()) && progressItem.getSubjectId().equals(notifyItem.getRoomNum())) {
				viewHolder.imageSetNotify.setImageResource(R.drawable.alarm_on);
				break;
			}
		}

		// A new listener is made on every bind so that it captures this position's values and
		// replaces the listener left on a recycled view.
		OnClickListener onSetNotifyClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ProgressItem returns "---" when the number is empty but a room exists. Any
				// hyphen is treated as a room not yet open: a toast is shown and no popup opens.
				if (currentNumber.contains("-")) {	// No. "---"
					Toast.makeText(progressDetailActivity, "此診間尚未開診。", Toast.LENGTH_LONG).show();
				} else {
					// When notifications are off, a confirmation popup is shown. There is no
					// return after it, so the reminder popup below still opens in the same click.
					if (!SPUtil.getUseNotification(progressDetailActivity)) {
						LayoutInflater inflater = (LayoutInflater) progressDetailActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewPopupWindow = inflater.inflate(R.layout.popup_confirm_delete, parent, false); 

						// Instantiate a new popup window.
						final PopupWindow popupInfo = new PopupWindow(viewPopupWindow, 1, 1, true);
						popupInfo.setWidth(ListView.LayoutParams.WRAP_CONTENT);
						popupInfo.setHeight(ListView.LayoutParams.WRAP_CONTENT);
						popupInfo.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
						// Must call setBackgroundDrawable() before show().
						popupInfo.setBackgroundDrawable(new BitmapDrawable(progressDetailActivity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
						popupInfo.setAnimationStyle(android.R.style.Animation_InputMethod);

						TextView textviewInfo = (TextView) viewPopupWindow.findViewById(R.id.textviewInfo);
						textviewInfo.setText(Html.fromHtml("推播通知未啟用，是否啟用？"));

						ImageView buttonOK = (ImageView) viewPopupWindow.findViewById(R.id.buttonOK);
						buttonOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only OK turns the preference on; cancel leaves it off.
								SPUtil.setUseNotification(progressDetailActivity, true);
								popupInfo.dismiss();
								Toast.makeText(progressDetailActivity, "推播通知已啟用。", Toast.LENGTH_LONG).show();
							}
						});
						Util.addViewEffect(buttonOK);

						ImageView buttonCancel = (ImageView) viewPopupWindow.findViewById(R.id.buttonCancel);
						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popupInfo.dismiss();
								Toast.makeText(progressDetailActivity, "推播通知未啟用，無法使用推播通知功能。", Toast.LENGTH_LONG).show();
							}
						});
						Util.addViewEffect(buttonCancel);

						popupInfo.showAtLocation(v, Gravity.CENTER, 0, 0);
					}

					// get progressItem of the clicked position
					ProgressItem progressItem = null;
					try {
						// Re-read at click time. If the position is no longer in the list, the
						// caught exception leaves progressItem null and no popup opens.
						progressItem = subjectProgressItems.get(position);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (progressItem != null) {
						// find if clicked item had been set notification 
						NotifyItem foundNotifyItem = null;

						// Reloads from the database rather than using the field, so a reminder
						// added after this adapter was built is found here.
						DBHelper dbHelper = DBHelper.getInstance(progressDetailActivity);
						List<NotifyItem> notifies = dbHelper.getNotifications();
						int sizeNotifies = notifies.size();
						for (int i = 0; i < sizeNotifies; i++) {
							NotifyItem notifyItem = notifies.get(i);
							if (progressItem.getId().equals(notifyItem.getSession()) && progressItem.getSubjectId().equals(notifyItem.getRoomNum())) {
								foundNotifyItem = notifyItem;
								break;
							}
						}

						// A null foundNotifyItem opens the popup in add mode; a found one opens it
						// in view and delete mode.
						PopupWindow popupAddNotify = getNotifyPopup(progressDetailActivity, progressItem, foundNotifyItem);
						popupAddNotify.showAtLocation(parent, Gravity.CENTER, 0, 0);
						// Dims the activity; the popup's dismiss listener undoes this.
						progressDetailActivity.setTransparency();
					}
				}
			}
		};
		viewHolder.imageSetNotify.setOnClickListener(onSetNotifyClick);

		viewHolder.textviewRoomId.setText(roomId);
		viewHolder.textviewDoctorName.setText(doctorName);
		viewHolder.textviewCurrentNumber.setText(currentNumber);

		// When room, doctor and number are all empty, the row is a placeholder: the room and the
		// icon are hidden, while the other two texts stay visible but empty.
		if (roomId.length() == 0 && doctorName.length() == 0 && currentNumber.length() == 0) {
			viewHolder.textviewRoomId.setVisibility(View.INVISIBLE);
			// hide add/view notification image on no-detail items
			viewHolder.imageSetNotify.setVisibility(View.INVISIBLE);
			viewHolder.imageSetNotify.setTag("NONE");
		} else {
			// Both views are made visible again because a recycled view may have been hidden as a
			// placeholder.
			viewHolder.imageSetNotify.setVisibility(View.VISIBLE);
			viewHolder.textviewRoomId.setVisibility(View.VISIBLE);
		}

		return convertView;
	}	// End of public View getView(int position, View convertView, ViewGroup parent)

	/**
	 * Get a popup window which can let user view/add notification.
	 * 
	 * @param context Context activity.
	 * @param progressItem Progress item to be shown on screen.
	 * @param notifyItem Notification item details to be shown on screen.
	 * @return A popup window which can let user view/add notifications.
	 */
	@SuppressLint("InflateParams") 
	private PopupWindow getNotifyPopup(final Context context, final ProgressItem progressItem, final NotifyItem notifyItem) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root gives the popup view no parent layout params, which is why the lint warning
		// is suppressed.
		final View viewPopupWindow = inflater.inflate(R.layout.popup_set_notify, null, false);

		// Instantiate a new popup window.
		final PopupWindow popupNotify = new PopupWindow(viewPopupWindow, 1, 1, true);
		popupNotify.setWidth(ListView.LayoutParams.WRAP_CONTENT);
		popupNotify.setHeight(ListView.LayoutParams.WRAP_CONTENT);
		// Must call setBackgroundDrawable() before show().
		popupNotify.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		popupNotify.setAnimationStyle(android.R.style.Animation_InputMethod);

		// Subject name.
		TextView textviewSubject = (TextView) viewPopupWindow.findViewById(R.id.textviewSubject);
		textviewSubject.setText(progressItem.getSubjectName());

		// Get current date. 
		TextView textviewDate = (TextView) viewPopupWindow.findViewById(R.id.textviewDate);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The date of the moment the popup opens, as yyyy-MM-dd. Add, cancel and the database row
		// all use it as a key.
		final String now = dateFormat.format(Calendar.getInstance().getTime());
		textviewDate.setText(now);

		// Room id.
		TextView textviewRoom = (TextView) viewPopupWindow.findViewById(R.id.textviewRoom);
		// Puts the label and the value on two lines.
		String room = context.getString(R.string.room) + "\n" + progressItem.getSubjectId();
		textviewRoom.setText(room);

		// Doctor name.
		TextView textviewDoctor = (TextView) viewPopupWindow.findViewById(R.id.textviewDoctor);
		String doctor = context.getString(R.string.doctor) + "\n" + progressItem.getDoctorName();
		textviewDoctor.setText(doctor);

		// Current number.
		TextView textviewNumber = (TextView) viewPopupWindow.findViewById(R.id.textviewNumber);
		String number = context.getString(R.string.currentNumber) + "\n" + progressItem.getCurrentNumber();
		textviewNumber.setText(number);

		// registered number
		final EditText editNumberRegistered = (EditText) viewPopupWindow.findViewById(R.id.editNumberRegistered);
		editNumberRegistered.setText("");
		// before number
		final Button adv10 = (Button) viewPopupWindow.findViewById(R.id.adv10);
		final Button adv15 = (Button) viewPopupWindow.findViewById(R.id.adv15);
		final Button adv20 = (Button) viewPopupWindow.findViewById(R.id.adv20);
		final Button adv25 = (Button) viewPopupWindow.findViewById(R.id.adv25);
		// default: 10 before number
		adv10.setSelected(true);
		// Keeps the shared value in step with the button selected by default for each new popup.
		advNumber = "10";
		adv10.setText("10號");
		// Each of the four handlers sets advNumber and leaves only its own button selected, so
		// they act like radio buttons.
		adv10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				advNumber = "10";
				adv10.setSelected(true);
				adv15.setSelected(false);
				adv20.setSelected(false);
				adv25.setSelected(false);
			}
		});
		adv15.setText("15號");
		adv15.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				advNumber = "15";
				adv10.setSelected(false);
				adv15.setSelected(true);
				adv20.setSelected(false);
				adv25.setSelected(false);
			}
		});
		adv20.setText("20號");
		adv20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				advNumber = "20";
				adv10.setSelected(false);
				adv15.setSelected(false);
				adv20.setSelected(true);
				adv25.setSelected(false);
			}
		});
		adv25.setText("25號");
		adv25.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				advNumber = "25";
				adv10.setSelected(false);
				adv15.setSelected(false);
				adv20.setSelected(false);
				adv25.setSelected(true);
			}
		});

		final ImageView buttonOK = (ImageView) viewPopupWindow.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String numberRegistered = editNumberRegistered.getText().toString();
				if (numberRegistered.length() == 0) {
					Toast.makeText(context, "請輸入追蹤看診號。", Toast.LENGTH_LONG).show();
				} else {
					// if there is no registration_id in shared preferences
					String regId = SPUtil.getRegistrationId(context);
					// Without a registration id, no request is sent and the popup stays open.
					if (regId == null || regId.length() == 0) {
						Toast.makeText(context, "無法註冊推播服務！", Toast.LENGTH_LONG).show();
						return;
					} else {
						// A -1 sentinel: if any parse fails, the values from that point on stay -1
						// and the check below rejects them. Negative input is rejected the same
						// way, as is a current number of "---".
						int intCurrentNumber = -1;
						int intNumberRegistered = -1;
						int intAdvNumber = -1;

						// Check whether input string is valid
						try {
							intCurrentNumber = Integer.parseInt(progressItem.getCurrentNumber());
							intNumberRegistered = Integer.parseInt(numberRegistered);
							intAdvNumber = Integer.parseInt(advNumber);
						} catch (Exception e) {
							if (Util.DEBUG) {
								e.printStackTrace();
							}
						}

						if (intCurrentNumber < 0 || intNumberRegistered < 0 || intAdvNumber < 0) {
							Toast.makeText(context, "數字格式有誤！", Toast.LENGTH_LONG).show();
						} else if ((intNumberRegistered - intAdvNumber) <= intCurrentNumber) {
							Toast.makeText(context, "設定的到號通知數值無效！", Toast.LENGTH_LONG).show();
						} else {
							// to add notification on server
							StringBuilder sb = new StringBuilder(Util.GCM_SERVER);
							sb.append("?action=add_notify");
							sb.append("&device_id=" + regId);
							sb.append("&device_type=ANDROID");
							sb.append("&date=" + now);
							sb.append("&session=" + progressItem.getId());
							try {
								sb.append("&dept=" + URLEncoder.encode(progressItem.getSubjectName(), "UTF-8"));
								sb.append("&doctor=" + URLEncoder.encode(progressItem.getDoctorName(), "UTF-8"));
								sb.append("&room_num=" + URLEncoder.encode(progressItem.getSubjectId(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							sb.append("&reg_num=" + numberRegistered);
							sb.append("&before_num=" + advNumber);
							String urlAddNotify = sb.toString();
							// The request runs in the background, and the local insert below runs
							// straight after it without waiting for the server's answer.
							requestNotify(urlAddNotify);

							// to insert notification locally
							DBHelper dbHelper = DBHelper.getInstance(context);
							dbHelper.insertNotification(now, progressItem.getId(), progressItem.getSubjectName(), progressItem.getDoctorName(),
									progressItem.getSubjectId(), numberRegistered, advNumber);

							// Dismissing triggers the dismiss listener, which restores
							// transparency and refreshes.
							popupNotify.dismiss();
						}
					}
				}
			}
		});
		Util.addViewEffect(buttonOK);

		ImageView buttonDelete = (ImageView) viewPopupWindow.findViewById(R.id.buttonDelete);
		buttonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// if there is no registration_id in shared preferences
				String regId = SPUtil.getRegistrationId(context);
				if (regId == null || regId.length() == 0) {
					Toast.makeText(context, "無法註冊推播服務！", Toast.LENGTH_LONG).show();
					return;
				} else {
					// to delete notification on server
					StringBuilder sb = new StringBuilder(Util.GCM_SERVER);
					sb.append("?action=cancel_notify");
					sb.append("&device_id=" + regId);
					sb.append("&date=" + now);
					sb.append("&session=" + progressItem.getId());
					try {
						sb.append("&room_num=" + URLEncoder.encode(progressItem.getSubjectId(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String urlDeleteNotify = sb.toString();
					requestNotify(urlDeleteNotify);

					// to delete notification in database
					DBHelper dbHelper = DBHelper.getInstance(context);
					// Removes the local row by the same date, session and room keys that the
					// cancel request sends.
					dbHelper.deleteNotification(now, progressItem.getId(), progressItem.getSubjectId());

					popupNotify.dismiss();
				}
			}
		});
		Util.addViewEffect(buttonDelete);

		ImageView buttonCancel = (ImageView) viewPopupWindow.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupNotify.dismiss();
			}
		});
		Util.addViewEffect(buttonCancel);

		// Add mode shows OK only. View mode fills in the stored values, locks every input and
		// shows only delete.
		if (notifyItem == null) {
			buttonOK.setVisibility(View.VISIBLE);
			buttonDelete.setVisibility(View.GONE);
		} else {
			editNumberRegistered.setText(notifyItem.getRegNum());
			editNumberRegistered.setEnabled(false);
			// If the stored value is none of the four, the default selection of 10 stays.
			String adv = notifyItem.getBeforeNum();
			if (adv.equals("10")) {
				adv10.setSelected(true);
				adv15.setSelected(false);
				adv20.setSelected(false);
				adv25.setSelected(false);
			} else if (adv.equals("15")) {
				adv10.setSelected(false);
				adv15.setSelected(true);
				adv20.setSelected(false);
				adv25.setSelected(false);
			} else if (adv.equals("20")) {
				adv10.setSelected(false);
				adv15.setSelected(false);
				adv20.setSelected(true);
				adv25.setSelected(false);
			} else if (adv.equals("25")) {
				adv10.setSelected(false);
				adv15.setSelected(false);
				adv20.setSelected(false);
				adv25.setSelected(true);
			}
			adv10.setEnabled(false);
			adv15.setEnabled(false);
			adv20.setEnabled(false);
			adv25.setEnabled(false);
			buttonOK.setVisibility(View.GONE);
			buttonDelete.setVisibility(View.VISIBLE);
		}

		// Set default transparency on dismissing dialog.
		popupNotify.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				progressDetailActivity.setNoTransparency();
				progressDetailActivity.requestUpdateFromServer();
			}
		});

		return popupNotify;
	}	// End of private PopupWindow getNotifyPopup(Context context, ProgressItem progressItem, NotifyItem notifyItem)

	/**
	 * To send http request to set/cancel notification on server.
	 * 
	 * @param urlNotify Url of action to set/cancel notification on server.
	 */
	private void requestNotify(final String urlNotify) {
		// The dialog is shown only while the activity is not finishing. The request itself is sent
		// either way.
		if (!progressDetailActivity.isFinishing()) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(progressDetailActivity, "", progressDetailActivity.getString(R.string.loading), true);
			} else if (!progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(progressDetailActivity, "", progressDetailActivity.getString(R.string.loading), true);
			}
		}

		// Send the notification request on background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlNotify);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

					// Only a 200 response is read. Any other code leaves msgNotify empty, and the
					// generic error toast is shown.
					if (conn.getResponseCode() == 200) {
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String output = "";
						String line = null;
						// Joins the lines without separators, which is enough to parse one JSON
						// object.
						while ((line = br.readLine()) != null) {
							output += line;
						}
						br.close();

						JSONObject jsonObj = new JSONObject(output);

						// Without STATUS, msgNotify is left unset.
						if (!jsonObj.isNull("STATUS")) {
							String action;
							// Picks the action word from the URL: "add_notify" means add, and
							// anything else means cancel.
							if (urlNotify.contains("add_notify")) {
								action = "加入";
							} else {
								action = "刪除";
							}

							// "00" means success. Otherwise SERVICE_MESSAGE is appended when the
							// server sends one.
							if (jsonObj.getString("STATUS").equals("00")) {
								msgNotify = "成功" + action + "到號提醒通知。";
							} else if (!jsonObj.isNull("SERVICE_MESSAGE")) {
								msgNotify = "無法" + action + "到號提醒通知：" + jsonObj.getString("SERVICE_MESSAGE");
							} else {
								msgNotify = "無法" + action + "到號提醒通知。";
							}
						}
					}

					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Dismiss the progress dialog and show the result on UI thread
				progressDetailActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						if (msgNotify == null || msgNotify.length() == 0) {
							msgNotify = "伺服器回應錯誤。";
						}
						Toast.makeText(progressDetailActivity, msgNotify, Toast.LENGTH_LONG).show();
						// Cleared so that the next request starts out empty.
						msgNotify = "";
					}
				});
			}
		}).start();
	}	// End of private void requestNotify(String urlNotify)

	// element of items
	static class ViewHolder {
		/**
		 * Holds the child views found once per inflated row, so getView avoids repeating
		 * findViewById on recycled rows.
		 */
		ImageView imageSetNotify;
		TextView textviewRoomId;
		TextView textviewDoctorName;
		TextView textviewCurrentNumber;
    }	// End of static class ViewHolder
}	// End of public class ProgressDetailAdapter extends BaseAdapter
