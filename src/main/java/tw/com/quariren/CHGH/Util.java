/*
 * Static helpers shared by the app's screens: calls to the hospital's registration and
 * prescription SOAP web services, a CSV fetch for clinic progress, dialogs and overlay windows,
 * touch feedback, sliding-menu navigation, and date and string formatting. Each web-service helper
 * follows one path: it builds a SoapObject named by NAMESPACE plus a method name, wraps it in a
 * .NET-style SOAP 1.1 envelope, posts it through HttpTransportSE to REG_URL or PRES_URL, takes the
 * primitive string response and, for most methods, parses it as a JSON array into item objects.
 * Failures are printed rather than thrown, so callers get an empty list, an empty string or a
 * fixed message. The static URL fields are fixed at class load, and the DEBUG flag gates
 * raw-response logging. The network helpers block the calling thread, so they belong off the UI
 * thread; the dialog helpers run their Runnable callbacks on new threads after dismissing.
 */
package tw.com.quariren.CHGH;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.TimePicker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.com.quariren.CHGH.Activity.FavoriteActivity;
import tw.com.quariren.CHGH.Activity.InsPresActivity;
import tw.com.quariren.CHGH.Activity.InsRegActivity;
import tw.com.quariren.CHGH.Activity.MapActivity;
import tw.com.quariren.CHGH.Activity.MedNotifyActivity;
import tw.com.quariren.CHGH.Activity.PresActivity;
import tw.com.quariren.CHGH.Activity.ProgressActivity;
import tw.com.quariren.CHGH.Activity.QueryPresActivity;
import tw.com.quariren.CHGH.Activity.QueryRegActivity;
import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.AdapterItem.InsRegCalItem;
import tw.com.quariren.CHGH.AdapterItem.InsRegItem;
import tw.com.quariren.CHGH.AdapterItem.PresItem;
import tw.com.quariren.CHGH.AdapterItem.ProgressItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresADRItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresDetailItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresDrugItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresMedicationItem;
import tw.com.quariren.CHGH.AdapterItem.QueryRegDetailItem;
import tw.com.quariren.CHGH.Interface.DrugSelectInterface;
import tw.com.quariren.CHGH.Storage.DBHelper;

/**
 * Final and made only of static members. The lint suppression covers inflating layouts with a null
 * parent, which getPopupHint, showSystemWindowDialog and showSystemWindowDrugNotificationDialog
 * do.
 */
@SuppressLint("InflateParams")
public final class Util {

	/**
	 * Public and mutable. When true, the web-service helpers log each raw response and a note
	 * whenever the response came back empty.
	 */
	public static boolean DEBUG = false;

	public static final String TAG = "===CHGH===";
	/**
	 * Resolved once at class load through onServer. getGCMServerAddress always hands back this
	 * value.
	 */
	private static final String NOTIFY_SERVER_ADDRESS = onServer("http://203.0.113.9:38390/NotifyAP/notify");
	/**
	 * A separate non-final copy. Reassigning it later does not change NOTIFY_SERVER_ADDRESS or
	 * what getGCMServerAddress returns.
	 */
	public static String GCM_SERVER = NOTIFY_SERVER_ADDRESS;

	/**
	 * Full opacity. setNoTransparency uses it to undo the dimmed state that setTransparency sets
	 * with ALPHA_VAL.
	 */
	private static final float ALPHA_NONE = 1.0f;
	private static final float ALPHA_VAL = 0.2f;
	/**
	 * Milliseconds. TIMEOUT bounds both the connect and read phases of the CSV download in
	 * getProgressItems. WS_TIMEOUT is passed to HttpTransportSE by every SOAP helper except
	 * getInsRegItemsByType, which uses the transport's default.
	 */
	private static final int TIMEOUT = 10000;
	private static final int WS_TIMEOUT = 7000;

	public static final int UPDATE_INTERVAL = 300000;
	public static final int SPLASH_TIME = 5000;

	public static final String BLE_CHANNEL_ID = "CHGH_BLE_NOTIFICATION";
	public static final String GCM_CHANNEL_ID = "CHGH_GCM_NOTIFICATION";

	/**
	 * Passed through onServer like the other hospital URLs, so a chgh.server override also
	 * redirects drug pictures.
	 */
	public static final String DRUG_PIC_URL = onServer("https://services.hospital.example/mb/images/med_photo/");
	public static final String DRUG_PIC_EXT = ".jpg";

	/**
	 * Static fields initialise in textual order, so DOMAIN must come before PRO_HOST, DEV_HOST,
	 * QUESTIONNAIRE_URL and EVENTS_URL, which each append a path to it.
	 */
	public static String DOMAIN = onServer("https://services.hospital.example");
	public static String PRO_HOST = DOMAIN + "/webapp_2";
	public static String DEV_HOST = DOMAIN + "/webapp_test";
	/**
	 * Defaults to the production path. REG_URL and PRES_URL copy HOST's value during class
	 * initialisation, so reassigning HOST or DOMAIN afterwards does not move the web-service
	 * calls.
	 */
	public static String HOST = PRO_HOST;

	public static String PROGRESS_URL = onServer("http://services.hospital.example/OpdQuery/Look.csv");
	public static String QUESTIONNAIRE_URL = DOMAIN + "/questionnaire.html";
	public static String EVENTS_URL = DOMAIN + "/events.json";
	/**
	 * REG_URL serves the registration calls and also the chronic-prescription calls
	 * (queryPresLastDate, insertPres, queryPres, deletePres). PRES_URL serves the visit list, ADR,
	 * medication and drug-information calls.
	 */
	private static final String REG_URL = HOST + "/regws.asmx";
	private static final String REG_URL_DEV = DEV_HOST + "/regws.asmx";
	private static final String PRES_URL = HOST + "/patientdrugqry.asmx";
	private static final String PRES_URL_DEV = DEV_HOST + "/patientdrugqry.asmx";
	/**
	 * Each helper prefixes this to its method name to build the SOAPAction header, which is the
	 * form ASMX services expect.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * 4 KiB. Used both as the buffer size of the wrapping streams and as the chunk size copyStream
	 * reads per pass.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * The system property chgh.server (e.g. http://127.0.0.1:8080), when set, points a hospital
	 * URL at that server instead of the host written here.
	 */
	private static String onServer(String url) {
		// Read only while the static fields are being initialised, so setting the property after
		// the class has loaded changes nothing.
		String server = System.getProperty("chgh.server");
		// The regex matches the scheme and the host part up to the first slash, and the path is
		// kept. DOMAIN + "/webapp_2", for example, becomes the property value + "/webapp_2". The
		// property is used as a replaceFirst replacement string, so any '$' or '\' in it is
		// treated as a group reference or escape.
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	/**
	 * Selects whether getInsRegItemsByType asks for the department list or the doctor list, and
	 * which JSON keys it reads back.
	 */
	public enum ACTION_TYPE {
		SUBJECT("SUBJECT"), DOCTOR("DOCTOR");

		private String value;

		private ACTION_TYPE(String val) {
			this.value = val;
		}

		public String getValue() {
			return value;
		}
	}

	public enum DIAG_TYPE {
		NORMAL("0"), CLOSED("1"), SUBSTITUTE("2");

		private String value;

		private DIAG_TYPE(String val) {
			this.value = val;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Its codes "0", "1" and "2" are the same ones getNoonTypeStr turns into morning, afternoon
	 * and night labels.
	 */
	public enum NOON_TYPE {
		MORNING("0"), AFTERNOON("1"), NIGHT("2");

		private String value;

		private NOON_TYPE(String val) {
			this.value = val;
		}

		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Opens a connection with a 5-second connect timeout, connects, then disconnects without
	 * reading. The same address is returned whether the probe succeeds or throws; a failure only
	 * prints a stack trace. The probe runs on the calling thread.
	 */
	public static String getGCMServerAddress() {
		try {
			URL url;
			url = new URL (NOTIFY_SERVER_ADDRESS);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(5 * 1000);
			urlConnection.connect();
			urlConnection.disconnect();
			return NOTIFY_SERVER_ADDRESS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return NOTIFY_SERVER_ADDRESS;
	}

	/**
	 * Maps a numeric result code from the registration service to a Chinese message. Codes not
	 * listed give an empty string. Non-numeric input throws NumberFormatException, which
	 * insertReg's catch absorbs, leaving its message empty.
	 */
	private static String getErrorMessage(String errorNum) {
		int errorNo = Integer.parseInt(errorNum);
		String msg = "";
		switch (errorNo) {
		case -1:
			msg = "刪除失敗";
			break;
		case 990:
			msg = "資料更新失敗";
			break;
		case 992:
			msg = "無法網路掛號,請臨櫃辦理";
			break;
		case 993:
			msg = "目前時間不可預約當日門診";
			break;
		case 994:
			msg = "查無門診排班資料";
			break;
		case 995:
			msg = "該診已達初診預約掛號上限";
			break;
		case 996:
			msg = "已掛號不可重複掛號";
			break;
		case 997:
			msg = "該診掛號上限已滿";
			break;
		case 998:
			msg = "查無此身分證字號或病歷號、生日錯誤";
			break;
		case 999:
			msg = "傳入參數錯誤";
			break;
		}
		return msg;
	}

	/**
	 * Scales by the display density, so 10 dp on a screen with density 2.0 gives 20.0 px. The
	 * result is a float and is not rounded.
	 */
	public static float getPXByDP(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns false when no active network exists (getActiveNetworkInfo returns null), and also
	 * when one exists but is not both connected and available.
	 */
	public static boolean isInternetConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return (info != null && info.isConnected() && info.isAvailable());
	}

	/**
	 * Reads the whole response into memory and then decodes it in one pass. The result is null
	 * when opening or reading fails, or when BitmapFactory cannot decode the bytes.
	 */
	private static Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;

		// A failure in the URL or the stream lands in the IOException branch and is logged with
		// the URL. Other runtime failures are only printed. Either way the method returns null.
		try {
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copyStream(in, out);
			// Pushes any bytes still buffered in the wrapper into dataStream before toByteArray
			// reads it. Without the flush, a tail of the image could be missing.
			out.flush();

			final byte[] data = dataStream.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			in.close();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Could not load Bitmap from: " + url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Copies in IO_BUFFER_SIZE chunks until read returns -1 and returns the total byte count. A
	 * 10,000-byte body read in full 4,096-byte chunks gives passes of 4,096, 4,096 and 1,808 and
	 * returns 10,000. Read and write errors propagate to the caller. Errors from closing are only
	 * printed.
	 */
	private static int copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] stream_buffer = new byte[IO_BUFFER_SIZE];
		BufferedInputStream in = new BufferedInputStream(input, IO_BUFFER_SIZE);
		BufferedOutputStream out = new BufferedOutputStream(output, IO_BUFFER_SIZE);
		int count = 0, n = 0;
		try {
			while ((n = in.read(stream_buffer, 0, IO_BUFFER_SIZE)) != -1) {
				out.write(stream_buffer, 0, n);
				count += n;
			}
			out.flush();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Sends the ID upper-cased in the default locale together with the birthday, and returns the
	 * service's raw reply. The result stays an empty string if the call fails or the response is
	 * not a SoapPrimitive.
	 */
	public static String queryInternational(String pid, String birthday) {
		String result = "";
		String METHOD_NAME = "QryInternational";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("citienID", pid.toUpperCase(Locale.getDefault()));
		request.addProperty("Birthday", birthday);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Downloads a Big5-encoded CSV and turns each usable line into a ProgressItem. Items parsed
	 * before an exception are kept, so a failure partway through returns a partial list rather
	 * than an empty one.
	 */
	public static ArrayList<ProgressItem> getProgressItems(String path) {
		ArrayList<ProgressItem> progressItems = new ArrayList<ProgressItem>();

		try {
			URL url = new URL(path);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(TIMEOUT);
			httpURLConnection.setReadTimeout(TIMEOUT);

			InputStreamReader isReader = new InputStreamReader(httpURLConnection.getInputStream(), "BIG5");
			BufferedReader reader = new BufferedReader(isReader);

			String line;
			while ((line = reader.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields. "a,b,c,d,e," therefore splits into
				// six columns rather than five, so the column count reflects the commas actually
				// present.
				String[] cols = line.split(",", -1);
				// Lines with fewer than five fields, such as blank lines, are skipped silently.
				if (cols.length < 5) continue;
				String currentNumber = "";
				// The sixth column is optional. When it is absent or empty the current number is
				// "", so "a,b,c,d,e" and "a,b,c,d,e," give the same item.
				if (cols.length > 5 && (cols[5].length() != 0)) {
					currentNumber = cols[5];
				}
				ProgressItem item = new ProgressItem(cols[0], cols[1], cols[2], cols[3], cols[4], currentNumber);
				progressItems.add(item);
			}
			isReader.close();
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return progressItems;
	}

	/**
	 * The enum picks both the SOAP method and the JSON keys. Ids and names are trimmed before
	 * building InsRegItem. A JSON error partway through keeps the items already added.
	 */
	public static ArrayList<InsRegItem> getInsRegItemsByType(ACTION_TYPE type) {
		ArrayList<InsRegItem> insRegItems = new ArrayList<InsRegItem>();
		String METHOD_NAME = "";
		if (type == ACTION_TYPE.SUBJECT) {
			METHOD_NAME = "GetSubjects";
		} else if (type == ACTION_TYPE.DOCTOR) {
			METHOD_NAME = "GetPhysician";
		}
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			JSONArray jsonArray = new JSONArray(result);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String id = "", name = "";
				if (type == ACTION_TYPE.SUBJECT) {
					id = jsonObj.getString("subject_id");
					name = jsonObj.getString("subject_desc");
				} else if (type == ACTION_TYPE.DOCTOR) {
					id = jsonObj.getString("physician_id");
					name = jsonObj.getString("physician_name");
				}
				InsRegItem item = new InsRegItem(type, id.trim(), name.trim());
				insRegItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// result stays "" when the call or the cast failed, so this note marks a missing
			// reply, not an empty list.
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法取得預約掛號項目資料！");
			}
		}

		return insRegItems;
	}

	/**
	 * Fetches the schedule for one department. Every array element must carry all eight keys, or
	 * getString throws and parsing stops with the entries read so far. Unlike queryReg, the values
	 * are stored untrimmed.
	 */
	public static ArrayList<InsRegCalItem> getInsRegDatesBySubject(String subId) {
		ArrayList<InsRegCalItem> insRegDates = new ArrayList<InsRegCalItem>();
		String METHOD_NAME = "GetFullSchBySub";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("subID", subId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			JSONArray jsonArray = new JSONArray(result);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String date, noon_type, subject_id, subject_desc, physician_id, physician_name, opd_room_num, condition;
				date = jsonObj.getString("date");
				noon_type = jsonObj.getString("noon_type");
				subject_id = jsonObj.getString("subject_id");
				subject_desc = jsonObj.getString("subject_desc");
				physician_id = jsonObj.getString("physician_id");
				physician_name = jsonObj.getString("physician_name");
				opd_room_num = jsonObj.getString("opd_room_num");
				condition = jsonObj.getString("condition");

				InsRegCalItem item = new InsRegCalItem(date, noon_type, subject_id, subject_desc, physician_id,
						physician_name, opd_room_num, condition);
				insRegDates.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法取得科別" + subId + "預約掛號日期資料！");
			}
		}
		return insRegDates;
	}

	/**
	 * Same parsing as getInsRegDatesBySubject, but the schedule is requested by doctor id under
	 * the phyID parameter.
	 */
	public static ArrayList<InsRegCalItem> getInsRegDatesByDoctor(String doctorId) {
		ArrayList<InsRegCalItem> insRegDates = new ArrayList<InsRegCalItem>();

		String METHOD_NAME = "GetFullSchByPhy";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("phyID", doctorId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			JSONArray jsonArray = new JSONArray(result);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String date, noon_type, subject_id, subject_desc, physician_id, physician_name, opd_room_num, condition;
				date = jsonObj.getString("date");
				noon_type = jsonObj.getString("noon_type");
				subject_id = jsonObj.getString("subject_id");
				subject_desc = jsonObj.getString("subject_desc");
				physician_id = jsonObj.getString("physician_id");
				physician_name = jsonObj.getString("physician_name");
				opd_room_num = jsonObj.getString("opd_room_num");
				condition = jsonObj.getString("condition");

				InsRegCalItem item = new InsRegCalItem(date, noon_type, subject_id, subject_desc, physician_id,
						physician_name, opd_room_num, condition);
				insRegDates.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法取得醫師" + doctorId + "預約掛號日期資料！");
			}
		}

		return insRegDates;
	}

	/**
	 * Books an appointment and returns an HTML message for display through showInfoDialog, or ""
	 * when the reply matches neither expected shape or the call fails.
	 */
	public static String insertReg(String regDate, String patientID, String noonType, String physicianID,
			String subjectID, String birthDay, String phoneNum, String prior_num) {

		String msg = "";

		String METHOD_NAME = "InsReg";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("regDate", regDate);
		request.addProperty("patientID", patientID.toUpperCase(Locale.getDefault()));
		request.addProperty("noonType", noonType);
		// The key is sent exactly as spelled here, and the service matches on it, so changing the
		// spelling changes the request.
		request.addProperty("phyicianID", physicianID);
		request.addProperty("subjectID", subjectID);
		request.addProperty("birthDay", birthDay);
		request.addProperty("phoneNum", phoneNum);
		request.addProperty("prior_num", prior_num);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			// A reply of exactly three characters is read as an error code and turned into text by
			// getErrorMessage; "996", for example, gives the already-registered message.
			if (result.length() == 3) {
				msg = getErrorMessage(result);
			} else {
				// A success reply has four comma-separated fields. The built HTML shows field 3 in
				// bold as the name, field 1 as the room number and field 0 as the visit number;
				// field 2 is not shown. A reply such as "12,305,x,Name" yields visit number 12 in
				// room 305.
				String[] re = result.split(",");
				if (re.length == 4) {
					msg = "<b>" + re[3].trim() + "</b>　您好：<br>預約掛號成功。" + "<br><br>掛號日期："
							+ Util.getSlashedDate(regDate) + "<br>午別："
							+ Util.getNoonTypeStr(noonType) + "<br>診間號碼："
							+ re[1].trim() + "<br>看診號碼：" + re[0].trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法進行預約掛號！");
			}
		}

		return msg;
	}

	/**
	 * The ID is upper-cased before sending, and every field is trimmed before building
	 * QueryRegDetailItem.
	 */
	public static ArrayList<QueryRegDetailItem> queryReg(String citienID, String Birthday) {

		ArrayList<QueryRegDetailItem> queryRegItems = new ArrayList<QueryRegDetailItem>();
		String METHOD_NAME = "QryReg";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("citienID", citienID.toUpperCase(Locale.getDefault()));
		request.addProperty("Birthday", Birthday);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			// Replies of two characters or fewer, such as "[]" or a short status code, are not
			// parsed and give an empty list.
			if (result.length() > 2) {
				JSONArray jsonArray = new JSONArray(result);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String patient_id, patient_name, date, noon_type, subject_id, subject_desc, physician_id,
							physician_name, opd_room_num, opd_serial_num;
					patient_id = jsonObj.getString("patient_id").trim();
					patient_name = jsonObj.getString("patient_name").trim();
					date = jsonObj.getString("date").trim();
					noon_type = jsonObj.getString("noon_type").trim();
					subject_id = jsonObj.getString("subject_id").trim();
					subject_desc = jsonObj.getString("subject_desc").trim();
					physician_id = jsonObj.getString("physician_id").trim();
					physician_name = jsonObj.getString("physician_name").trim();
					opd_room_num = jsonObj.getString("opd_room_num").trim();
					opd_serial_num = jsonObj.getString("opd_serial_num").trim();

					QueryRegDetailItem item = new QueryRegDetailItem(patient_id, patient_name, date, noon_type,
							subject_id, subject_desc, physician_id, physician_name, opd_room_num, opd_serial_num);
					queryRegItems.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法查詢預約掛號！");
			}
		}

		return queryRegItems;
	}

	/**
	 * patientID is sent as given, without the upper-casing that insertReg applies, so callers pass
	 * the stored form.
	 */
	public static String deleteReg(String patientID, String regDate, String noonType, String physicianID,
			String subjectID) {

		String msg = "";
		String METHOD_NAME = "DelReg";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("patientID", patientID);
		request.addProperty("regDate", regDate);
		request.addProperty("noonType", noonType);
		request.addProperty("physicianID", physicianID);
		request.addProperty("subjectID", subjectID);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			// Only the exact reply "1" counts as success. Any other non-empty reply gives the
			// failure message.
			if (result.equals("1")) {
				msg = "刪除預約掛號成功！";
			} else {
				msg = "刪除預約掛號失敗！";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after a caught exception too. A failed call therefore ends with the "cannot
			// delete" text instead of an empty string, overriding anything set in the try block.
			if (result.length() == 0) {
				msg = "無法刪除預約掛號！";
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " 無法刪除預約掛號！");
				}
			}
		}

		return msg;
	}

	/**
	 * Fetches the patient's visit list from PRES_URL. All fields except encounter_num are trimmed,
	 * and the list is sorted newest-first before returning.
	 */
	public static ArrayList<QueryPresDetailItem> queryPresDetail(String pid, String birthday) {

		ArrayList<QueryPresDetailItem> queryPresDetailItems = new ArrayList<QueryPresDetailItem>();
		String METHOD_NAME = "GetVisitList_YYYYMMDD";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("PID", pid.toUpperCase(Locale.getDefault()));
		request.addProperty("birthday", birthday);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(PRES_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			JSONArray jsonArray = new JSONArray(result);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String visit_date, subject_id, physician_id, encounter_num, patient_name, subject_desc;
				visit_date = jsonObj.getString("visit_date").trim();
				subject_id = jsonObj.getString("subject_id").trim();
				physician_id = jsonObj.getString("physician_id").trim();
				encounter_num = jsonObj.getString("encounter_num");
				patient_name = jsonObj.getString("patient_name").trim();
				subject_desc = jsonObj.getString("subject_desc").trim();

				QueryPresDetailItem item = new QueryPresDetailItem(visit_date, subject_id, physician_id, encounter_num,
						patient_name, subject_desc);
				queryPresDetailItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法取得看診紀錄！");
			}
		}
		// Sorting runs even after a failure, so a partial list still comes back ordered.
		Collections.sort(queryPresDetailItems, new Comparator<QueryPresDetailItem>() {
			@Override
			public int compare(QueryPresDetailItem item1, QueryPresDetailItem item2) {
				String date1 = item1.getVisitDate();
				String date2 = item2.getVisitDate();

				// Compares in reverse string order. This matches reverse chronological order only
				// while every visit date uses the same fixed-width year-first form, such as
				// yyyyMMdd.
				return date2.compareTo(date1);
			}
		});

		return queryPresDetailItems;
	}

	/**
	 * Returns adverse-drug-reaction records. The reply decides among three outcomes: no data, a
	 * bare patient name, or a JSON array of records.
	 */
	public static List<QueryPresADRItem> queryPresADR(String pid, String birthday) {
		ArrayList<QueryPresADRItem> adrItems = new ArrayList<QueryPresADRItem>();
		String METHOD_NAME = "GetADR_YYYYMMDD";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("PID", pid.toUpperCase(Locale.getDefault()));
		request.addProperty("birthday", birthday);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(PRES_URL, WS_TIMEOUT);
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			String result = ((SoapPrimitive) envelope.getResponse()).toString();

			// "" or "0" means the service found no such patient, and the list stays empty.
			if ((result.length() == 0) || (result.equals("0"))) {
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " 查無此病患資料");
				}
				return adrItems;
			}

			// A non-empty reply that is not a JSON array is taken as the patient's name alone.
			if (!result.startsWith("[")) {
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " 僅取得病患姓名");
				}

				// A single placeholder item carries the trimmed name, with pid as both the patient
				// id and the last argument and every record field blank, so the screen can show
				// the name with no reactions.
				QueryPresADRItem item = new QueryPresADRItem(pid, result.trim(), "", "", "", "", "", "", pid);
				adrItems.add(item);
				return adrItems;
			}

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			JSONArray jsonArray = new JSONArray(result);
			int len = jsonArray.length();

			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String patient_id, patient_name, date, drug_name, chinese_control_drug_name, drug_id, adr_desc,
						drug_generic_name;
				patient_id = jsonObj.getString("patient_id").trim();
				patient_name = jsonObj.getString("patient_name").trim();
				// The reaction date arrives under the key "Column1", not a named date key.
				date = jsonObj.getString("Column1").trim();
				drug_name = jsonObj.getString("drug_name").trim();
				chinese_control_drug_name = jsonObj.getString("chinese_control_drug_name").trim();
				drug_id = jsonObj.getString("drug_id").trim();
				adr_desc = jsonObj.getString("adr_desc").trim();
				drug_generic_name = jsonObj.getString("drug_generic_name").trim();

				QueryPresADRItem item = new QueryPresADRItem(patient_id, patient_name, date, drug_name,
						chinese_control_drug_name, drug_id, adr_desc, drug_generic_name, pid);
				adrItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uses QueryPresADRItem's own natural ordering. It runs after a caught exception too, so
		// partial results are ordered as well.
		Collections.sort(adrItems);
		return adrItems;
	}

	/**
	 * Fetches the dosage lines for one encounter number. Unlike the other helpers, any exception
	 * discards whatever was parsed and returns an empty list.
	 */
	public static List<QueryPresMedicationItem> queryPresMedication(String encounter_num) {
		ArrayList<QueryPresMedicationItem> list = new ArrayList<QueryPresMedicationItem>();
		String METHOD_NAME = "GetMedicationByPrescriptionApp";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("Number", encounter_num);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(PRES_URL, WS_TIMEOUT);

		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			String result = ((SoapPrimitive) envelope.getResponse()).toString();

			// "" or "0" means no data. A reply that is neither of these nor starts with "[" is
			// ignored, and the result is also empty.
			if ((result.length() == 0) || (result.equals("0"))) {
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " 查無此藥品頻次資料");
				}
			} else if (result.startsWith("[")) {
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " result: " + result);
				}

				JSONArray jsonArray = new JSONArray(result);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String charge_code, drug_name, chinese_control_drug_name, drug_strength, times_qty, drug_form,
							medication_days, sig_new, chinese_dsc, daily_use, app_sig, sig_timing;
					charge_code = jsonObj.getString("charge_code").trim();
					drug_name = jsonObj.getString("drug_name").trim();
					chinese_control_drug_name = jsonObj.getString("chinese_control_drug_name").trim();
					drug_strength = jsonObj.getString("drug_strength").trim();
					times_qty = jsonObj.getString("times_qty").trim();
					drug_form = jsonObj.getString("drug_form").trim();
					medication_days = jsonObj.getString("medication_days").trim();
					sig_new = jsonObj.getString("sig_new").trim();
					chinese_dsc = jsonObj.getString("chinese_dsc").trim();
					daily_use = jsonObj.getString("daily_use").trim();
					app_sig = jsonObj.getString("app_sig").trim();
					sig_timing = jsonObj.getString("sig_timing").trim();

					QueryPresMedicationItem item = new QueryPresMedicationItem(charge_code, drug_name,
							chinese_control_drug_name, drug_strength, times_qty, drug_form, medication_days, sig_new,
							chinese_dsc, daily_use, app_sig, sig_timing);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Replacing the list drops entries added before the failure, so callers never see a
			// partial dosage list.
			list = new ArrayList<QueryPresMedicationItem>();
		}
		return list;
	}

	/**
	 * Groups items by exact date string. Dates keep their first-seen order, and items keep their
	 * input order within each group. Input dated A, B, A gives [[A1, A3], [B2]]. An empty input
	 * gives an empty list. Cost grows with items times groups.
	 */
	public static List<List<QueryPresADRItem>> convertToGroupedADRList(List<QueryPresADRItem> adrItems) {
		List<List<QueryPresADRItem>> groupedADRItems = new ArrayList<List<QueryPresADRItem>>();

		for (QueryPresADRItem item : adrItems) {
			String date = item.getDate();

			boolean isDateExists = false;
			for (List<QueryPresADRItem> listADRItems : groupedADRItems) {
				// Every group is created with one item, so its first item's date stands for the
				// whole group.
				if (listADRItems.size() > 0 && listADRItems.get(0).getDate().equals(date)) {
					isDateExists = true;
					listADRItems.add(item);
				}
			}

			// Only a date not yet seen starts a group, so each date ends up in exactly one group.
			if (!isDateExists) {
				List<QueryPresADRItem> listADRItems = new ArrayList<QueryPresADRItem>();
				listADRItems.add(item);
				groupedADRItems.add(listADRItems);
			}
		}

		return groupedADRItems;
	}

	/**
	 * Fetches the precautions, storage advice, notices and side effects for the drugs under one
	 * number. All fields are trimmed.
	 */
	public static ArrayList<QueryPresDrugItem> queryPresDrug(String Num) {

		ArrayList<QueryPresDrugItem> queryPresDrugItems = new ArrayList<QueryPresDrugItem>();
		String METHOD_NAME = "GetDrugsInfo";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("Num", Num);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(PRES_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			JSONArray jsonArray = new JSONArray(result);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String charge_code, drug_name, med_taboo, med_keep_way, med_notice, side_effect;
				charge_code = jsonObj.getString("charge_code").trim();
				drug_name = jsonObj.getString("drug_name").trim();
				med_taboo = jsonObj.getString("med_taboo").trim();
				med_keep_way = jsonObj.getString("med_keep_way").trim();
				med_notice = jsonObj.getString("med_notice").trim();
				side_effect = jsonObj.getString("side_effect").trim();

				QueryPresDrugItem item = new QueryPresDrugItem(charge_code, drug_name, med_taboo, med_keep_way,
						med_notice, side_effect);
				queryPresDrugItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法取得用藥紀錄！");
			}
		}

		return queryPresDrugItems;
	}

	/**
	 * Returns the service's raw reply. The PID is sent as given, without upper-casing, and the
	 * method goes to REG_URL even though it concerns prescriptions. The result is "" on failure.
	 */
	public static String queryPresLastDate(String pid, String birthday) {

		String msg = "";
		String METHOD_NAME = "QryLastDate_YYYYMMDD_NEW";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("PID", pid);
		request.addProperty("birthday", birthday);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			msg = result;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法查詢最後領藥日！");
			}
		}

		return msg;
	}

	/**
	 * Requests a chronic-prescription pickup and returns the raw reply for the caller to
	 * interpret. It is "" when the call fails.
	 */
	public static String insertPres(String patientID, String AppDate, String LastDate, String physicianID) {
		String msg = "";

		String METHOD_NAME = "ChronicApp_Social_Security";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("PID", patientID.toUpperCase(Locale.getDefault()));
		request.addProperty("AppDate", AppDate);
		request.addProperty("LastDate", LastDate);
		request.addProperty("PhyID", physicianID);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			msg = result;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0 && DEBUG) {
				Log.d(TAG, METHOD_NAME + " 無法預約慢性處方箋！");
			}
		}

		return msg;
	}

	/**
	 * Lists booked chronic-prescription pickups. A reply of "" or "0" gives an empty list. The
	 * service's phy_id and phy_name keys fill the physician fields of PresItem.
	 */
	public static List<PresItem> queryPres(String pid, String birthday) {
		ArrayList<PresItem> presItems = new ArrayList<PresItem>();
		String METHOD_NAME = "chronic_prescription_query";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("PID", pid.toUpperCase(Locale.getDefault()));
		request.addProperty("birthday", birthday);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE se = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		try {
			se.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			String result = soapPrimitive.toString();

			if ((result.length() == 0) || (result.equals("0"))) {
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " 查無此病患資料");
				}
			} else {
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " result: " + result);
				}

				JSONArray jsonArray = new JSONArray(result);

				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					PresItem item = new PresItem();
					item.setVisit_date(jsonObj.getString("visit_date").trim());
					item.setPhysician_id(jsonObj.getString("phy_id").trim());
					item.setPhysician_name(jsonObj.getString("phy_name").trim());
					item.setNoon_type(jsonObj.getString("noon_type").trim());
					presItems.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return presItems;
	}

	/**
	 * Same result handling as deleteReg: "1" means success, any other reply means failure, and a
	 * missing reply becomes the "cannot cancel" text in finally.
	 */
	public static String deletePres(String patientID, String visitDate, String noonType, String physicianID) {

		String msg = "";
		String METHOD_NAME = "chronic_prescription_cancel";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("patient_id", patientID);
		request.addProperty("visit_date", visitDate);
		request.addProperty("noon_type", noonType);
		request.addProperty("physician_id", physicianID);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(REG_URL, WS_TIMEOUT);
		String result = "";
		try {
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
			result = soapPrimitive.toString();

			if (DEBUG) {
				Log.d(TAG, METHOD_NAME + " result: " + result);
			}

			if (result.equals("1")) {
				msg = "刪除預約成功！";
			} else {
				msg = "刪除預約失敗！";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result.length() == 0) {
				msg = "無法取消預約！";
				if (DEBUG) {
					Log.d(TAG, METHOD_NAME + " 無法取消預約！");
				}
			}
		}
		return msg;
	}

	/**
	 * Dims a view to ALPHA_VAL. Before Honeycomb, View.setAlpha does not exist, so a zero-duration
	 * AlphaAnimation from ALPHA_NONE to ALPHA_VAL is used instead.
	 */
	@SuppressLint("NewApi")
	public static void setTransparency(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(ALPHA_NONE, ALPHA_VAL);
			alphaAnimation.setDuration(0);
			view.startAnimation(alphaAnimation);
		} else {
			view.setAlpha(ALPHA_VAL);
		}
	}

	/**
	 * Undoes setTransparency by the matching route: it clears the animation on old platforms and
	 * resets alpha to ALPHA_NONE on newer ones.
	 */
	@SuppressLint("NewApi")
	public static void setNoTransparency(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			view.clearAnimation();
		} else {
			view.setAlpha(ALPHA_NONE);
		}
	}

	/**
	 * Dims the view on ACTION_DOWN and restores it on every other action, including the first
	 * move. Returning false lets click handling continue. It replaces any touch listener already
	 * set, such as one from addViewEffect.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static void setOnTouchEffect(final View view) {
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Util.setTransparency(view);
				} else {
					Util.setNoTransparency(view);
				}
				return false;
			}
		});
	}

	/**
	 * Shows a non-cancelable message dialog, so only OK closes it. The message is rendered as
	 * HTML.
	 */
	public static void showInfoDialog(Context context, String msg, final Runnable callbackOK) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_info);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
		textInfo.setText(Html.fromHtml(msg));

		ImageView buttonOK = (ImageView) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (callbackOK != null) {
					// The callback runs on a new thread, not the UI thread, so it must post back
					// before touching views.
					new Thread(callbackOK).start();
				}
			}
		});
		// The touch effect and the click listener coexist because addViewEffect's listener returns
		// false.
		Util.addViewEffect(buttonOK);

		dialog.show();
	}

	/**
	 * Two-button variant of showInfoDialog. Each button dismisses first and then runs its own
	 * optional callback on a new thread.
	 */
	public static void showConfirmAgreeDialog(Context context, String msg, final Runnable callbackOK,
			final Runnable callbackCancel) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_confirm_agree);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
		textInfo.setText(Html.fromHtml(msg));

		ImageView buttonOK = (ImageView) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (callbackOK != null) {
					new Thread(callbackOK).start();
				}
			}
		});
		Util.addViewEffect(buttonOK);

		ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (callbackCancel != null) {
					new Thread(callbackCancel).start();
				}
			}
		});
		Util.addViewEffect(buttonCancel);

		dialog.show();
	}

	/**
	 * Same flow as showConfirmAgreeDialog but with the drug-notification agreement layout.
	 */
	public static void showDrugNotificationAgreeDialog(Context context, String msg, final Runnable callbackOK,
			final Runnable callbackCancel) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_drug_notification_agreement);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
		textInfo.setText(Html.fromHtml(msg));

		ImageView buttonOK = (ImageView) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (callbackOK != null) {
					new Thread(callbackOK).start();
				}
			}
		});
		Util.addViewEffect(buttonOK);

		ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (callbackCancel != null) {
					new Thread(callbackCancel).start();
				}
			}
		});
		Util.addViewEffect(buttonCancel);

		dialog.show();
	}

	/**
	 * Reuses the confirm layout. Only OK runs the callback, on a new thread, and Cancel just
	 * dismisses.
	 */
	public static void showDeleteItemDialog(Context context, String msg, final Runnable callback) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_confirm_agree);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
		textInfo.setText(Html.fromHtml(msg));

		ImageView buttonOK = (ImageView) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (callback != null) {
					new Thread(callback).start();
				}
			}
		});
		Util.addViewEffect(buttonOK);

		ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Util.addViewEffect(buttonCancel);
		dialog.show();
	}

	/**
	 * Pre-checks the radio button whose label equals selected. If no label matches, the check
	 * state is left as the layout defines it.
	 */
	public static void showSelectFreqDialog(Context context, String selected, final DrugSelectInterface dsi) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_select_freq);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
		int size = radioGroup.getChildCount();

		for (int i = 0; i < size; i++) {
			View v = radioGroup.getChildAt(i);
			// Only RadioButton children are compared, so other views placed in the group are
			// skipped. The first matching label wins.
			if ((v instanceof RadioButton) && ((RadioButton) v).getText().toString().equals(selected)) {
				((RadioButton) v).setChecked(true);
				break;
			}
		}

		ImageView buttonOK = (ImageView) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

				if (dsi != null) {
					// The chosen label, not an index, is reported through DrugSelectInterface.
					// Unlike the Runnable dialogs, this callback runs on the UI thread.
					int selectedId = radioGroup.getCheckedRadioButtonId();
					RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
					dsi.freqSelected(radioButton.getText().toString());
				}
			}
		});
		Util.addViewEffect(buttonOK);

		ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Util.addViewEffect(buttonCancel);
		dialog.show();
	}

	/**
	 * Time and dose picker. The time is shown in 12-hour form but reported as hour of day. period
	 * is passed back unchanged so the caller knows which slot was edited.
	 */
	public static void showSelectTimeUsageDialog(final Context context, final int period, String drugForm,
			Calendar cal, final DrugSelectInterface dsi) {

		final Dialog dialog = new Dialog(context, R.style.AiTheme_Light);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_select_time_usage);

		TextView textDrugForm = (TextView) dialog.findViewById(R.id.textDrugForm);
		textDrugForm.setText(drugForm);

		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
		timePicker.setIs24Hour(false);
		if (cal != null) {
			timePicker.setCalendar(cal);
		}

		final EditText editDrugUsage = (EditText) dialog.findViewById(R.id.editDrugUsage);

		ImageView buttonOK = (ImageView) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String usage = editDrugUsage.getText().toString();
				// An empty dose shows a toast and returns before dismissing, so the dialog stays
				// open for correction.
				if (usage.length() == 0) {
					Toast.makeText(context, "請輸入有效的劑量。", Toast.LENGTH_LONG).show();
					return;
				}
				dialog.dismiss();
				if (dsi != null) {
					dsi.timeAndUsageSelected(period, timePicker.getHourOfDay(), timePicker.getMinute(), usage);
				}
			}
		});
		Util.addViewEffect(buttonOK);

		ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Util.addViewEffect(buttonCancel);

		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		if (dialog.getWindow() != null) {
			lp.copyFrom(dialog.getWindow().getAttributes());
		}
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.show();
		// The wrap-content size is applied after show(), using attributes copied from the dialog's
		// own window so the other window settings are kept.
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Date picker dialog. The picker's year, month and day are passed through unchanged, with
	 * period echoed back.
	 */
	public static void showSelectDateDialog(Context context, String title, final int period, Calendar cal,
			final DrugSelectInterface dsi) {

		final Dialog dialog = new Dialog(context, R.style.AiTheme_Light);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_select_date);

		TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
		textTitle.setText(title);

		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		if (cal != null) {
			datePicker.setCalendar(cal);
		}

		ImageView buttonOK = (ImageView) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (dsi != null) {
					dsi.dateSelected(period, datePicker.getYear(), datePicker.getMonth(), datePicker.getDay());
				}
			}
		});
		Util.addViewEffect(buttonOK);

		ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Util.addViewEffect(buttonCancel);

		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		if (dialog.getWindow() != null) {
			lp.copyFrom(dialog.getWindow().getAttributes());
		}
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Builds but does not show a focusable popup holding a hint image; the caller positions and
	 * shows it.
	 */
	public static PopupWindow getPopupHint(final Context context, int drawable) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPopupWindow = layoutInflater.inflate(R.layout.popup_hint, null, false);
		// 建立PopupWindow
		PopupWindow popupConfirm = new PopupWindow(viewPopupWindow, 1, 1, true);
		// The constructor's 1×1 size is only a starting value and is replaced here by wrap-content
		// in both directions.
		popupConfirm.setWidth(LayoutParams.WRAP_CONTENT);
		popupConfirm.setHeight(LayoutParams.WRAP_CONTENT);
		popupConfirm.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		// A 1×1 transparent bitmap gives the popup a non-null background. On older platform
		// versions that is what lets a PopupWindow close on an outside touch or the back key.
		popupConfirm.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1,
				Bitmap.Config.ARGB_8888)));
		popupConfirm.setAnimationStyle(android.R.style.Animation_InputMethod);

		final ImageView imageHint = (ImageView) viewPopupWindow.findViewById(R.id.imageHint);
		imageHint.setBackgroundResource(drawable);

		return popupConfirm;
	}

	/**
	 * 使用系統功能撥打電話
	 * 
	 * @param number
	 *            電話號碼
	 */
	private static void requestPhoneCall(Context context, String number) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Devices with no telephony radio get a toast. Otherwise ACTION_DIAL opens the dialer with
		// the number filled in but does not place the call, so no call permission is needed.
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			Toast.makeText(context, context.getString(R.string.callNotSupported), Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			context.startActivity(intent);
		}
	}

	/**
	 * Uses the device's default time zone and locale at the moment of the call.
	 */
	public static String getNowString() {

		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Today's date in the yyyyMMdd form the web services exchange, in the device's time zone.
	 */
	public static String getTodayString() {

		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Pads one-digit values with a leading zero: 7 gives "07", and 12 stays "12".
	 */
	public static String getTwoDigitalString(int val) {
		String result = String.valueOf(val);
		if (val < 10) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Only an eight-character string is converted, so "yyyyMMdd" becomes "yyyy/MM/dd". Null and
	 * any other length come back unchanged.
	 */
	public static String getSlashedDate(String date) {
		if (date != null && date.length() == 8) {
			String year = date.substring(0, 4);
			String month = date.substring(4, 6);
			String day = date.substring(6, 8);
			date = year + "/" + month + "/" + day;
		}
		return date;
	}

	// 0: Morning, 1: Afternoon, 2: Night
	public static String getNoonTypeStr(String noonType) {
		// "" is returned as is. A number outside 0–2 gives the unspecified label. Non-numeric text
		// throws NumberFormatException, and null throws NullPointerException.
		if (!noonType.equals("")) {
			int noon = Integer.parseInt(noonType);
			String noonStr = "未指定";
			switch (noon) {
				case 0:
					noonStr = "上午";
					break;
				case 1:
					noonStr = "下午";
					break;
				case 2:
					noonStr = "晚上";
					break;
			}
			noonType = noonStr;
		}
		return noonType;
	}

	/**
	 * The context must be an Activity whose layout contains buttonBack. Tapping it finishes that
	 * activity.
	 */
	public static ImageButton setupBackButton(final Context context) {

		ImageButton buttonBack = (ImageButton) ((Activity) context).findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) context).finish();
			}
		});
		addViewEffect(buttonBack);
		return buttonBack;
	}

	/* 各按鈕開啟對應的畫面，不帶參數 */
	public static void setupActivityButtons(final Context context, int[] buttonIds, Class<?>[] activities) {
		// buttonIds and activities are parallel arrays, and activities must be at least as long as
		// buttonIds. Each listener captures its own target class through the per-iteration final
		// local.
		for (int i = 0; i < buttonIds.length; i++) {
			final Class<?> c = activities[i];
			Button button = (Button) ((Activity) context).findViewById(buttonIds[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, c);
					context.startActivity(intent);
				}
			});
			addViewEffect(button);
		}
	}

	/**
	 * Attaches a right-side sliding menu to the activity and wires each menu entry to its screen.
	 */
	public static SlidingMenu setupSlidingMenu(final Context context) {
		final SlidingMenu menu = new SlidingMenu(context);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindWidthRes(R.dimen.slidingmenu_behind_width);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity((Activity) context, SlidingMenu.SLIDING_CONTENT);
		// The menu layout must be set before the lookups below, which find the menu's entries
		// through the activity's view hierarchy.
		menu.setMenu(R.layout.sliding_menu);

		Button buttonSlideIn = (Button) ((Activity) context).findViewById(R.id.buttonSlideIn);
		buttonSlideIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menu.showMenu();
			}
		});
		Util.addViewEffect(buttonSlideIn);

		LinearLayout buttonProgress = (LinearLayout) ((Activity) context).findViewById(R.id.layoutProgress);
		buttonProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = ProgressActivity.class.getName();
				// Compares class names. When the user is already on the target screen, the menu
				// just closes instead of starting a duplicate.
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ProgressActivity.class);
					// The current activity is finished after starting the target, so moving
					// through the menu does not grow the back stack.
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonProgress);

		LinearLayout buttonInsReg = (LinearLayout) ((Activity) context).findViewById(R.id.layoutInsReg);
		buttonInsReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = InsRegActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, InsRegActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonInsReg);

		LinearLayout buttonQueryReg = (LinearLayout) ((Activity) context).findViewById(R.id.layoutQueryReg);
		buttonQueryReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = QueryRegActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, QueryRegActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonQueryReg);

		LinearLayout buttonQueryMed = (LinearLayout) ((Activity) context).findViewById(R.id.layoutQueryMed);
		buttonQueryMed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = QueryPresActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, QueryPresActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonQueryMed);

		LinearLayout buttonInsPres = (LinearLayout) ((Activity) context).findViewById(R.id.layoutInsPres);
		buttonInsPres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = InsPresActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, InsPresActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonInsPres);

		LinearLayout buttonPres = (LinearLayout) ((Activity) context).findViewById(R.id.layoutPres);
		buttonPres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = PresActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, PresActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonPres);

		LinearLayout buttonMedNotify = (LinearLayout) ((Activity) context).findViewById(R.id.layoutMedNotify);
		buttonMedNotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = MedNotifyActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, MedNotifyActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonMedNotify);

		LinearLayout buttonFavorite = (LinearLayout) ((Activity) context).findViewById(R.id.layoutFavorite);
		buttonFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = FavoriteActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, FavoriteActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonFavorite);

		// The entry with id layoutSetting opens MapActivity, not a settings screen, and is tested
		// against MapActivity's class name.
		LinearLayout buttonSetting = (LinearLayout) ((Activity) context).findViewById(R.id.layoutSetting);
		buttonSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String source_name = ((Activity) context).getClass().getName();
				String target_name = MapActivity.class.getName();
				if (source_name.equals(target_name)) {
					menu.showContent();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, MapActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
		});
		Util.setOnTouchEffect(buttonSetting);
		return menu;
	}
	
	/**
	 * Accepts an optional minus sign, digits and an optional fraction with digits after the dot:
	 * "-3.25" passes, while "1.", ".5" and "+1" fail.
	 */
	private static boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?");
	}

	public static Date getDateByString(String d) {
		Date date = null;

		// Only "yyyyMMdd" (8 characters) and "yyyyMMdd HHmm" (13 characters) are accepted. Null or
		// any other length returns null straight away.
		if (d == null || (d.length() != 8 && d.length() != 13)) {
			return null;
		}

		try {
			SimpleDateFormat sdf;
			if (d.length() == 8) {
				sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
			} else {
				sdf = new SimpleDateFormat("yyyyMMdd HHmm", Locale.TAIWAN);
			}
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. A parse failure is printed and leaves the result null.
			Date date1 = sdf.parse(d);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			date = cal.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getFormattedDateSlashedString(DateTime dt) {
		// In Joda-Time, "YYYY" means year of era, so this prints the calendar year. The same
		// pattern copied into SimpleDateFormat would mean week year instead.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("YYYY/MM/dd");
		return fmt.print(dt);
	}

	public static String getFormattedDateString(DateTime dt) {
		DateTimeFormatter fmt = DateTimeFormat.forPattern("YYYYMMdd");
		return fmt.print(dt);
	}

	public static String getFormattedDateTimeString(DateTime dt) {
		DateTimeFormatter fmt = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm");
		return fmt.print(dt);
	}

	/**
	 * Loads every stored usage record and returns the first one matching both the notification's
	 * encounter number and its charge code, or null if none matches.
	 */
	public static DrugUsageRecordItem getDrugUsageRecordItem(Context context, DrugNotificationItem dn) {
		for (DrugUsageRecordItem item : DBHelper.getInstance(context).getDrugUsageRecords()) {
			if (item.getEncounterNum().equals(dn.getEncounterNum())
					&& item.getChargeCode().equals(dn.getChargeCode())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Left-pads with zeros up to digit characters, so ("7", 3) gives "007". Longer strings, null
	 * and a digit of 0 come back unchanged.
	 */
	public static String addPaddingZero(String str, int digit) {
		if (str != null && digit != 0) {
			if (str.length() < digit) {
				StringBuilder sb = new StringBuilder(str);
				for (int i = str.length(); i < digit; i++) {
					sb.insert(0, "0");
				}
				str = sb.toString();
			}
		}

		return str;
	}

	/**
	 * Tints the view on ACTION_DOWN with the fixed ARGB colour in SRC_ATOP mode and clears the
	 * tint on ACTION_UP. Returning false keeps click handling working.
	 */
	public static void addViewEffect(final View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				switch (m.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The background is tinted when there is one. Otherwise an ImageView's
						// image drawable is tinted instead, and other views get no effect.
						if (v.getBackground() != null) {
							v.getBackground().setColorFilter(0xE0F47521, PorterDuff.Mode.SRC_ATOP);
							v.invalidate();
						} else {
							if (view instanceof ImageView) {
								ImageView imageView = (ImageView) view;
								if (imageView.getDrawable() != null) {
									imageView.getDrawable().setColorFilter(0xE0F47521, PorterDuff.Mode.SRC_ATOP);
									imageView.invalidate();
								}
							}
						}
						break;
					// Only ACTION_UP clears the tint. Other actions fall through the switch
					// untouched.
					case MotionEvent.ACTION_UP:
						if (v.getBackground() != null) {
							v.getBackground().clearColorFilter();
							v.invalidate();
						} else {
							if (view instanceof ImageView) {
								ImageView imageView = (ImageView) view;
								if (imageView.getDrawable() != null) {
									imageView.getDrawable().clearColorFilter();
									imageView.invalidate();
								}
							}
						}
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Shows the info layout as a system-alert overlay window rather than a Dialog, so it can
	 * appear without an Activity; that window type needs the overlay permission. The text is set
	 * plainly, not as HTML.
	 */
	private static void showSystemWindowDialog(Context context, String msg) {

		final LinearLayout layoutInfo = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_info, null);

		TextView textInfo = (TextView) layoutInfo.findViewById(R.id.textInfo);
		textInfo.setText(msg);

		ImageView buttonOK = (ImageView) layoutInfo.findViewById(R.id.buttonOK);
		Util.addViewEffect(buttonOK);

		android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

		// Anchored to the top of the screen and offset 200 pixels down.
		params.gravity = Gravity.TOP;
		params.y = 200;

		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(layoutInfo, params);

		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Removal errors, such as the view already being detached, are printed so a
					// repeated tap does not crash.
					windowManager.removeView(layoutInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Shows a coloured text banner in an overlay that slides up 200 pixels over one second and is
	 * removed after 3.5 seconds.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void showSystemWindowMessageWithAnimation(Context context, String msg) {

		final TextView textHint = new TextView(context);
		textHint.setText(msg);
		textHint.setTextSize(16);
		textHint.setTextColor(Color.WHITE);
		textHint.setBackgroundColor(Color.parseColor("#028FCC"));
		textHint.setLineSpacing(0, 1.2f);
		textHint.setTranslationY(200f);
		textHint.animate().translationY(0.0f).setDuration(1000).start();

		// FLAG_NOT_FOCUSABLE keeps key input with the window underneath while the banner is
		// visible.
		android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		params.y = 200;

		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(textHint, params);

		// The Handler binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, such as the UI thread.
		Handler hd = new Handler();
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					windowManager.removeView(textHint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 3500L);
	}

	public static void playRingtone(Context context) {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Uses the application context, so the Ringtone does not hold a reference to a short-lived
		// Activity.
		Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
		ringtone.play();
	}

	/**
	 * Full-screen overlay reminder with two choices. Each button removes the overlay first and
	 * then runs its own optional callback on a new thread.
	 */
	public static void showSystemWindowDrugNotificationDialog(Context context, String msg,
			final Runnable callbackTaken, final Runnable callbackSkipped) {

		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_drug_notification, null);

		TextView textInfo = (TextView) layout.findViewById(R.id.textInfo);
		textInfo.setText(msg);

		// MATCH_PARENT in both directions makes the overlay cover the whole screen until a button
		// is tapped.
		android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(layout, params);

		Button buttonTaken = (Button) layout.findViewById(R.id.buttonTaken);
		Util.addViewEffect(buttonTaken);
		buttonTaken.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					windowManager.removeView(layout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callbackTaken != null) {
					new Thread(callbackTaken).start();
				}
			}
		});

		Button buttonSkipped = (Button) layout.findViewById(R.id.buttonSkipped);
		Util.addViewEffect(buttonSkipped);
		buttonSkipped.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					windowManager.removeView(layout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callbackSkipped != null) {
					new Thread(callbackSkipped).start();
				}
			}
		});
	}

	/**
	 * Only acts when the screen is off.
	 */
	public static void lightUpScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		boolean isScreenOn = pm.isScreenOn();

		if (isScreenOn == false) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
			// ON_AFTER_RELEASE keeps it lit a little longer once the lock lets go.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "MyLock");

			// The three-second timeout releases the lock by itself, so no explicit release is
			// needed.
			wl.acquire(3000);

			// A separate partial lock keeps the CPU running for the same three seconds,
			// independently of the screen lock.
			PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");

			wl_cpu.acquire(3000);
		}
	}
}
